/*
 * Exercises MainActivity's five tabs and the screens behind them: tab order and icons, stock
 * search, the holdings-based hot list, the store's packages, chat between two users, and what the
 * data screens do with no network. Host supplies the stub servers, the paused background executor
 * and the helpers that read list rows as their adapters build them.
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
import static com.stock.exchange.Host.toast;
import static com.stock.exchange.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Rule
	public Host host = new Host();

	@Test
	public void mainShowsFiveTabsMyStockFirst() {
		MainActivity main = host.start(MainActivity.class, Host.intent(MainActivity.class));
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// Tab tags run from tid1 to tid5, and each opens the class at the same index in screens.
		assertEquals(0, tabs.getCurrentTab());
		Class<?>[] screens = { MyStock.class, SearchListStock.class, HotStock.class, Store.class,
				ChatRanking.class };
		for (int i = 0; i < screens.length; i++) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag("tid" + (i + 1)));
			assertEquals(screens[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			ImageView image = spec.getIndicatorAsView().findViewById(R.id.TabImageView);
			// Selecting the tab image must change its current drawable, so each icon has a
			// distinct selected state.
			Drawable plain = image.getDrawable().getCurrent();
			assertNotNull(plain);
			image.setSelected(true);
			assertNotEquals(plain, image.getDrawable().getCurrent());
		}
	}

	@Test
	public void searchListsSuggestionsAndOpensStock() {
		SearchListStock search = host.tab("tid2", SearchListStock.class);
		// The query app matches one suggestion, AAPL, whose row shows its symbol, type and name.
		type(root(search), R.id.editText_search, "app");
		click(root(search), R.id.button_search);
		host.settle();
		assertEquals(1, rows(search, R.id.listView_search));
		View row = row(search, R.id.listView_search, 0);
		assertEquals("AAPL", text(row, R.id.textView_ticker));
		assertEquals("Equity", text(row, R.id.textView_type));
		assertEquals("Apple Inc.", text(row, R.id.TextView01));
		shadowOf((ListView) search.findViewById(R.id.listView_search)).performItemClick(0);
		assertEquals("AAPL", shadowOf(search).getNextStartedActivity().getStringExtra("symbol"));

		type(root(search), R.id.editText_search, "corp");
		click(root(search), R.id.button_search);
		// For the second query the tasks run and the list is laid out again before the looper
		// idles. The query corp must then show four rows.
		host.background.runAll();
		relayout(search, R.id.listView_search);
		host.settle();
		assertEquals(4, rows(search, R.id.listView_search));

		// A blank query hides the results layout and empties the list without waiting for any
		// task.
		type(root(search), R.id.editText_search, " ");
		click(root(search), R.id.button_search);
		assertEquals(View.GONE, search.findViewById(R.id.lay).getVisibility());
		assertEquals(0, rows(search, R.id.listView_search));
	}

	@Test
	public void hotStocksListHoldings() {
		host.login("Ann Lee", "ann@example.com");
		// Before any buy the hot list is empty. A fresh tab after buying IBM shows its price,
		// high, low, open and a signed change percent.
		HotStock none = host.tab("tid3", HotStock.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.no_records).getVisibility());
		host.buy("IBM", "2");
		HotStock hot = host.tab("tid3", HotStock.class);
		assertEquals(View.GONE, hot.findViewById(R.id.no_records).getVisibility());
		View row = row(hot, R.id.listView_items, 0);
		assertEquals("IBM", text(row, R.id.textView_ticker));
		assertEquals("$164.08", text(row, R.id.textView_price));
		assertEquals("167.1", text(row, R.id.high_text));
		assertEquals("163.9", text(row, R.id.low_text));
		assertEquals("166.4", text(row, R.id.open_text));
		assertEquals("+0.32", text(row, R.id.chgper_text));
	}

	@Test
	public void storeSavesTheBoughtPackage() {
		Store store = host.tab("tid4", Store.class);
		assertEquals(5, rows(store, R.id.store_listview));
		// Cancelling package 1's dialog stores nothing. Confirming package 2 stores its amount,
		// price and position.
		click(row(store, R.id.store_listview, 1), R.id.buybtn);
		click(dialog(), R.id.cancel);
		assertFalse(prefs().contains("buyinmoney"));
		click(row(store, R.id.store_listview, 2), R.id.buybtn);
		click(dialog(), R.id.ok_btn);
		assertEquals("100000", prefs().getString("buyinmoney", null));
		assertEquals("2.99", prefs().getString("moneydollar", null));
		// The default of 10 lies outside positions 0 to 4, so a missing key fails this check.
		assertEquals(2, prefs().getInt("list_tag", 10));

		Store reopened = host.tab("tid4", Store.class);
		int green = reopened.getResources().getColor(R.color.GREEN, null);
		int orange = reopened.getResources().getColor(R.color.ORANGE, null);
		// After reopening, only the saved position shows BOUGHT on green. The other four show BUY
		// on orange.
		for (int i = 0; i < 5; i++) {
			View button = row(reopened, R.id.store_listview, i).findViewById(R.id.buybtn);
			assertEquals(i == 2 ? "BOUGHT" : "BUY", text(button, R.id.buybtn));
			assertEquals(i == 2 ? green : orange, ((ColorDrawable) button.getBackground()).getColor());
		}
		assertEquals("$100000", text(row(reopened, R.id.store_listview, 2), R.id.buyin_text));
	}

	@Test
	public void chatSendsAndShowsOwnMessagesOnTheOtherSide() {
		host.login("Ann Lee", "ann@example.com");
		ChatRanking ann = host.tab("tid5", ChatRanking.class);
		// Ann's chat starts empty, and her sent message becomes its first row.
		assertEquals(0, rows(ann, R.id.messagesContainer));
		type(root(ann), R.id.edittext_soldchat, "Buying IBM today");
		click(root(ann), R.id.send_sold);
		host.settle();
		assertEquals(1, rows(ann, R.id.messagesContainer));

		// Bob logs in on the same Host, so the servers still hold Ann's message. He sends with the
		// keyboard's done action instead of the button.
		host.login("Bob Roy", "bob@example.com");
		ChatRanking bob = host.tab("tid5", ChatRanking.class);
		EditText input = bob.findViewById(R.id.edittext_soldchat);
		input.setText("Me too");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
		assertEquals(2, rows(bob, R.id.messagesContainer));
		View first = row(bob, R.id.messagesContainer, 0);
		assertEquals("Ann Lee ", text(first, R.id.txtname));
		assertEquals("Buying IBM today", text(first, R.id.txtMessage));
		// A message from someone else has no ALIGN_PARENT_RIGHT rule, while the user's own message
		// has one.
		assertEquals(0, rule(first, RelativeLayout.ALIGN_PARENT_RIGHT));
		View own = row(bob, R.id.messagesContainer, 1);
		assertEquals("Me too", text(own, R.id.txtMessage));
		assertNotEquals(0, rule(own, RelativeLayout.ALIGN_PARENT_RIGHT));

		// Refreshing Bob's chat leaves two rows, so a reload does not duplicate messages already
		// shown.
		click(root(bob), R.id.refresh_chat);
		host.settle();
		assertEquals(2, rows(bob, R.id.messagesContainer));

		// Ann's screen gets Bob's message on refresh even when a layout pass comes before the
		// looper idles.
		click(root(ann), R.id.refresh_chat);
		host.background.runAll();
		relayout(ann, R.id.messagesContainer);
		host.settle();
		assertEquals(2, rows(ann, R.id.messagesContainer));

		// With the servers stopped the send fails, yet the send button is enabled again
		// afterwards.
		host.servers.stop();
		input.setText("Anyone?");
		click(root(bob), R.id.send_sold);
		host.settle();
		assertTrue(bob.findViewById(R.id.send_sold).isEnabled());
	}

	private static int rule(View row, int verb) {
		// getRules() is indexed by the verb; 0 means the rule is unset, and any other value means
		// it is set.
		return ((RelativeLayout.LayoutParams) row.findViewById(R.id.content).getLayoutParams()).getRules()[verb];
	}

	@Test
	public void dataScreensWithoutConnectionSendNothing() {
		// With no network, none of these screens leaves a progress dialog showing or queues a
		// task. Seven toasts appear in total, the last saying No Internet Connection.
		host.disconnect();
		MyStock mine = host.tab("tid1", MyStock.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(root(mine), R.id.imageView2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		host.tab("tid3", HotStock.class);
		host.tab("tid5", ChatRanking.class);
		host.start(StockWatchlist.class, Host.intent(StockWatchlist.class));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		host.stock("IBM");
		assertEquals(7, ShadowToast.shownToastCount());
		assertEquals("No Internet Connection", toast());
		assertFalse(host.background.hasQueuedTasks());
	}
}
