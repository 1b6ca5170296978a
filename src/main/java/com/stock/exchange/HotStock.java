/*
 * Loads a per-user list of stocks from the server and shows each one with symbol, name, price,
 * open, high, low, change and a coloured percentage change. onCreate reads the stored user id and,
 * when online, starts GetLoserORGainer. That task shows a progress dialog, posts the id as a form
 * field, and parses "stock_info" into maps in _UserStockList. Its onPostExecute then either binds
 * a ListMystockAdapter over that list or shows the no-records view. The adapter renames none of
 * the fields; it reads the local keys the task chose.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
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

public class HotStock extends Activity {
	ListView listView_items;
	ListMystockAdapter _listAdapter;
	ConnectionDetector detect_connection;
	CheckBox _checkGainer,_checkLoser;

	String Select_stock = null;
	ArrayList<HashMap<String, String>> _UserStockList;
	SharedPreferences userid_preference;
	Button go_button;
	private ProgressDialog dialog;
	TextView no_records;
	int _check = 0;
	String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotstock);
		userid_preference = PreferenceManager.getDefaultSharedPreferences(this);
		// Null if no "userid" was saved; it is then sent as the form value.
		user_id = userid_preference.getString("userid", null);
		detect_connection = new ConnectionDetector(this);
		_UserStockList = new ArrayList<HashMap<String, String>>();
		no_records = (TextView) findViewById(R.id.no_records);
		// Hidden until the task reports an empty result.
		no_records.setVisibility(View.GONE);
		go_button = (Button) findViewById(R.id.go_button);
		listView_items = (ListView) findViewById(R.id.listView_items);

		if (detect_connection.isConnectingToInternet()) {
			new GetLoserORGainer().execute();
			_UserStockList.clear();
		}
		else
		{
			// Offline, no request is made and only a toast appears.
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show(); 
		}

	}

	public class GetLoserORGainer extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			// The dialog is kept in an activity field so onPostExecute can dismiss it; errors
			// showing it are only printed.
			try {
				dialog = ProgressDialog.show(HotStock.this, "",
						"Loading...", true);
				 

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url = "http://stockapp.example/stock_app/get_looser_gainer.php?";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				// The user id travels as a URL-encoded POST body field named "usr_id".
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("usr_id", user_id));
				httppost.setEntity(new UrlEncodedFormEntity(params1));
				HttpResponse response = httpclient.execute(httppost);
				Log.i("res", response + "");
				HttpEntity httpEntity = response.getEntity();
				Log.i("httpEntity", httpEntity + "");
				if (httpEntity != null) {
					String result = Refrence.convertStreamToString(httpEntity
							.getContent());
					JSONObject json_first;
					try {
						json_first = new JSONObject(result);
						// All fields sit under the top-level "response" object.
						json_first = json_first.getJSONObject("response");
						Log.i("code",
								""
										+ json_first
												.getString("msg"));
						JSONArray jarray = json_first
								.getJSONArray("stock_info");
						Log.i("JSONARRAY", jarray + "");
						// Reading index 0 throws JSONException when "stock_info" is empty. It is
						// caught below, so the list stays empty and no_records is shown.
						Log.i("JSONARRAY", jarray.getString(0) + "");
						Log.i("jsonarray length", jarray.length() + "");
						for (int i = 0; i < jarray.length(); i++) {

							// Each element is turned back into a JSONObject from its string form
							// before fields are read.
							JSONObject jobj = new JSONObject(
									jarray.getString(i));
							Log.i("jobj", jobj + "");
							HashMap<String, String> _hashMap = new HashMap<String, String>();
							// Server keys map to local keys: "Volume" is stored as "value",
							// "changeYTD" as "change" and "ChangePercentYTD" as "changeper";
							// getView reads the local names.
							_hashMap.put("symbol", jobj.getString("Symbol"));
							_hashMap.put("name", jobj.getString("Name"));
							_hashMap.put("price", jobj.getString("price"));
							_hashMap.put("open", jobj.getString("open"));
							_hashMap.put("value", jobj.getString("Volume"));
							_hashMap.put("change", jobj.getString("changeYTD"));
							_hashMap.put("changeper", jobj.getString("ChangePercentYTD"));
							_hashMap.put("high", jobj.getString("high"));
							_hashMap.put("low", jobj.getString("low"));
							_UserStockList.add(_hashMap);
							}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Log.i("HotStockresponse", result + "");
				}
				Log.i("Response", response + "");
			
			} catch (ClientProtocolException e) {
				
			} catch (IOException e) {
				
			}

			// The result is always null; onPostExecute decides by the list size instead.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			// Dismissed before the list or the empty view is shown.
			if (dialog.isShowing())
				dialog.dismiss();
			if (_UserStockList.size() > 0) {
				no_records.setVisibility(View.GONE);
				listView_items.setVisibility(View.VISIBLE);
				// A new adapter is built over the filled list each time the task completes.
				_listAdapter=new ListMystockAdapter(_UserStockList);
				listView_items.setAdapter(_listAdapter);
			} else {
				listView_items.setVisibility(View.GONE);
				no_records.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds one stock map to each row of the single_listitem layout.
	 */
	public class ListMystockAdapter extends BaseAdapter {
		HashMap<String, String> _hashmap;
		ArrayList<HashMap<String, String>> _arraylist;

		public ListMystockAdapter(ArrayList<HashMap<String, String>> arraylist) {
			this._arraylist = arraylist;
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
			View newview = view;
			final ViewHolder _viewHolder;
			// The row's map is fetched fresh on every call, so a recycled view always shows the
			// current position's data.
			_hashmap = _arraylist.get(arg0);
			if (newview == null) {
				_viewHolder = new ViewHolder();
				LayoutInflater inflate = getLayoutInflater();
				newview = inflate.inflate(R.layout.single_listitem, null);
				_viewHolder._textTicker = (TextView) newview
						.findViewById(R.id.textView_ticker);
				_viewHolder._textPrice = (TextView) newview
						.findViewById(R.id.textView_price);
				_viewHolder._textHigh = (TextView) newview
						.findViewById(R.id.high_text);
				_viewHolder._textLow = (TextView) newview
						.findViewById(R.id.low_text);
				_viewHolder._textEqutyName = (TextView) newview
						.findViewById(R.id.textView_type);
				_viewHolder._textChange = (TextView) newview
						.findViewById(R.id.chg_text);
				_viewHolder._textChangePer = (TextView) newview
						.findViewById(R.id.chgper_text);
				_viewHolder._textOpen = (TextView) newview
						.findViewById(R.id.open_text);
				newview.setTag(_viewHolder);
			} else
				_viewHolder = (ViewHolder) newview.getTag();
			Log.d("high", "high" + _hashmap.get("high"));
			_viewHolder._textTicker.setText(_hashmap.get("symbol"));
			// Price gets a "$" prefix and blue text; the other fields are shown exactly as
			// received.
			_viewHolder._textPrice.setText("$" + _hashmap.get("price"));
			_viewHolder._textPrice.setTextColor(Color.BLUE);
			_viewHolder._textHigh.setText(_hashmap.get("high"));
			_viewHolder._textLow.setText(_hashmap.get("low"));
			_viewHolder._textEqutyName.setText(_hashmap.get("name"));
			_viewHolder._textEqutyName.setTextColor(Color.BLACK);
			_viewHolder._textChange.setText(_hashmap.get("change"));
			
			// The percentage is parsed and rounded to two decimals: "-1.234" gives "-1.23", "2.5"
			// gives "2.50".
			double changer_per_ = Double.parseDouble(_hashmap.get("changeper"));
			DecimalFormat df = new DecimalFormat("0.00");
			String formate = df.format(changer_per_);
			// Negatives keep their own minus sign on red. Zero and positives get a "+" on green,
			// so 0 shows as "+0.00".
			if (changer_per_ < 0) {
				_viewHolder._textChangePer.setText(formate);
				_viewHolder._textChangePer
						.setBackgroundColor(Color.RED);
				_viewHolder._textChangePer
						.setTextColor(Color.WHITE);
			} else {
				_viewHolder._textChangePer.setText("+"
						+ formate);
				_viewHolder._textChangePer
						.setBackgroundColor(Color.GREEN);
				_viewHolder._textChangePer
						.setTextColor(Color.WHITE);
			}
			_viewHolder._textOpen.setText(_hashmap.get("open"));
			_viewHolder._textOpen.setTextColor(Color.RED);
			
			return newview;
		}
	}
	/**
	 * Caches the eight text views of a stock row in its tag, so findViewById runs once per
	 * inflated row.
	 */
	class ViewHolder {
		TextView _textTicker, _textPrice, _textHigh, _textLow, _textEqutyName,
				_textChange, _textChangePer, _textOpen;
	}
}
