/*
 * Checks the merchant order screens against the test server. orders() logs in and opens the order
 * list from the home screen. list() and row() find the list and a data row, skipping the child
 * that precedes the data rows. The tests switch between state tabs, open an order's details,
 * confirm consumption with a code, and ship a delivery order, and they check that each action
 * moves the order to another tab.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.ui.OrderDetailActivity;
import com.ixsario.zd.ui.OrderListManagerActivity;
import com.ixsario.zd.ui.OrderXiaoFeiActivity;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

public class OrdersTest extends AppTestBase {

	private OrderListManagerActivity orders() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_ordes);
		return next(home, OrderListManagerActivity.class);
	}

	private static PullToRefreshListView list(OrderListManagerActivity orders) {
		return (PullToRefreshListView) orders.findViewById(R.id.prsv_order_manager);
	}

	private static View row(OrderListManagerActivity orders, int index) {
		return list(orders).getRefreshableView().getChildAt(index + 1);
	}

	@Test
	public void eachTabListsTheOrdersOfItsState() {
		OrderListManagerActivity orders = orders();
		// The first tab holds two in-store orders, and each one offers the confirm-consumption
		// button.
		assertEquals(2, rows(list(orders)));
		assertEquals("到店消费", text(row(orders, 0), R.id.tv_item_o_type));
		assertEquals(View.VISIBLE, row(orders, 0).findViewById(R.id.btn_item_o_qrxf).getVisibility());
		click(orders, R.id.rl_order_dfh);
		assertEquals(2, rows(list(orders)));
		assertEquals("店家配送", text(row(orders, 0), R.id.tv_item_o_type));
		// performClick is called directly rather than through click(), so the awaiting-receipt
		// load starts and the test switches tabs at once. The next check then requires the
		// to-consume tab's rows to be the ones on screen.
		orders.findViewById(R.id.rl_order_dsh).performClick();
		click(orders, R.id.rl_order_dxf);
		assertEquals("到店消费", text(row(orders, 0), R.id.tv_item_o_type));
		click(orders, R.id.rl_order_dsh);
		assertEquals(1, rows(list(orders)));
		assertEquals("订单号:DD20261200006", text(row(orders, 0), R.id.tv_item_o_ordernum));
		click(orders, R.id.rl_order_ywc);
		assertEquals(3, rows(list(orders)));
		// After recreation, the screen must come back on its first tab with in-store orders
		// showing.
		orders = recreate(orders);
		assertEquals("到店消费", text(row(orders, 0), R.id.tv_item_o_type));
	}

	@Test
	public void aRowOpensTheOrdersDetails() {
		OrderListManagerActivity orders = orders();
		// The detail screen for the first row shows the amount paid and a confirm-consumption
		// button, because that order is waiting to be consumed.
		row(orders, 0).findViewById(R.id.item_ddxq).performClick();
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		assertEquals("DD20261200001", text(screen, R.id.tv_ddxq_ordernum));
		assertEquals("¥31.00", text(screen, R.id.tv_ddxq_sfje));
		assertEquals("确认消费", text(screen, R.id.btn_ddxq_commint));
		ListView goods = (ListView) detail.findViewById(R.id.nslv_ddxq_goods);
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("红富士苹果", text(goods.getChildAt(0), R.id.tv_item_tk_name));
	}

	@Test
	public void confirmingConsumptionWithTheRightCodeCompletesTheOrder() {
		OrderListManagerActivity orders = orders();
		row(orders, 0).findViewById(R.id.btn_item_o_qrxf).performClick();
		OrderXiaoFeiActivity consume = next(orders, OrderXiaoFeiActivity.class);
		// The wrong code is refused with a toast and the screen stays open. The right code then
		// succeeds and the screen finishes.
		type(consume, R.id.et_order_qrxf_code, "999999");
		click(consume, R.id.btn_qrxf_commint);
		assertEquals("消费码错误", toast());
		type(consume, R.id.et_order_qrxf_code, "101111");
		click(consume, R.id.btn_qrxf_commint);
		assertEquals("确认消费成功", toast());
		assertTrue(consume.isFinishing());

		// The to-consume tab goes from 2 rows to 1, and the completed tab goes from 3 to 4.
		assertEquals(1, rows(list(orders)));
		click(orders, R.id.rl_order_ywc);
		assertEquals(4, rows(list(orders)));
	}

	@Test
	public void shippingADeliveryOrderMovesItToAwaitingReceipt() {
		OrderListManagerActivity orders = orders();
		click(orders, R.id.rl_order_dfh);
		row(orders, 0).findViewById(R.id.item_ddxq).performClick();
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		// For an order awaiting shipment, the detail screen's commit button ships the order.
		click(detail, R.id.btn_ddxq_commint);
		assertEquals("发货成功", toast());
		assertTrue(detail.isFinishing());

		// The awaiting-shipment tab goes from 2 rows to 1, and the awaiting-receipt tab goes from
		// 1 to 2.
		assertEquals(1, rows(list(orders)));
		click(orders, R.id.rl_order_dsh);
		assertEquals(2, rows(list(orders)));
	}
}
