/*
 * Drives the comment list reached from the home screen and checks it against the comments the
 * server stores. Rows and click positions are offset by one for the pull header. replies() reads
 * the server's data to see what each reply stored.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.ixsario.zd.ui.CommentListActivity;
import com.ixsario.zd.ui.HuiFuActivity;
import com.ixsario.zd.ui.ImagePagerActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

public class CommentsTest extends AppTestBase {

	private CommentListActivity comments() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_pl);
		return next(home, CommentListActivity.class);
	}

	private static PullToRefreshListView list(CommentListActivity comments) {
		return (PullToRefreshListView) comments.findViewById(R.id.prsv_commentlist);
	}

	private static View row(CommentListActivity comments, int index) {
		// Child 0 is the pull header while the list sits at its top, so data row index is child
		// index + 1.
		return list(comments).getRefreshableView().getChildAt(index + 1);
	}

	private static void select(CommentListActivity comments, int index) {
		// Clicks pass the adapter position, which also counts the header.
		list(comments).getRefreshableView().performItemClick(null, index + 1, index + 1);
	}

	/** The reply stored on each comment, "" for none, in the data file's order. */
	private String replies() {
		StringBuilder replies = new StringBuilder();
		for (JsonElement comment : server.data("comments")) {
			JsonElement reply = comment.getAsJsonObject().get("sReply");
			// A comment without a reply adds an empty entry, so 13 comments with no replies read
			// as 13 bars.
			replies.append(reply == null ? "" : reply.getAsString()).append('|');
		}
		return replies.toString();
	}

	@Test
	public void selectedCommentsMarkedNoReplyLeaveTheList() throws Exception {
		CommentListActivity comments = comments();
		assertEquals(10, rows(list(comments)));
		assertEquals("评价内容1：东西不错", text(row(comments, 0), R.id.tv_item_commentlist_conment));
		assertEquals("匿名", text(row(comments, 1), R.id.tv_item_commentlist_phone));
		select(comments, 0);
		select(comments, 1);
		click(comments, R.id.tv_commentlist_no);

		// Two comments left the list, yet ten rows show again, filled from the comments after
		// them, so the third comment now comes first.
		assertEquals(10, rows(list(comments)));
		assertEquals("评价内容3：东西不错", text(row(comments, 0), R.id.tv_item_commentlist_conment));
		// With no server the pull-up ends in the failure toast; back online it loads the one
		// remaining row, since 13 minus 2 leaves 11.
		offline();
		pull(list(comments), false);
		assertEquals("获取数据失败", toast());
		online();
		pull(list(comments), false);
		assertEquals(11, rows(list(comments)));
	}

	@Test
	public void replyToASelectedComment() {
		CommentListActivity comments = comments();
		select(comments, 0);
		click(comments, R.id.tv_commentlist_hf);
		HuiFuActivity reply = next(comments, HuiFuActivity.class);
		click(reply, R.id.tv_fu_comment);
		assertEquals("请输入回复内容", toast());
		// An empty reply sends nothing, so no comment has a reply yet.
		assertEquals("no reply sent", "|||||||||||||", replies());

		type(reply, R.id.et_hf_conment, "谢谢惠顾");
		click(reply, R.id.tv_fu_comment);
		assertEquals("回复成功", toast());
		assertTrue(reply.isFinishing());
		// Only the selected first comment got the reply.
		assertTrue(replies().startsWith("谢谢惠顾||"));

		returnTo(comments);
		// Coming back reloads the list, and the first comment, now replied to, no longer shows.
		assertEquals("评价内容2：东西不错", text(row(comments, 0), R.id.tv_item_commentlist_conment));
	}

	@Test
	public void replyToEveryCommentShownWithSelectAll() {
		CommentListActivity comments = comments();
		// Select all takes the ten rows on screen, so ten replies are stored and 3 of the 13
		// comments remain.
		click(comments, R.id.ll_commentlist_all);
		click(comments, R.id.tv_commentlist_hf);
		HuiFuActivity reply = next(comments, HuiFuActivity.class);
		type(reply, R.id.et_hf_conment, "感谢评价");
		click(reply, R.id.tv_fu_comment);

		returnTo(comments);
		assertEquals(3, rows(list(comments)));
		assertTrue(replies().startsWith("感谢评价|感谢评价|感谢评价|感谢评价|感谢评价|感谢评价|感谢评价|感谢评价|感谢评价|感谢评价||"));
	}

	@Test
	public void tappingACommentPhotoOpensTheViewer() {
		CommentListActivity comments = comments();
		row(comments, 1).findViewById(R.id.iv_item_commentlist_img1).performClick();
		// peek leaves the intent in place, so next() can still start the viewer.
		Intent intent = org.robolectric.Shadows.shadowOf(comments).peekNextStartedActivity();
		assertEquals(server.baseUrl() + "/files/photo1.png", intent.getStringArrayListExtra("image_urls").get(0));
		ImagePagerActivity viewer = next(comments, ImagePagerActivity.class);
		assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.indicator));
	}
}
