/*
 * Checks the holdings tab (tid1) and the watchlist screens against quotes from the stub servers.
 * It covers rows built after a buy, the empty state and refresh, and the popup menu that switches
 * to the watchlist or logs out. Each test logs in first, so the stored user id selects whose
 * stocks are listed.
 */
package com.stock.exchange;

import static com.stock.exchange.Host.click;
import static com.stock.exchange.Host.dialog;
import static com.stock.exchange.Host.prefs;
import static com.stock.exchange.Host.relayout;
import static com.stock.exchange.Host.root;
import static com.stock.exchange.Host.row;
import static com.stock.exchange.Host.rows;
import static com.stock.exchange.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyStockTest {
	@Rule
	public Host host = new Host();

	@Test
	public void listsBoughtStocksAndOpensOne() {
		host.login("Ann Lee", "ann@example.com");
		host.buy("INTC", "3");
		MyStock mine = host.tab("tid1", MyStock.class);
		// After buying 3 INTC, the row shows the quote price, held value, name, change and
		// percent, with a red background for the negative percent and a count of 3.
		assertEquals(View.GONE, mine.findViewById(R.id.no_records).getVisibility());
		View row = row(mine, R.id.listView_mystock, 0);
		assertEquals("INTC", text(row, R.id.textView_ticker));
		assertEquals("$43.12", text(row, R.id.textView_price));
		assertEquals("$45.10", text(row, R.id.textView_value_));
		assertEquals("Intel Corporation", text(row, R.id.textView_type));
		assertEquals("-7.13", text(row, R.id.textView_change_));
		assertEquals("-14.19", text(row, R.id.textView_changepercent));
		assertEquals(Color.RED,
				((ColorDrawable) row.findViewById(R.id.textView_changepercent).getBackground()).getColor());
		assertEquals("3", text(row, R.id.textView_num_count));
		// A row click opens the stock screen with the row's symbol as the "symbol" extra.
		shadowOf((ListView) mine.findViewById(R.id.listView_mystock)).performItemClick(0);
		assertEquals("INTC", shadowOf(mine).getNextStartedActivity().getStringExtra("symbol"));
	}

	@Test
	public void showsNoRecordsThenRefreshLoadsAgain() {
		host.login("Ann Lee", "ann@example.com");
		MyStock mine = host.tab("tid1", MyStock.class);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.no_records).getVisibility());
		host.buy("KO", "1");
		// The buy happened in another activity, so this tab shows the new holding only after
		// imageView2 reloads it.
		click(root(mine), R.id.imageView2);
		host.settle();
		assertEquals(View.GONE, mine.findViewById(R.id.no_records).getVisibility());
		assertEquals(1, rows(mine, R.id.listView_mystock));
		host.buy("IBM", "1");
		click(root(mine), R.id.imageView2);
		// The background work runs first, then the list is laid out again before the looper idles,
		// as a redraw during loading would. The count must still reach 2.
		host.background.runAll();
		relayout(mine, R.id.listView_mystock);
		host.settle();
		assertEquals(2, rows(mine, R.id.listView_mystock));
	}

	private PopupWindow menu(MyStock mine) {
		// Window focus is given before the menu opens, and the popup must come back with a
		// positive width and height.
		mine.onWindowFocusChanged(true);
		click(root(mine), R.id.menu_btn);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.getWidth() > 0 && popup.getHeight() > 0);
		return popup;
	}

	@Test
	public void menuOpensTheWatchlist() {
		host.login("Ann Lee", "ann@example.com");
		// Adding GE from its stock screen puts it on the watchlist that the menu then shows.
		click(root(host.stock("GE")), R.id.add_stock);
		host.settle();
		MyStock mine = host.tab("tid1", MyStock.class);
		click(menu(mine).getContentView(), R.id.watchlist_btn);
		host.settle();
		// Switching to the watchlist hides the menu button and fills the same list with GE's high,
		// low and open values.
		assertEquals(View.GONE, mine.findViewById(R.id.menu_btn).getVisibility());
		View row = row(mine, R.id.listView_mystock, 0);
		assertEquals("GE", text(row, R.id.textView_ticker));
		assertEquals("133.2", text(row, R.id.high_text));
		assertEquals("130.75", text(row, R.id.low_text));
		assertEquals("131.5", text(row, R.id.open_text));
		shadowOf((ListView) mine.findViewById(R.id.listView_mystock)).performItemClick(0);
		assertEquals("GE", shadowOf(mine).getNextStartedActivity().getStringExtra("symbol"));
	}

	@Test
	@Config(qualifiers = "w1600dp-h1000dp") // a screen of over ten inches
	public void logoutAsksThenOpensLogin() {
		host.login("Ann Lee", "ann@example.com");
		MyStock mine = host.tab("tid1", MyStock.class);
		// The first confirm dialog is cancelled, leaving login_success set. The second is
		// confirmed, which clears the flag and starts Login.
		click(menu(mine).getContentView(), R.id.logout_btn);
		click(dialog(), R.id.cancel);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(prefs().getBoolean("login_success", false));
		click(menu(mine).getContentView(), R.id.logout_btn);
		click(dialog(), R.id.logbtn);
		assertFalse(prefs().getBoolean("login_success", true));
		assertEquals(Login.class.getName(),
				shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void watchlistScreenListsTheUsersStocks() {
		host.login("Ann Lee", "ann@example.com");
		// Two symbols are added in order, so the watchlist has two rows with SPY second.
		click(root(host.stock("F")), R.id.add_stock);
		click(root(host.stock("SPY")), R.id.add_stock);
		host.settle();
		StockWatchlist watchlist = host.start(StockWatchlist.class, Host.intent(StockWatchlist.class));
		assertEquals(2, rows(watchlist, R.id.listView_mywatchlist));
		View row = row(watchlist, R.id.listView_mywatchlist, 1);
		assertEquals("SPY", text(row, R.id.textView_ticker));
		assertEquals("SPDR S&P 500 ETF Trust", text(row, R.id.textView_type));
		assertEquals("-0.16", text(row, R.id.chgper_text));
		assertEquals("472.3", text(row, R.id.open_text));
	}
}
