/*
 * Shows a quote for the stock symbol passed in the launching Intent and lets the user add it to a
 * watch list, buy shares or sell shares, with a cash balance kept in the default
 * SharedPreferences. init starts two background tasks: getStockData fills the shared stock_*
 * fields from the quote service, and MatchStock loads the user's holdings into sybol_list and
 * symshare_map. The buy and sell dialogs read those fields and the saved balance, recompute cost
 * or proceeds on each keystroke, store the new balance, then start BuyStock or SellStock, which
 * post the resulting total share count. AddStock, BuyStock and SellStock each keep the server's
 * msg in a field and, on a recognised success text, open MainActivity and finish this activity.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stock extends Activity {

	/**
	 * Overwritten by every holdings row MatchStock reads, so it ends up holding the last row's
	 * count; the buy dialog only logs it.
	 */
	static String stocks_counts;

	/**
	 * The stock_* strings come from the quote in getStockData and are sent unchanged by AddStock
	 * and BuyStock; symbol and Intent_Symbol both hold the Intent's symbol extra.
	 */
	String stock_symbol, symbol, stock_open, stock_change, stock_change_per,
			stock_price, stock_high, stock_low, Intent_Symbol, buyimoney,
			moneydollar;

	/**
	 * bought_price is the cost from the last valid quantity typed in the buy dialog; the buy click
	 * checks it against the balance and BuyStock sends it.
	 */
	double price, bought_price;

	TextView name_edit, price_edit, open_edit, chper_value, symbol_edit,
			value_edit, change_edit, changeper_edit, high_edit, low_edit,
			records_nofound;

	double change_per, debit;

	ConnectionDetector detect_connection;

	ImageView up_down;

	Button buy_btn, sell_btn, add_stock;

	LinearLayout stock_layout;

	HashMap<String, String> hashMap;

	SharedPreferences userid_preference;
	String stock_name, user_id;
	/**
	 * These three hold the last msg from the server; they stay null when the request or JSON
	 * parsing fails, and their onPostExecute handlers show a server error in that case.
	 */
	String SUCCESS = null;
	String BOUGHT_MSG = null;
	String SOLD_MSG = null;

	String stock_value;

	/**
	 * Filled by MatchStock in response order; a symbol listed twice appears twice here.
	 */
	ArrayList<String> sybol_list = new ArrayList<String>();
	/**
	 * Maps symbol to held share count as text; for a repeated symbol the later row's count
	 * replaces the earlier one.
	 */
	HashMap<String, String> symshare_map = new HashMap<String, String>();

	/**
	 * Starts at 1 because the first loop step multiplies it by the per-share amount.
	 */
	double resultant_proceeds = 1;
	String Avialable_Stocks, final_avai, New_Symbol;

	/**
	 * Held shares minus the shares typed in the sell dialog; SellStock sends it as the new held
	 * count.
	 */
	int remaining_shares;
	/**
	 * New total held after a purchase, as text; BuyStock sends it as stock_buy_count.
	 */
	String cout_of_stock;

	boolean symbol_match, NO_results = true;

	/**
	 * Held count for this symbol, set by whichever dialog last found the symbol in sybol_list;
	 * null until a match is found.
	 */
	String avail_Stocks = null;

	/**
	 * Key count of the parsed quote; stays 0 when the fetch fails, and the quote is shown only
	 * when it is 15.
	 */
	int jsonsize = 0;
	int stock_quant;

	/**
	 * True when the sell dialog's held count text is not "0"; the sell click goes on only when it
	 * is true.
	 */
	boolean sharecount_zero;

	/**
	 * Replaced by a reference to sybol_list when MatchStock finishes.
	 */
	ArrayList<String> symbol_list = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock);
		init();

		userid_preference = PreferenceManager.getDefaultSharedPreferences(this);
		user_id = userid_preference.getString("userid", null);
		// Defaults apply when nothing is stored; both dialogs parse moneydollar with
		// Double.parseDouble, so a stored value must be numeric.
		buyimoney = userid_preference.getString("buyinmoney", "25000");
		moneydollar = userid_preference.getString("moneydollar", "0.99");
		Log.i("Stock: BuyinMoney", "" + buyimoney);
		Log.i("Stock: MoneyDollar", "" + moneydollar);

		add_stock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adding needs the quote fields from getStockData, and AddStock posts them as they
				// are at click time.
				if (detect_connection.isConnectingToInternet()) {
					new AddStock().execute(null, null, null);
				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	// Init Method To Initialize All The UI Values

	public void init() {
		// Reads the symbol, binds views, starts both network tasks and wires the buy and sell
		// buttons.
		Intent intent = getIntent();
		symbol = intent.getStringExtra("symbol");
		Intent_Symbol = intent.getStringExtra("symbol");
		Log.i("IntentSymbol", "" + symbol);

		up_down = (ImageView) findViewById(R.id.up_down);
		detect_connection = new ConnectionDetector(this);

		buy_btn = (Button) findViewById(R.id.buy_btn);
		sell_btn = (Button) findViewById(R.id.sell_btn);
		stock_layout = (LinearLayout) findViewById(R.id.stock_layout);
		add_stock = (Button) findViewById(R.id.add_stock);
		chper_value = (TextView) findViewById(R.id.chper_value);
		records_nofound = (TextView) findViewById(R.id.records_nofound);
		name_edit = (TextView) findViewById(R.id.name);
		price_edit = (TextView) findViewById(R.id.price);
		open_edit = (TextView) findViewById(R.id.open);
		change_edit = (TextView) findViewById(R.id.change);
		changeper_edit = (TextView) findViewById(R.id.changeper);
		high_edit = (TextView) findViewById(R.id.high);
		low_edit = (TextView) findViewById(R.id.low);
		symbol_edit = (TextView) findViewById(R.id.symbol);
		value_edit = (TextView) findViewById(R.id.value);

		// Each task checks the connection on its own, so with no connection the toast appears
		// twice.
		if (detect_connection.isConnectingToInternet()) {

			new getStockData().execute(null, null, null);
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}

		if (detect_connection.isConnectingToInternet()) {

			new MatchStock().execute(null, null, null);
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}

		// MatchStock assigns symbol_list only in onPostExecute, which runs after this method
		// returns, so this always logs the initial empty list.
		Log.i("StockList", "" + symbol_list.size());

		sell_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("Symbollmatch", "SYMBOLMATCH");
				open_customSell_dialog();
			}
		});

		buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				open_custom_dialog();
			}
		});

	}

	/**
	 * Builds the sell dialog: shows the balance and held count, computes proceeds as a count is
	 * typed, and on Sell stores the new balance and starts SellStock.
	 */
	public void open_customSell_dialog() {
		final Dialog dialog = new Dialog(Stock.this);
		dialog.setContentView(R.layout.custom_sell_dialog);
		dialog.setTitle("Sell Stock");

		final EditText sell_share = (EditText) dialog
				.findViewById(R.id.edit_sellshare);
		final TextView fund_avail = (TextView) dialog
				.findViewById(R.id.fund_avail2);
		final TextView total_proceeds = (TextView) dialog
				.findViewById(R.id.total_proceeds);
		final TextView shares_availble = (TextView) dialog
				.findViewById(R.id.shares_available);

		final Button sell = (Button) dialog.findViewById(R.id.sell);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		dialog.show();

		// The balance comes from available_bal when it is non-empty, otherwise from the buy-in
		// amount; data keeps that base, which proceeds are added to.
		String save_value = userid_preference.getString("available_bal", "");
		Log.e("save_value", save_value);
		String data;
		if (!save_value.isEmpty() && save_value != null) {
			// Display User Saved Amount
			data = save_value;
			fund_avail.setText("$" + save_value);
		} else {
			// Display Buy-In Amount
			data = buyimoney;
			fund_avail.setText("$" + buyimoney);
		}

		sharecount_zero = false;
		Log.i("sybol_list", "" + sybol_list.size());

		// Takes the first matching symbol in the list, but the count comes from the map, so with
		// duplicates the later row's count wins.
		for (int i = 0; i < sybol_list.size(); i++) {
			if (Intent_Symbol.equals(sybol_list.get(i))) {
				Log.i("Symbollmatch", "SYMBOLMATCH");

				avail_Stocks = symshare_map.get(sybol_list.get(i));

				shares_availble.setText(avail_Stocks);

				break;

			}

		}

		// When the count is "0" no watcher is attached, and the sell click only shows No Shares
		// Available.
		if (shares_availble.getText().toString().equals("0")) {

			sharecount_zero = false;

		} else {
			sharecount_zero = true;

			// Sell waits for a count of at least one share and no more than are held.
			sell.setEnabled(false);
			sell_share.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					Log.i("EDITEXTCHANGEDLISTENER", "afterTextChanged");
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					Log.i("EDITEXTCHANGEDLISTENER", "beforeTextChanged");
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (!(s.toString().isEmpty() || s.toString() == null)) {

						// The whole field is parsed on each change, and avail_Stocks is parsed
						// again each time as well.
						int shares_sold = Integer.parseInt(sell_share.getText()
								.toString());
						Log.i("SharesSold", "" + shares_sold);

						Log.i("remaining_shares", "" + Avialable_Stocks);
						int shares_available = Integer.parseInt(avail_Stocks);
						remaining_shares = shares_available - shares_sold;
						// Enabled only for 1 to the held count; for example, held 5 and typed 6
						// gives remaining -1, so Sell stays disabled.
						sell.setEnabled(shares_sold > 0 && remaining_shares >= 0);

						double moneyValue = Double.parseDouble(moneydollar);
						Log.i("SELLSHARES", "" + moneyValue);

						// For two or more shares, proceeds are the per-share amount for the first
						// share plus a fixed 2.85 for each further share, since both inner
						// branches add the same amount; with 0.99 and 3 shares: 0.99 + 2.85 + 2.85
						// = 6.69. A typed 0 skips the loop and leaves 1, but Sell is disabled
						// then.
						if (shares_sold != 1) {
							resultant_proceeds = 1;
							for (int i = 1; i <= shares_sold; i++) {
								if (i == 1) {
									resultant_proceeds = resultant_proceeds
											* moneyValue;
								} else {
									if (resultant_proceeds < 0) {
										resultant_proceeds = resultant_proceeds + 2.85;
										Log.i("resultant_proceeds1", ""
												+ resultant_proceeds);
									} else {

										Log.i("resultant_proceeds2", ""
												+ resultant_proceeds);
										resultant_proceeds = resultant_proceeds + 2.85;

										Log.i("resultant_proceeds3", ""
												+ resultant_proceeds);
									}
								}
							}

							// Base plus proceeds rounded to cents; for example, 25000 + 6.69 gives
							// "25006.69". The dialog does not display this value; only the Sell
							// click uses it.
							final_avai = String.valueOf(Math.round((Double
									.parseDouble(data) + resultant_proceeds) * 100.0) / 100.0);

							DecimalFormat df = new DecimalFormat("0.00");
							String formate = df.format(resultant_proceeds);
							Log.i("Resultant_Proceeds", "" + formate);

							total_proceeds.setText(formate);

						} else {
							// With exactly one share the proceeds are the per-share amount alone,
							// and the total shows the raw moneydollar text.
							final_avai = String.valueOf(Math.round((Double
									.parseDouble(data) + moneyValue) * 100.0) / 100.0);
							total_proceeds.setText(moneydollar);
						}
					} else {
						// Clearing the field resets the proceeds seed, disables Sell and restores
						// the displayed balance and count.
						stock_quant = 0;
						resultant_proceeds = 1;
						sell.setEnabled(false);
						fund_avail.setText("$" + data);
						shares_availble.setText(String.valueOf(avail_Stocks));
						total_proceeds.setText("0");
					}

				}
			});
		}

		sell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sharecount_zero == false) {
					Toast.makeText(getApplicationContext(),
							"No Shares Available", Toast.LENGTH_SHORT)
							.show();

				} else {

					// Selling needs a connection because the new held count is stored on the
					// server.
					if (detect_connection.isConnectingToInternet()) {

						SharedPreferences.Editor editor = userid_preference
								.edit();
						// commit writes synchronously, and the balance is stored before SellStock
						// is started, so the new value is in place whatever the server answers.
						editor.putString("available_bal", final_avai);
						editor.commit();

						new SellStock().execute(null, null, null);
						dialog.dismiss();

					} else {
						Toast.makeText(getApplicationContext(),
								"No Internet Connection",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	// Open Custom Dialog When User CLick Buy Button

	public void open_custom_dialog() {
		// Builds the buy dialog: shows the balance, prices the typed quantity, and on Buy checks
		// and stores the balance, then starts BuyStock.
		final Dialog dialog = new Dialog(Stock.this);
		dialog.setContentView(R.layout.custom_buy_dialog);
		dialog.setTitle("Buy Stock");

		final EditText Stock_Quantity = (EditText) dialog
				.findViewById(R.id.stock_quantity);
		final TextView fund_avail = (TextView) dialog
				.findViewById(R.id.fund_avail);

		String save_value = userid_preference.getString("available_bal", "");
		Log.e("save_value", save_value);
		if (!save_value.isEmpty() && save_value != null) {
			// Display User Saved Amount
			fund_avail.setText("$" + save_value);
		} else {
			// Display Buy-In Amount
			fund_avail.setText("$" + buyimoney);
		}

		// With no match, avail_Stocks keeps whatever an earlier lookup in this activity set, or
		// null, which the watcher treats as 0 held.
		for (int k = 0; k < sybol_list.size(); k++) {
			if (Intent_Symbol.equals(sybol_list.get(k))) {
				avail_Stocks = symshare_map.get(sybol_list.get(k));
				Log.i("avail_Stocks", "" + avail_Stocks);
				break;
			}
		}

		final TextView total_debt = (TextView) dialog
				.findViewById(R.id.total_debit);
		final TextView buying_capacity = (TextView) dialog
				.findViewById(R.id.buying_capacity);

		final Button buy = (Button) dialog.findViewById(R.id.buy);
		Button cancel = (Button) dialog.findViewById(R.id.cancel);

		dialog.show();

		// Buy waits for a quantity.
		buy.setEnabled(false);
		// Parsed once per dialog; this amount is added for each share after the first.
		final double money = Double.parseDouble(moneydollar);
		Stock_Quantity.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("EDITEXTCHANGEDLISTENER", "afterTextChanged");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("EDITEXTCHANGEDLISTENER", "beforeTextChanged");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// No shares of this symbol owned yet
				int tot_stock_bought = avail_Stocks == null ? 0 : Integer
						.parseInt(avail_Stocks);
				Log.i("tot_stock_bought", "" + tot_stock_bought);

				if (!(s.toString().isEmpty() || s.toString() == null)) {

					stock_quant = Integer.parseInt(s.toString());

					Log.i("tot_stock_bought", "" + tot_stock_bought);
					Log.i("stock_quant", "" + stock_quant);
					Log.i("opencustomdialog: stocks_counts", "" + stocks_counts);
					// For example, 5 held and 3 typed gives "8", the total BuyStock sends.
					cout_of_stock = String.valueOf(stock_quant
							+ tot_stock_bought);
					Log.i("opencustomidialog: count of stock", ""
							+ cout_of_stock);

					// Only quantities from 1 to 17645 can be bought; the toast repeats on every
					// keystroke outside that range.
					if (stock_quant > 17645 || stock_quant == 0) {
						buy.setEnabled(false);

						Toast.makeText(getApplicationContext(),
								"Limit Exceeding", Toast.LENGTH_SHORT).show();
					} else {
						buy.setEnabled(true);
						price = Double.parseDouble(stock_price);
						int buy_cap = 17645;

						bought_price = 1;

						// Cost is the quote price for the first share plus money for each further
						// share; with price 10.00, money 0.99 and 3 shares: 10.00 + 0.99 + 0.99 =
						// 11.98.
						for (int i = 1; i <= stock_quant; i++) {
							if (i == 1) {
								bought_price = bought_price * price;
								Log.i("i=1", "" + bought_price);
							} else {
								bought_price = money + bought_price;
								Log.i("i!=1", "" + bought_price);
							}
						}

						Log.i("debt", "" + bought_price);

						// For example, 3 typed leaves 17642 shown as capacity.
						int result2 = buy_cap - stock_quant;
						buying_capacity.setText(String.valueOf(result2));

						DecimalFormat df = new DecimalFormat("0.00");
						String formate1 = df.format(bought_price);
						total_debt.setText("$" + formate1);

					}
				} else {
					// bought_price is not reset here, but Buy is disabled until a valid quantity
					// is typed again.
					stock_quant = 0;
					buy.setEnabled(false);
					buying_capacity.setText("17645");
					total_debt.setText("0");
				}
			}
		});

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (detect_connection.isConnectingToInternet()) {
					// The dialog closes before the balance check, so a rejected purchase also
					// closes it.
					dialog.dismiss();
					// Reads the balance back from the displayed text after the "$" that was
					// prepended above; it therefore depends on that prefix.
					String available_fund = fund_avail.getText().toString()
							.split("\\$")[1];
					Log.e("available_fund", available_fund);
					double new_value = Double.parseDouble(available_fund);
					new_value = Math.round(new_value * 100.0) / 100.0;

					if (bought_price > new_value) {
						Toast.makeText(getApplicationContext(),
								"YOU DON'T HAVE SUFFICIENT BALANCE",
								Toast.LENGTH_SHORT).show();
					} else {
						// For example, 25000.00 - 11.98 gives 24988.02 after rounding to cents.
						double final_value = new_value - bought_price;

						Log.e("final_value", String.valueOf(final_value));

						final_value = Math.round(final_value * 100.0) / 100.0;

						SharedPreferences.Editor editor = userid_preference
								.edit();
						// Stored before BuyStock runs, so the balance is already reduced while the
						// request is in progress.
						editor.putString("available_bal",
								String.valueOf(final_value));
						editor.commit();

						new BuyStock().execute(null, null, null);

					}

				} else {
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	// AsyncTask To Add Stock In The WatchList

	private class AddStock extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog, dialog_value;

		@Override
		protected void onPreExecute() {

			dialog_value = new ProgressDialog(Stock.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("Adding Stock. Please wait..");
			dialog_value.show();
		}

		JSONObject json_first_;

		@Override
		protected Boolean doInBackground(Void... arg0) {

			JSONObject json = new JSONObject();

			InputStream instream = null;
			HttpClient httpclient = new DefaultHttpClient();

			// Posts the quote fields as a URL-encoded form; the reply is read as JSON with the
			// message at response.msg.
			HttpPost httppost = new HttpPost(
					"http://stockapp.example/stock_app/add_stock_info.php");

			try {
				Log.i("price", "" + stock_price);
				Log.i("value", "" + stock_value);
				Log.i("change%", "" + stock_change_per);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr_id", user_id));
				params.add(new BasicNameValuePair("Name", stock_name));
				params.add(new BasicNameValuePair("Symbol", stock_symbol));
				params.add(new BasicNameValuePair("LastPrice", stock_price));
				params.add(new BasicNameValuePair("Open", stock_open));
				params.add(new BasicNameValuePair("Volume", stock_value));
				params.add(new BasicNameValuePair("changeYTD", stock_change));
				params.add(new BasicNameValuePair("ChangePercentYTD",
						stock_change_per));
				params.add(new BasicNameValuePair("High", stock_high));
				params.add(new BasicNameValuePair("Low", stock_low));
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse res = httpclient.execute(httppost);
				Log.i("res", "" + res);
				HttpEntity httpEntity = res.getEntity();
				Log.i("httpEntity", "" + httpEntity);
				if (httpEntity != null) {
					instream = httpEntity.getContent();
					String result = Refrence.convertStreamToString(instream);

					try {
						json = new JSONObject(result);

						json_first_ = json.getJSONObject("response");
						SUCCESS = json_first_.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("Response", "" + result);
				}

				Log.i("Response", "" + res);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			// The result is always null; the outcome reaches onPostExecute only through SUCCESS,
			// which a network error leaves unchanged.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);

			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}

			Log.i("Stock", "" + SUCCESS);

			// Only the two known texts and an empty or null message give feedback; any other
			// message shows nothing and keeps the activity open.
			if ("Information added Successfully".equals(SUCCESS)) {
				Toast.makeText(getApplicationContext(),
						"Stock Added To Watchlist", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Stock.this, MainActivity.class);

				startActivity(intent);
				finish();
			} else if ("Information with this symbol already exists"
					.equals(SUCCESS)) {
				Toast.makeText(getApplicationContext(),
						"Stock Already Exists In WatchList", Toast.LENGTH_SHORT)
						.show();
			} else if (SUCCESS == null || SUCCESS.isEmpty()
					|| SUCCESS.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Server Error Occured", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// AsyncTask To Fetch Today's Stock Data From MARKETONDEMAND API

	public class getStockData extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		String code = "";

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(Stock.this, "", "Loading...", true);

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			JSONObject json = new JSONObject();
			try

			{
				// The service answers JSONP wrapped in the named callback, so the wrapper is
				// stripped before parsing.
				String url = "http://dev.markitondemand.com/Api/v2/Quote/jsonp?symbol="
						+ symbol + "&callback=myFunction";
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = Refrence.convertStreamToString(instream);
					System.out.println(result);
					// Trace: "myFunction({...})" becomes "({...})", then "{...})" after the first
					// "(", then "{...}" cut at the last ")".
					String resultnew = result.replace("myFunction", "");
					String resultNew1 = resultnew.substring(resultnew.indexOf("(") + 1);
					String resultNew2 = resultNew1.substring(0, resultNew1.lastIndexOf(")"));
					json = new JSONObject(resultNew2);

					ArrayList<String> list = new ArrayList<String>();

					Log.i("JSONSIZE", "" + json.length());

					// Set before the individual fields are read, so a missing key later still
					// leaves the key count in place.
					jsonsize = json.length();
					Log.i("Stock:JSON", "" + json.getString("Symbol"));
					stock_symbol = json.getString("Symbol");
					Log.i("SSSSSS", "" + stock_symbol);
					stock_change = json.getString("ChangeYTD");
					stock_change_per = json.getString("ChangePercentYTD");
					stock_high = json.getString("High");
					stock_low = json.getString("Low");
					stock_name = json.getString("Name");
					stock_open = json.getString("Open");

					stock_price = json.getString("LastPrice");
					stock_value = json.getString("Volume");

					Log.i("pricee", "" + stock_price);
					Log.i("valuee", "" + stock_value);
					Log.i("change_per", "" + change_per);

				}

			} catch (Exception e) {
				// A failure before the count is taken leaves jsonsize at 0, which onPostExecute
				// shows as no records.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)

		{
			super.onPostExecute(result);
			try {
				dialog.dismiss();

				// Any key count other than 15, including 0 after a failed fetch, hides the quote
				// and shows the not-found view.
				if (jsonsize != 15) {
					stock_layout.setVisibility(View.GONE);
					records_nofound.setVisibility(View.VISIBLE);
				} else {
					records_nofound.setVisibility(View.GONE);
					stock_layout.setVisibility(View.VISIBLE);
					name_edit.setText(stock_name);
					open_edit.setText("Open : " + stock_open);
					price_edit.setText("$" + stock_price);
					change_edit.setText("Change : " + stock_change);

					// Formats to four decimals and parses back, for example 3.14159 becomes
					// 3.1416; zero and negative values are red with a thumbs-down, positive values
					// get a "+" and a thumbs-up.
					change_per = Double.parseDouble(stock_change_per);
					DecimalFormat df = new DecimalFormat("0.0000");
					String formate = df.format(change_per);
					double finalValue = df.parse(formate).doubleValue();
					if (change_per <= 0) {
						chper_value.setTextColor(Color.RED);
						chper_value.setText(String.valueOf(finalValue));
						up_down.setBackgroundResource(R.drawable.thumbs_down);
					} else {
						chper_value.setText("+" + String.valueOf(finalValue));
						up_down.setBackgroundResource(R.drawable.thumbs_up);

					}
					symbol_edit.setText(stock_symbol);
					value_edit.setText("Value : " + stock_value);
					high_edit.setText("High : " + stock_high);
					low_edit.setText("Low : " + stock_low);
				}

			} catch (Exception e) {

			}

		}
	}

	private class MatchStock extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog, dialog_value;

		@Override
		protected void onPreExecute() {

			dialog_value = new ProgressDialog(Stock.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("Loading Please wait..");
			dialog_value.show();
		}

		JSONArray jarray;
		JSONObject jobj;
		boolean load_failed;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Posts the user id and reads the holdings from response.stock_info, one row per held
			// symbol with its stock_buy_count.
			String url = "http://stockapp.example/stock_app/get_looser_gainer.php?";

			JSONObject json = new JSONObject();

			InputStream instream = null;
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(url);

			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr_id", user_id));
				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse res = httpclient.execute(httppost);
				Log.i("res", "" + res);
				HttpEntity httpEntity = res.getEntity();
				Log.i("httpEntity", "" + httpEntity);
				if (httpEntity != null) {
					instream = httpEntity.getContent();
					String result = Refrence.convertStreamToString(instream);

					try {
						json = new JSONObject(result);

						JSONObject json_first_ = json.getJSONObject("response");
						Log.i("code", "" + json_first_.getString("msg"));

						jarray = json_first_.getJSONArray("stock_info");

						Log.i("JSONARRAYStock", "" + jarray);
						// With an empty array this throws JSONException, which the inner catch
						// handles, so the lists stay empty and load_failed stays false.
						Log.i("JSONARRAYStock", "" + jarray.getString(0));

						Log.i("jsonarrayStock length", "" + jarray.length());

						for (int k = 0; k < jarray.length(); k++) {
							// Each element is read as text and parsed again, so a row works
							// whether it is a nested object or a JSON string.
							jobj = new JSONObject(jarray.getString(k));
							Log.i("jobj", "" + jobj);

							New_Symbol = jobj.getString("Symbol");
							sybol_list.add(New_Symbol);
							Log.i("New_Symbol", "" + New_Symbol);

							Avialable_Stocks = jobj.getString("stock_buy_count");
							stocks_counts = jobj.getString("stock_buy_count");

							Log.i("Avialable_Stocks", "" + Avialable_Stocks);
							Log.i("sybol_list size", "" + sybol_list.size());

							// A repeated symbol overwrites the earlier count here while being
							// added again to the list.
							symshare_map.put(New_Symbol, Avialable_Stocks);

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("HotStockresponse", "" + result);
				}

			} catch (ClientProtocolException e) {
				// Only transport errors set the flag; a malformed reply leaves buy and sell
				// enabled with whatever rows were parsed.
				load_failed = true;
			} catch (IOException e) {
				load_failed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}
			// Both names then refer to the same list.
			symbol_list = sybol_list;
			if (load_failed) {
				// Without the holdings, buy and sell would send wrong share counts.
				buy_btn.setEnabled(false);
				sell_btn.setEnabled(false);
				Toast.makeText(getApplicationContext(),
						"Server Error Occured", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class BuyStock extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog, dialog_value;

		@Override
		protected void onPreExecute() {

			dialog_value = new ProgressDialog(Stock.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("In Progress....");
			dialog_value.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			JSONObject json = new JSONObject();

			InputStream instream = null;
			HttpClient httpclient = new DefaultHttpClient();

			// Sends cout_of_stock, the new total held, rather than the quantity just bought,
			// together with the computed cost.
			HttpPost httppost = new HttpPost(
					"http://stockapp.example/stock_app/add_stockBuy_info.php");

			try {
				Log.i("Stock1", "" + stock_value);
				Log.i("Stock2", "" + stock_change_per);
				Log.i("Stock3", "" + stock_price);
				Log.i("count of stock", "" + cout_of_stock);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr_id", user_id));
				params.add(new BasicNameValuePair("Name", stock_name));
				params.add(new BasicNameValuePair("Symbol", stock_symbol));
				params.add(new BasicNameValuePair("price", stock_price));
				params.add(new BasicNameValuePair("stock_buy_count",
						cout_of_stock));
				params.add(new BasicNameValuePair("volume", stock_value));
				params.add(new BasicNameValuePair("changeYTD", stock_change));
				params.add(new BasicNameValuePair("ChangePercentYTD",
						stock_change_per));
				params.add(new BasicNameValuePair("open", stock_open));
				params.add(new BasicNameValuePair("high", stock_high));
				params.add(new BasicNameValuePair("low", stock_low));
				params.add(new BasicNameValuePair("bought_price",
						String.valueOf(bought_price)));

				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse res = httpclient.execute(httppost);
				Log.i("res", "" + res);
				HttpEntity httpEntity = res.getEntity();
				Log.i("httpEntity", "" + httpEntity);
				if (httpEntity != null) {

					instream = httpEntity.getContent();
					String result = Refrence.convertStreamToString(instream);

					try {
						json = new JSONObject(result);

						JSONObject json_first_ = json.getJSONObject("response");
						BOUGHT_MSG = json_first_.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("Response", "" + result);
				}

				Log.i("Response", "" + res);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}

			Log.i("Stock:BOUGHT_MSG", "" + BOUGHT_MSG);

			// Both a new holding and an updated holding count as a successful purchase.
			if ("Information added Successfully".equals(BOUGHT_MSG)) {
				Toast.makeText(getApplicationContext(),
						"Stock Successfully Bought", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Stock.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if ("Stock buy information updated successfully"
					.equals(BOUGHT_MSG)) {
				Toast.makeText(getApplicationContext(),
						"Stock Successfully Bought", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Stock.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (BOUGHT_MSG == null || BOUGHT_MSG.isEmpty()
					|| BOUGHT_MSG.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Server Error Occured", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class SellStock extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog, dialog_value;

		@Override
		protected void onPreExecute() {

			dialog_value = new ProgressDialog(Stock.this);
			dialog_value.setCancelable(false);
			dialog_value.setMessage("In Progress....");
			dialog_value.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Sends remaining_shares as the new held count for this symbol.
			String url = "http://stockapp.example/stock_app/sell_stock.php?";

			JSONObject json = new JSONObject();

			InputStream instream = null;
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(url);

			try {
				Log.i("Remaining Share", "" + remaining_shares);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("usr_id", user_id));
				params.add(new BasicNameValuePair("Symbol", stock_symbol));
				params.add(new BasicNameValuePair("stock_buy_count", String
						.valueOf(remaining_shares)));

				httppost.setEntity(new UrlEncodedFormEntity(params));
				HttpResponse res = httpclient.execute(httppost);
				Log.i("res", "" + res);
				HttpEntity httpEntity = res.getEntity();
				Log.i("httpEntity", "" + httpEntity);
				if (httpEntity != null) {

					instream = httpEntity.getContent();
					String result = Refrence.convertStreamToString(instream);

					try {
						json = new JSONObject(result);

						JSONObject json_first_ = json.getJSONObject("response");
						SOLD_MSG = json_first_.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.i("Response", "" + result);
				}

				Log.i("Response", "" + res);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (dialog_value.isShowing()) {
				dialog_value.dismiss();
			}

			Log.i("Stock:SOLD_MSG", "" + SOLD_MSG);

			// Only this exact text counts as success; any other non-empty message shows nothing
			// and keeps the activity open.
			if ("Stock sell information updated successfully".equals(SOLD_MSG)) {
				Toast.makeText(getApplicationContext(),
						"Stock Successfully Sold", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Stock.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (SOLD_MSG == null || SOLD_MSG.isEmpty()
					|| SOLD_MSG.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						"Server Error Occured", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
