/*
 * Covers the Stock screen opened with a "symbol" extra. It checks the quote view, the empty state
 * for an unknown symbol and adding to the watchlist. It also checks the buy and sell dialogs:
 * their limits, their totals and their effects on the stored available_bal and on holdings. The
 * worked sums below tie each dialog total to the balance it leaves.
 */
package com.stock.exchange;

import static com.stock.exchange.Host.click;
import static com.stock.exchange.Host.dialog;
import static com.stock.exchange.Host.prefs;
import static com.stock.exchange.Host.root;
import static com.stock.exchange.Host.row;
import static com.stock.exchange.Host.text;
import static com.stock.exchange.Host.toast;
import static com.stock.exchange.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StockTest {
	@Rule
	public Host host = new Host();

	@Test
	public void showsTheQuote() {
		Stock stock = host.stock("AAPL");
		View root = root(stock);
		assertEquals("Apple Inc.", text(root, R.id.name));
		assertEquals("AAPL", text(root, R.id.symbol));
		assertEquals("$188.63", text(root, R.id.price));
		assertEquals("Open : 187.15", text(root, R.id.open));
		assertEquals("Change : 16.23", text(root, R.id.change));
		assertEquals("+9.4142", text(root, R.id.chper_value));
		assertEquals("Value : 48213500", text(root, R.id.value));
		assertEquals("High : 189.4", text(root, R.id.high));
		assertEquals("Low : 186.2", text(root, R.id.low));
		// A positive change shows the thumbs_up drawable on up_down.
		assertEquals(R.drawable.thumbs_up,
				shadowOf(stock.findViewById(R.id.up_down).getBackground()).getCreatedFromResId());
	}

	@Test
	public void unknownSymbolShowsNoRecords() {
		// ZZZZ gets no quote, so the records-not-found view replaces the stock layout.
		Stock stock = host.stock("ZZZZ");
		assertEquals(View.VISIBLE, stock.findViewById(R.id.records_nofound).getVisibility());
		assertEquals(View.GONE, stock.findViewById(R.id.stock_layout).getVisibility());
	}

	@Test
	public void addsToWatchlistOnce() {
		host.login("Ann Lee", "ann@example.com");
		Stock stock = host.stock("MSFT");
		// A successful add returns to MainActivity. Adding the same symbol again is refused with
		// its own toast.
		click(root(stock), R.id.add_stock);
		host.settle();
		assertEquals("Stock Added To Watchlist", toast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(stock).getNextStartedActivity().getComponent().getClassName());
		Stock again = host.stock("MSFT");
		click(root(again), R.id.add_stock);
		host.settle();
		assertEquals("Stock Already Exists In WatchList", toast());
	}

	@Test
	public void buyDebitsTheBalanceAndAddsThenUpdatesTheHolding() {
		host.login("Ann Lee", "ann@example.com");
		Stock stock = host.stock("AAPL");
		click(root(stock), R.id.buy_btn);
		// Before any trade, available_bal is not stored (see sellOffersNothingWithoutShares), yet
		// the dialog shows $25000.
		assertEquals("$25000", text(dialog(), R.id.fund_avail));
		EditText quantity = dialog().findViewById(R.id.stock_quantity);
		// Typing in two edits gives the quantity 12. The capacity and debit shown must match the
		// final text, not the first digit.
		quantity.setText("1");
		quantity.append("2");
		assertEquals("17633", text(dialog(), R.id.buying_capacity));
		assertEquals("$199.52", text(dialog(), R.id.total_debit));
		click(dialog(), R.id.buy);
		host.settle();
		assertEquals("Stock Successfully Bought", toast());
		// The balance is debited by the dialog's total and stored as a string: 25000 - 199.52 =
		// 24800.48.
		assertEquals("24800.48", prefs().getString("available_bal", null));

		host.buy("AAPL", "3");
		assertEquals("Stock Successfully Bought", toast());
		View holding = row(host.tab("tid1", MyStock.class), R.id.listView_mystock, 0);
		// The second buy adds to the same holding, 12 + 3 = 15 shares, in a single row.
		assertEquals("15", text(holding, R.id.textView_num_count));
		assertEquals("$390.13", text(holding, R.id.textView_value_));
	}

	@Test
	public void buyRefusesOutOfLimitQuantitiesAndTooSmallBalances() {
		host.login("Ann Lee", "ann@example.com");
		Stock stock = host.stock("AAPL");
		click(root(stock), R.id.buy_btn);
		// Buy starts disabled with no quantity. Entering 0 shows Limit Exceeding and keeps it
		// disabled, and so does 17646, above the 17633 capacity shown earlier.
		assertFalse(dialog().findViewById(R.id.buy).isEnabled());
		type(dialog(), R.id.stock_quantity, "0");
		assertEquals("Limit Exceeding", toast());
		assertFalse(dialog().findViewById(R.id.buy).isEnabled());
		type(dialog(), R.id.stock_quantity, "17646");
		assertFalse(dialog().findViewById(R.id.buy).isEnabled());

		// A stored balance of 100.0 is shown as the fund. The buy is then refused before any task
		// is queued, and the balance stays as it was.
		prefs().edit().putString("available_bal", "100.0").commit();
		click(root(stock), R.id.buy_btn);
		assertEquals("$100.0", text(dialog(), R.id.fund_avail));
		type(dialog(), R.id.stock_quantity, "1");
		click(dialog(), R.id.buy);
		assertEquals("YOU DON'T HAVE SUFFICIENT BALANCE", toast());
		assertFalse(host.background.hasQueuedTasks());
		assertEquals("100.0", prefs().getString("available_bal", null));
	}

	@Test
	public void sellCreditsTheProceedsShownAndLowersTheHolding() {
		host.login("Ann Lee", "ann@example.com");
		host.buy("AAPL", "30");
		// Buying 30 leaves 24782.66, the starting point for the sale sums below.
		assertEquals("24782.66", prefs().getString("available_bal", null));

		Stock stock = host.stock("AAPL");
		click(root(stock), R.id.sell_btn);
		assertEquals("30", text(dialog(), R.id.shares_available));
		type(dialog(), R.id.edit_sellshare, "1");
		// Selling 1 shows proceeds of 0.99, which are credited: 24782.66 + 0.99 = 24783.65.
		assertEquals("0.99", text(dialog(), R.id.total_proceeds));
		click(dialog(), R.id.sell);
		host.settle();
		assertEquals("Stock Successfully Sold", toast());
		assertEquals("24783.65", prefs().getString("available_bal", null));

		stock = host.stock("AAPL");
		click(root(stock), R.id.sell_btn);
		// The holding dropped to 30 - 1 = 29.
		assertEquals("29", text(dialog(), R.id.shares_available));
		EditText shares = dialog().findViewById(R.id.edit_sellshare);
		shares.setText("2");
		shares.append("3");
		// Selling 23 shows 63.69, so the balance becomes 24783.65 + 63.69 = 24847.34.
		assertEquals("63.69", text(dialog(), R.id.total_proceeds));
		click(dialog(), R.id.sell);
		host.settle();
		assertEquals("24847.34", prefs().getString("available_bal", null));

		// After a KO buy, AAPL still shows 29 - 23 = 6 shares. Sell stays disabled when empty and
		// for 7, one more than is held. Clearing the field leaves the count unchanged.
		host.buy("KO", "2");
		click(root(host.stock("AAPL")), R.id.sell_btn);
		assertEquals("6", text(dialog(), R.id.shares_available));
		assertFalse(dialog().findViewById(R.id.sell).isEnabled());
		type(dialog(), R.id.edit_sellshare, "7");
		assertFalse(dialog().findViewById(R.id.sell).isEnabled());
		type(dialog(), R.id.edit_sellshare, "");
		assertEquals("6", text(dialog(), R.id.shares_available));
	}

	@Test
	public void holdingsThatFailToLoadLeaveNoTrade() {
		host.login("Ann Lee", "ann@example.com");
		host.buy("AAPL", "5");
		// The screen is built without Host.start so its tasks can be stepped. The first task runs
		// while the servers answer and fills the quote. The servers then stop, so the later load
		// fails with Server Error Occured and both trade buttons stay disabled.
		Stock stock = Robolectric.buildActivity(Stock.class, Host.intent(Stock.class).putExtra("symbol", "AAPL"))
				.setup().get();
		host.background.runNext();
		host.servers.stop();
		host.settle();
		assertEquals("Apple Inc.", text(root(stock), R.id.name));
		assertEquals("Server Error Occured", toast());
		assertFalse(stock.findViewById(R.id.buy_btn).isEnabled());
		assertFalse(stock.findViewById(R.id.sell_btn).isEnabled());
	}

	@Test
	public void sellOffersNothingWithoutShares() {
		host.login("Ann Lee", "ann@example.com");
		Stock stock = host.stock("AAPL");
		click(root(stock), R.id.sell_btn);
		// With no holding the dialog offers 0 shares. A sell click then neither queues work nor
		// stores a balance.
		assertEquals("0", text(dialog(), R.id.shares_available));
		click(dialog(), R.id.sell);
		assertFalse(host.background.hasQueuedTasks());
		assertNull(prefs().getString("available_bal", null));
	}
}
