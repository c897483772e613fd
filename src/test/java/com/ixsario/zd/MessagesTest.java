/*
 * Drives the merchant message screens through the app against the test server that AppTestBase
 * provides. messages() logs in and opens the home screen, then taps its message entry to reach the
 * list. list() and row() locate the pull-to-refresh list and one data row in it. The tests cover
 * reading a message, deleting one, and the call and chat intents on the consultation platform
 * screen.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixsario.zd.ui.ConsultationPlatformActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.MessagActivity;
import com.ixsario.zd.ui.MessageListActivity;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

public class MessagesTest extends AppTestBase {

	private MessageListActivity messages() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_msg);
		return next(home, MessageListActivity.class);
	}

	private static PullToRefreshListView list(MessageListActivity messages) {
		return (PullToRefreshListView) messages.findViewById(R.id.lv_message_list);
	}

	/**
	 * Child 0 of the refreshable view comes before the data rows, so data row n is child n + 1.
	 * For example, row 0 is child 1.
	 */
	private static View row(MessageListActivity messages, int index) {
		return list(messages).getRefreshableView().getChildAt(index + 1);
	}

	@Test
	public void openingAMessageShowsItsContentAndMarksItRead() {
		MessageListActivity messages = messages();
		// The fixture holds five messages. Row 0 shows the fifth one, so the list runs newest
		// first, and row 2 is an unread message.
		assertEquals(5, rows(list(messages)));
		assertEquals("平台通知5", text(row(messages, 0), R.id.tv_msg_title));
		assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.tv_msg_isread).getVisibility());

		// Item position 3 is the fourth child, which is data row 2: the unread message checked
		// just above. Its page must contain the third message's content.
		list(messages).getRefreshableView().performItemClick(null, 3, 3);
		MessagActivity message = next(messages, MessagActivity.class);
		WebView page = (WebView) message.findViewById(R.id.wv_msg);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>通知内容3</p>"));

		// Starting the home screen again makes it reload its unread count. After one message has
		// been read, the count must be 2.
		MainActivity home = start(MainActivity.class);
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.tv_main_msgnum));
	}

	@Test
	public void deletingAMessageRemovesItFromTheServerAndTheList() {
		MessageListActivity messages = messages();
		row(messages, 0).findViewById(R.id.ll_msg_detele).performClick();
		// settle() lets the delete request's reply arrive before the rows are counted.
		settle();
		assertEquals(4, rows(list(messages)));
		assertEquals("平台通知4", text(row(messages, 0), R.id.tv_msg_title));
		// The server's stored messages must also drop from five to four, not only the list on
		// screen.
		assertEquals(4, server.data("messages").size());
	}

	@Test
	public void theConsultationRowsDialThePhoneAndOpenQqChats() {
		// No logIn() here: this screen is reached without a session.
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_zxpt);
		ConsultationPlatformActivity platform = next(home, ConsultationPlatformActivity.class);
		ListView rows = (ListView) platform.findViewById(R.id.lv_cplatform);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("客服电话：400-800-8888", text(rows.getChildAt(0), R.id.tv_item_platform_name));
		assertEquals("客服小美  QQ：800001", text(rows.getChildAt(1), R.id.tv_item_platform_name));

		// Position 0 is the phone row and must start a dial intent with a tel: URI. Position 2 is
		// the second chat contact and must start a view intent carrying its uin.
		rows.performItemClick(null, 0, 0);
		Intent dial = shadowOf(platform).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-8888", dial.getDataString());
		rows.performItemClick(null, 2, 2);
		Intent qq = shadowOf(platform).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800002", qq.getDataString());
	}
}
