/*
 * Shows the user's bought stocks, fetched from a server, in a list, and offers a popup menu that
 * switches the list to a watchlist or logs the user out. onCreate reads the stored user id, shows
 * the shared progress dialog and starts GetStock. GetStock's onPostExecute fills _UserStockList
 * and binds a ListMystockAdapter, or shows the empty-state text when there are no rows. Each load
 * trigger opens the field dialog before starting a task, and that task's onPostExecute dismisses
 * it. onWindowFocusChanged stores the menu button's screen position in p, which showPopup needs.
 * Rows are string maps whose keys, such as "symbol" and "changeper", must match between the
 * parsers and the adapters.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.io.IOException;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStock extends Activity {
	ListView _listmystock;
	SharedPreferences userid_preferences;
	SharedPreferences.Editor editor;
	ListMystockAdapter _listAdapter;
	/**
	 * Backing list of ListMystockAdapter; GetStock.onPostExecute clears and refills it in place on
	 * the UI thread.
	 */
	ArrayList<HashMap<String, String>> _UserStockList;
	ArrayList<HashMap<String, String>> _arrListSymbol;
	/**
	 * Shared row list: GetWatchlist clears and refills it, ListDetail appends to it, and
	 * ListMystockAdapter1 displays it.
	 */
	ArrayList<HashMap<String, String>> _arrListStockSymbol;
	/**
	 * Shared progress dialog, replaced by each load trigger; whichever task finishes dismisses the
	 * instance that is current at that moment.
	 */
	private ProgressDialog dialog;
	ConnectionDetector detect_Connection;
	GetWatchlist.ListMystockAdapter1 _listAdapter1;
	String user_id;
	/**
	 * Cursor state for the ListDetail chain: _totalListSize is the length of _Symbols,
	 * _increementValue is the current index starting at 0, and _symbol is the entry at that index.
	 */
	int _totalListSize = 0;
	int _increementValue = 0;
	String _symbol = "";
	ImageView menu_btn;
	/**
	 * Stays null until the window first gains or loses focus; the menu click ignores taps until
	 * then.
	 */
	Point p;
	TextView no_records;
	ImageView imageView2;

	/**
	 * Tickers that ListDetail requests one at a time, in array order.
	 */
	String[] _Symbols = { "ALL", "ALLE", "ALLY", "ALLT", "ASG",
			"PAA", "USA", "XBIAX", "JMLP", "GOOGL", "ATR", "MSL", "JBL",
			"RCL", "ALG", "CHS", "VNO", "USG", "HR", "HEI", "DST", "ETH",
			"KEG", "DO", "TLM", "BAP", "CKH", "SAP", "CRY", "GIB", "TAC",
			"EGY", "CHK" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystock);
		detect_Connection = new ConnectionDetector(MyStock.this);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.VISIBLE);
		// user_id is null when no "userid" value has been stored, and it is sent as the usr_id
		// form field by every request below.
		userid_preferences = PreferenceManager
				.getDefaultSharedPreferences(MyStock.this);
		editor = userid_preferences.edit();
		user_id = userid_preferences.getString("userid", null);
		menu_btn = (ImageView) findViewById(R.id.menu_btn);
		menu_btn.setVisibility(View.VISIBLE);
		// The refresh image repeats the initial load: it shows the dialog, then starts GetStock or
		// reports that the device is offline.
		imageView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The show call is wrapped so that a failure to create the dialog does not stop
				// the load from being attempted.
				try {
					dialog = ProgressDialog.show(MyStock.this, "", "Loading...",
							true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (detect_Connection.isConnectingToInternet()) {
					new GetStock().execute();
				} else {
					// No task runs on this path, so the dialog must be closed here; otherwise it
					// would stay on screen.
					dialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		// p is set in onWindowFocusChanged; without the null check an early tap would have no
		// anchor for the popup.
		menu_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (p != null)
					showPopup(MyStock.this, p);
			}
		});

		no_records = (TextView) findViewById(R.id.no_records);
		_listmystock = (ListView) findViewById(R.id.listView_mystock);
		_UserStockList = new ArrayList<HashMap<String, String>>();
		_arrListSymbol = new ArrayList<HashMap<String, String>>();
		_arrListStockSymbol = new ArrayList<HashMap<String, String>>();
		// Starts the symbol cursor at index 0, so the first ListDetail request uses _Symbols[0].
		_totalListSize = _Symbols.length;
		_symbol = _Symbols[_increementValue];
		try {
			dialog = ProgressDialog.show(MyStock.this, "", "Loading...", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (detect_Connection.isConnectingToInternet()) {
			new GetStock().execute();
		} else {
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
		// getItem returns the row map, so the tapped row's "symbol" value is passed to Stock; both
		// adapters put that key in their rows, so this works whichever list is showing.
		_listmystock.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(MyStock.this, Stock.class);
				intent.putExtra("symbol", ((HashMap<String, String>) adapter
						.getItemAtPosition(position)).get("symbol"));
				startActivity(intent);
			}
		});
	}

	/**
	 * Caches a row's TextViews in the view's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView _textTicker;
		TextView _textPrice;
		TextView _textGain_loss;
		TextView _textValue;
		TextView _textEqutyName;
		TextView _textChange;
		TextView _textChangePer;
		TextView _textCount;
	}

	/**
	 * Keeps a reference to the list it is given, so a change to that list followed by
	 * notifyDataSetChanged appears without building a new adapter.
	 */
	public class ListMystockAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> _arraylist;
		HashMap<String, String> _hashmap;

		public ListMystockAdapter(ArrayList<HashMap<String, String>> list) {
			super();
			_arraylist = list;
		}

		@Override
		public int getCount() {
			return _arraylist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return _arraylist.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses a convert view when one is given, creating and tagging a ViewHolder only for a
		 * new view; _hashmap is overwritten on every call.
		 */
		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			_hashmap = _arraylist.get(arg0);
			ViewHolder _holder;
			if (view == null) {
				_holder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.buy_listitem, null);
				_holder._textTicker = (TextView) view
						.findViewById(R.id.textView_ticker);
				_holder._textPrice = (TextView) view
						.findViewById(R.id.textView_price);
				_holder._textGain_loss = (TextView) view
						.findViewById(R.id.textView_gainloss);
				_holder._textValue = (TextView) view
						.findViewById(R.id.textView_value_);
				_holder._textEqutyName = (TextView) view
						.findViewById(R.id.textView_type);
				_holder._textChange = (TextView) view
						.findViewById(R.id.textView_change_);
				_holder._textChangePer = (TextView) view
						.findViewById(R.id.textView_changepercent);
				_holder._textCount = (TextView) view
						.findViewById(R.id.textView_num_count);
				view.setTag(_holder);
			} else {
				_holder = (ViewHolder) view.getTag();
			}
			
			Log.d("high", "high"+_hashmap.get("high"));
			_holder._textTicker.setText(_hashmap.get("symbol"));
			_holder._textPrice.setText("$" + _hashmap.get("price"));
			_holder._textPrice.setTextColor(Color.BLUE);
			// The gain/loss column is set to a fixed "0" in this adapter.
			_holder._textGain_loss.setText("0");
			// bought_price must be a numeric string: a missing key or text that is not a number
			// makes parseDouble throw while the row is drawn. For example, "12.5" is formatted as
			// "$12.50".
			double value = Double.parseDouble(_hashmap.get("bought_price"));
			DecimalFormat df1 = new DecimalFormat("0.00");
			String formate1 = df1.format(value);
			_holder._textValue.setText("$" + formate1);
			_holder._textValue.setTextColor(Color.RED);
			_holder._textEqutyName.setText(_hashmap.get("name"));
			_holder._textEqutyName.setTextColor(Color.GRAY);
			_holder._textChange.setText(_hashmap.get("change"));
			double ch_per = Double.parseDouble(_hashmap.get("changeper"));
			DecimalFormat df = new DecimalFormat("0.00");
			String formate = df.format(ch_per);
			// Zero takes the else branch, so 0 shows "+0.00" on green, while -1.234 shows "-1.23"
			// on red.
			if (ch_per < 0) {
				_holder._textChangePer.setText(formate);
				_holder._textChangePer.setBackgroundColor(Color.RED);
				_holder._textChangePer.setTextColor(Color.WHITE);
			} else {
				_holder._textChangePer.setText("+" + formate);
				_holder._textChangePer.setBackgroundColor(Color.GREEN);
				_holder._textChangePer.setTextColor(Color.WHITE);
			}

			_holder._textCount.setText(_hashmap.get("stock_count"));
			return view;
		}
	}

	/**
	 * Parses rows into its own _stockList off the UI thread; onPostExecute copies them into
	 * _UserStockList, so the bound list changes only on the UI thread.
	 */
	public class GetStock extends AsyncTask<Void, Void, Boolean> {
		ArrayList<HashMap<String, String>> _stockList = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String url = "http://stockapp.example/stock_app/get_looser_gainer.php?";
			JSONObject object = new JSONObject();
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The only request parameter is the user id, sent as a URL-encoded form body.
				nameValuePairs.add(new BasicNameValuePair("usr_id", user_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				Log.i("res", "" + response);
				HttpEntity httpEntity = response.getEntity();
				Log.i("httpEntity", "" + httpEntity);
				if (httpEntity != null) {
					String result = Refrence.convertStreamToString(httpEntity
							.getContent());
					try {
						// Expects {"response":{"msg":...,"stock_info":[...]}}; a missing key
						// throws JSONException, which the catch below handles.
						JSONObject json_first = new JSONObject(result);
						JSONObject json_first_ = json_first
								.getJSONObject("response");
						Log.i("code", "" + json_first_.getString("msg"));

						JSONArray jarray = json_first_
								.getJSONArray("stock_info");
						Log.i("JSONARRAY", "" + jarray);
						// getString(0) throws on an empty array, so an empty stock_info leaves
						// _stockList empty, and the screen then shows the no-records text.
						Log.i("JSONARRAY", "" + jarray.getString(0));
						Log.i("jsonarray length", "" + jarray.length());

						for (int i = 0; i < jarray.length(); i++) {
							// Each element is re-parsed from its string form; getString on an
							// absent field throws, which ends the loop and keeps the rows parsed
							// before it.
							JSONObject jobj = new JSONObject(jarray.getString(i));
							Log.i("jobj", "" + jobj);
							
							HashMap<String, String> _hashMap = new HashMap<String, String>();
							_hashMap.put("symbol", "" + jobj.getString("Symbol"));
							_hashMap.put("name", "" + jobj.getString("Name"));
							_hashMap.put("price", "" + jobj.getString("price"));
							// The "value" key holds the Volume field.
							_hashMap.put("value", "" + jobj.getString("Volume"));
							_hashMap.put("change",
									"" + jobj.getString("changeYTD"));
							_hashMap.put("changeper", ""
									+ jobj.getString("ChangePercentYTD"));
							_hashMap.put("stock_count",
									"" + jobj.getString("stock_buy_count"));
							_hashMap.put("bought_price",
									"" + jobj.getString("bought_price"));
							_stockList.add(_hashMap);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("HotStockresponse", "" + result);
				}
				Log.i("Response", "" + response);

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// The result is always null; onPostExecute ignores it and reads _stockList instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean data) {
			super.onPostExecute(data);
			// The dialog may already be closed, for example after a failed show or an offline
			// dismiss.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			_UserStockList.clear();
			_UserStockList.addAll(_stockList);
			// An empty result hides the list and shows no_records; otherwise a new adapter is
			// bound over the refreshed list.
			if(_UserStockList.size()>0){
				no_records.setVisibility(View.GONE);
				_listmystock.setVisibility(View.VISIBLE);
				_listAdapter = new ListMystockAdapter(_UserStockList);
				_listmystock.setAdapter(_listAdapter);
			}else{
				_listmystock.setVisibility(View.GONE);
				no_records.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requests one quote per symbol as a chain: each onPostExecute starts the next task, so
	 * requests run one after another and _symbol is not advanced while a request is in flight.
	 */
	public class ListDetail extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONObject object = new JSONObject();
			try {
				// The current _symbol is inserted into the query string as is, without URL
				// encoding.
				String url = "http://dev.markitondemand.com/Api/v2/Quote/jsonp?symbol="
						+ _symbol + "&callback=myFunction";
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("usr_id", user_id));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {

					String result = Refrence.convertStreamToString(httpEntity
							.getContent());
					System.out.println(result);

					// Strip the JSONP callback wrapper to get plain JSON
					String resultnew = result.replace("myFunction", "");
					// For example, "myFunction({\"Symbol\":\"X\"})" becomes "({\"Symbol\":\"X\"})"
					// after the replace, then "{\"Symbol\":\"X\"})" after the first "(", then
					// "{\"Symbol\":\"X\"}" before the last ")".
					String resultNew1 = resultnew.substring(resultnew.indexOf("(") + 1);
					String resultNew2 = resultNew1.substring(0, resultNew1.lastIndexOf(")"));

					JSONObject json = new JSONObject(resultNew2);

					HashMap<String, String> _hashMap = new HashMap<String, String>();
					// Any of these fields missing throws, and the outer catch skips this symbol
					// without adding a row.
					_hashMap.put("symbol", "" + json.getString("Symbol"));
					_hashMap.put("name", "" + json.getString("Name"));
					_hashMap.put("price", "" + json.getString("price"));
					_hashMap.put("value", "" + json.getString("Volume"));
					_hashMap.put("change", "" + json.getString("ChangeYTD"));
					_hashMap.put("changeper",
							"" + json.getString("ChangePercentYTD"));
					_hashMap.put("stock_count",
							"" + json.getString("stock_buy_count"));
					_hashMap.put("bought_price",
							"" + json.getString("bought_price"));
					_arrListStockSymbol.add(_hashMap);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean data) {
			super.onPostExecute(data);

			try {
				// Fetch the next symbol until all have been loaded
				_increementValue++;
				if (_totalListSize > _increementValue) {
					_symbol = _Symbols[_increementValue];
					new ListDetail().execute();
				} else {
					dialog.dismiss();
					_listAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the watchlist into _arrListStockSymbol and replaces the list's adapter with
	 * ListMystockAdapter1, whose rows carry open, low and high values.
	 */
	public class GetWatchlist extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject object = new JSONObject();
			// Clears the shared list first, so rows from an earlier load or from ListDetail do not
			// remain.
			_arrListStockSymbol.clear();
			try {
				String url = "http://stockapp.example/stock_app/get_stock_info.php";
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("usr_id", user_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {

					String result = Refrence.convertStreamToString(httpEntity
							.getContent());
					System.out.println(result);
					// This first parse only feeds the log; the data below is read from json_first.
					JSONObject json = new JSONObject(result);
					Log.i("json", "" + json);

					JSONObject json_first = new JSONObject(result);
					JSONObject json_first_ = json_first
							.getJSONObject("response");
					Log.i("code", "" + json_first_.getString("msg"));

					JSONArray jarray = json_first_.getJSONArray("stock_info");
					Log.i("JSONARRAY", "" + jarray);
					Log.i("JSONARRAY", "" + jarray.getString(0));
					Log.i("jsonarray length", "" + jarray.length());
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobj = new JSONObject(jarray.getString(i));
						Log.i("jobj", "" + jobj);
						Log.i("symbol", "" + jobj.getString("Symbol"));
						Log.i("name", "" + jobj.getString("Name"));
						Log.i("lastprice", "" + jobj.getString("LastPrice"));
						Log.i("open", "" + jobj.getString("Open"));
						Log.i("volume", "" + jobj.getString("Volume"));
						Log.i("change", "" + jobj.getString("changeYTD"));
						Log.i("change%",
								"" + jobj.getString("ChangePercentYTD"));
						Log.i("low", "" + jobj.getString("Low"));
						Log.i("high", "" + jobj.getString("High"));

						HashMap<String, String> _hashMap = new HashMap<String, String>();
						_hashMap.put("symbol", "" + jobj.getString("Symbol"));
						_hashMap.put("name", "" + jobj.getString("Name"));
						// Watchlist rows take the price from LastPrice, while GetStock reads the
						// "price" field.
						_hashMap.put("price", "" + jobj.getString("LastPrice"));
						_hashMap.put("open", "" + jobj.getString("Open"));
						_hashMap.put("value", "" + jobj.getString("Volume"));
						_hashMap.put("change", "" + jobj.getString("changeYTD"));
						_hashMap.put("changeper",
								"" + jobj.getString("ChangePercentYTD"));
						_hashMap.put("low", "" + jobj.getString("Low"));
						_hashMap.put("high", "" + jobj.getString("High"));
						_arrListStockSymbol.add(_hashMap);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean data) {
			super.onPostExecute(data);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new adapter is bound on every run, replacing whichever adapter the list held
			// before.
			_listAdapter1 = new ListMystockAdapter1(_arrListStockSymbol);
			_listmystock.setAdapter(_listAdapter1);
		}

		/**
		 * Its ViewHolder is GetWatchlist.ViewHolder, which hides the outer MyStock.ViewHolder
		 * inside this task.
		 */
		public class ListMystockAdapter1 extends BaseAdapter {
			ArrayList<HashMap<String, String>> _arraylist;
			HashMap<String, String> _hashmap;

			public ListMystockAdapter1(
					ArrayList<HashMap<String, String>> _arrListStockSymbol) {
				_arraylist = _arrListStockSymbol;
			}

			@Override
			public int getCount() {
				return _arraylist.size();
			}

			@Override
			public Object getItem(int arg0) {
				return _arraylist.get(arg0);
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public View getView(int arg0, View view, ViewGroup arg2) {
				// Recycles views in the same way as ListMystockAdapter, but inflates
				// single_listitem and fills the open, low and high fields.
				_hashmap = _arraylist.get(arg0);
				ViewHolder _holder;
				if (view == null) {
					_holder = new ViewHolder();
					view = getLayoutInflater().inflate(R.layout.single_listitem,
							null);
					_holder._textTicker = (TextView) view
							.findViewById(R.id.textView_ticker);
					_holder._textPrice = (TextView) view
							.findViewById(R.id.textView_price);
					_holder._textlow = (TextView) view
							.findViewById(R.id.low_text);
					_holder._textopen = (TextView) view
							.findViewById(R.id.open_text);
					_holder._textEqutyName = (TextView) view
							.findViewById(R.id.textView_type);
					_holder._textChange = (TextView) view
							.findViewById(R.id.chg_text);
					_holder._textChangePer = (TextView) view
							.findViewById(R.id.chgper_text);
					_holder._texthigh = (TextView) view
							.findViewById(R.id.high_text);

					view.setTag(_holder);
				} else {
					_holder = (ViewHolder) view.getTag();
				}
				Log.d("high", "high"+_hashmap.get("high"));
				_holder._textTicker.setText(_hashmap.get("symbol"));
				_holder._textPrice.setText("$"+_hashmap.get("price"));
				_holder._textPrice.setTextColor(Color.BLUE);
				_holder._textlow.setText(_hashmap.get("low"));
				_holder._textopen.setText(_hashmap.get("open"));
				_holder._textopen.setTextColor(Color.RED);
				_holder._textEqutyName.setText(_hashmap.get("name"));
				_holder._textEqutyName.setTextColor(Color.GRAY);
				_holder._textChange.setText(_hashmap.get("change"));
				// changeper must parse as a double. Its sign picks the same red or green style as
				// in ListMystockAdapter, for example 2.5 shows "+2.50".
				double ch_per = Double.parseDouble(_hashmap.get("changeper"));
				DecimalFormat df = new DecimalFormat("0.00");
				String formate = df.format(ch_per);
				if (ch_per < 0) {
					_holder._textChangePer.setText(formate);
					_holder._textChangePer.setBackgroundColor(Color.RED);
					_holder._textChangePer.setTextColor(Color.WHITE);
				} else {
					_holder._textChangePer.setText("+" + formate);
					_holder._textChangePer.setBackgroundColor(Color.GREEN);
					_holder._textChangePer.setTextColor(Color.WHITE);
				}
				
				_holder._texthigh.setText(_hashmap.get("high"));
				return view;
			}
		}

		/**
		 * Holder for watchlist rows; it shadows the outer ViewHolder so that getView above
		 * resolves to this type.
		 */
		class ViewHolder {
			TextView _textTicker;
			TextView _textPrice;
			TextView _textlow;
			TextView _textopen;
			TextView _textEqutyName;
			TextView _textChange;
			TextView _textChangePer;
			TextView _texthigh;
		}

	}

	/**
	 * Records the menu button's screen position on every focus change, so p follows the current
	 * layout before any popup is shown.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		int[] location = new int[2];
		ImageView button = (ImageView) findViewById(R.id.menu_btn);

		// Get the x, y location and store it in the location[] array
		// location[0] = x, location[1] = y.
		button.getLocationOnScreen(location);
		p = new Point();
		// Initialize the Point with x, and y positions
		p.x = location[0];
		p.y = location[1];

	}

	/**
	 * Inflates popup_layout, sizes it by the screen diagonal and shows it offset from the point p,
	 * then wires its logout and watchlist entries.
	 */
	private void showPopup(final Activity context, Point p) {

		int popupHeight = 0;
		int popupWidth = 0;

		// Inflate the popup_layout.xml
		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;
		int OFFSET_X=0;
		int OFFSET_Y=0;
		// Popup size and offset depend on the screen diagonal in inches
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Divides pixels by dots per inch to get each side in inches. For example, 1080×1920 at
		// 480 dpi gives 2.25 and 4.0, and the square root of 5.0625 + 16 is about 4.59 inches.
		double x_ = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y_ = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x_ + y_);
		Log.i("screenInches", ""+screenInches);
		// The four ranges do not overlap, so exactly one branch sets the size and the offset. The
		// values are raw pixels, so a 4.59-inch screen gets a 350×350 popup offset by 60.
		if (screenInches<4.0) {
			popupHeight = 115;
			popupWidth = 115;
			OFFSET_X=30;
			OFFSET_Y=30;
		}
		if (screenInches>=4.0 && screenInches<6.0) {
			popupHeight = 350;
			popupWidth = 350;
			OFFSET_X=60;
			OFFSET_Y=60;
		}
		if (screenInches>=6.0 && screenInches<8.0) {
			popupHeight = 270;
			popupWidth = 270;
			OFFSET_X=55;
			OFFSET_Y=55;
		}
		if (screenInches>=8.0) {
			popupHeight = 190;
			popupWidth = 190;
			OFFSET_X=55;
			OFFSET_Y=55;
		}

		// Creating the PopupWindow
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		popup.setWidth(popupWidth);
		popup.setHeight(popupHeight);
		popup.setFocusable(true);

		// A non-null background drawable lets the focusable popup be dismissed by an outside touch
		// or by back on older platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());

		// Displaying the popup at the button's position, plus offsets.
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y
				+ OFFSET_Y);

		TextView _logout = (TextView) layout.findViewById(R.id.logout_btn);

		_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// This local Dialog hides the dialog field inside the listener, so the progress
				// dialog is not affected.
				final Dialog dialog = new Dialog(MyStock.this);
				dialog.setContentView(R.layout.logout_dialog);
				dialog.setTitle("Please Confirm");

				final EditText text = (EditText) dialog
						.findViewById(R.id.stock_quantity);
				final Button logout = (Button) dialog.findViewById(R.id.logbtn);
				TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
				dialog.show();
				logout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Clears the login flag and commits it before opening Login; finish then
						// removes this screen so back does not return to it.
						SharedPreferences.Editor editor1 = userid_preferences.edit();
						editor1.putBoolean("login_success", false);
						editor1.commit();
						Intent intent = new Intent(MyStock.this, Login.class);
						startActivity(intent);
						dialog.dismiss();
						popup.dismiss();
						finish();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
			}
		});

		TextView watch_list = (TextView) layout
				.findViewById(R.id.watchlist_btn);
		// Hides the menu and refresh buttons before loading. After the switch, neither the popup
		// nor GetStock can be reopened from this screen.
		watch_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popup.dismiss();
				menu_btn.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);
				try {
					dialog = ProgressDialog.show(MyStock.this, "", "Loading...",
							true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// As with the other triggers, the offline path must dismiss the dialog itself,
				// because no task will do it.
				if (detect_Connection.isConnectingToInternet()) {
					new GetWatchlist().execute();
				} else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"No Internet Connection", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
