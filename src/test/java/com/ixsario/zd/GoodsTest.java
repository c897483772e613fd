/*
 * Drives the goods list reached from the home screen: paging by touch, the shelf-state tabs and
 * search, and moving selected goods between tabs. The counts follow the server data: 14 goods, 9
 * in one tab and 5 in the other, shown ten to a page.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;

import com.ixsario.zd.ui.GoodListActivity;
import com.ixsario.zd.ui.MainActivity;
import com.ixsario.zd.weight.PullToRefreshListView;

import org.junit.Test;

public class GoodsTest extends AppTestBase {

	private GoodListActivity goods() {
		logIn();
		MainActivity home = start(MainActivity.class);
		click(home, R.id.rl_main_goods);
		return next(home, GoodListActivity.class);
	}

	private static PullToRefreshListView list(GoodListActivity goods) {
		return (PullToRefreshListView) goods.findViewById(R.id.prsv_allgood);
	}

	private static String firstName(GoodListActivity goods) {
		// Child 1 is the first data row, after the pull header.
		return text(list(goods).getRefreshableView().getChildAt(1), R.id.tv_item_allgood_name);
	}

	@Test
	public void theAllListPagesUpByTouchAndReloadsDown() {
		GoodListActivity goods = goods();
		assertEquals(10, rows(list(goods)));
		pull(list(goods), false);
		// Pulling up appends the remaining 4; pulling down reloads the first page alone.
		assertEquals(14, rows(list(goods)));
		pull(list(goods), true);
		assertEquals(10, rows(list(goods)));
	}

	@Test
	public void eachTabShowsTheGoodsOfItsStateAndASearchShowsTheMatches() {
		GoodListActivity goods = goods();
		click(goods, R.id.rl_goodlist_sj);
		assertEquals(9, rows(list(goods)));
		assertEquals("状态：上架", text(list(goods).getRefreshableView().getChildAt(1), R.id.tv_item_allgood_type));
		click(goods, R.id.rl_goodlist_xj);
		assertEquals(5, rows(list(goods)));
		assertEquals("酸奶", firstName(goods));

		type(goods, R.id.et_goodlist_search, "大米");
		click(goods, R.id.ll_goodlist_search);
		assertEquals(1, rows(list(goods)));
		assertEquals("东北大米", firstName(goods));
	}

	@Test
	public void selectedGoodsMoveBetweenTheShelfTabs() {
		GoodListActivity goods = goods();
		click(goods, R.id.rl_goodlist_xj);
		list(goods).getRefreshableView().performItemClick(null, 1, 1);
		list(goods).getRefreshableView().performItemClick(null, 2, 2);
		// On this tab the same button puts goods up, as its toast shows, leaving 5 minus 2.
		click(goods, R.id.btn_allgood_xj);
		assertEquals("上架成功", toast());
		assertEquals(3, rows(list(goods)));

		click(goods, R.id.rl_goodlist_sj);
		assertEquals(10, rows(list(goods)));
		list(goods).getRefreshableView().performItemClick(null, 1, 1);
		click(goods, R.id.btn_allgood_xj);
		assertEquals("下架成功", toast());
		// The up tab now holds 11; after one is taken down, 10 remain, so the page still shows 10
		// and a pull-up finds nothing more.
		assertEquals(10, rows(list(goods)));
		pull(list(goods), false);
		assertEquals(10, rows(list(goods)));
	}
}
