/*
 * Lets the user type a search term, fetches matching stock symbols from a remote suggestion
 * service on a background task, and lists them. Tapping a row opens the Stock activity with that
 * row's symbol. The click handler, the adapter and the ListDetail task all share _arrStock_list by
 * reference: the click clears it, the task appends to it on the UI thread, and the adapter renders
 * it. _symbol carries the trimmed query from the click to the task. _lay1 is shown only when the
 * last request returned status 200.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchListStock extends Activity {
	EditText _editSearch;
	Button _btnSearch;
	ConnectionDetector detect_connection;
	ListView _listSearch;
	SearchListstockAdapter _searchListAdapter;
	LinearLayout _lay1;
	/**
	 * _arrStock_list is the same list object the adapter reads, so clearing or filling it and then
	 * calling notifyDataSetChanged is how the ListView changes.
	 */
	ArrayList<HashMap<String, String>> _arrStock_list,_arrSearchList;
	/**
	 * Written by the search click and read by ListDetail.doInBackground to build the request URL.
	 */
	String _symbol = "";
	HashMap<String, String> _hashMap,symbol_hash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liststock);
		detect_connection = new ConnectionDetector(SearchListStock.this);
		_editSearch = (EditText)findViewById(R.id.editText_search);
		_btnSearch = (Button)findViewById(R.id.button_search);
		_listSearch = (ListView)findViewById(R.id.listView_search);
		_lay1 = (LinearLayout)findViewById(R.id.lay);
		_arrStock_list = new ArrayList<HashMap<String,String>>();
		_arrSearchList = new ArrayList<HashMap<String,String>>();
		// The adapter stores this reference rather than copying it.
		_searchListAdapter = new SearchListstockAdapter(_arrStock_list);
		_listSearch.setAdapter(_searchListAdapter);
		// search symbol implimentation
		_btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clearing first means an empty query or a missing connection both leave an empty
				// list instead of stale results.
				_arrStock_list.clear();
				_searchListAdapter.notifyDataSetChanged();
				_symbol = _editSearch.getText().toString().trim();
				// The text is trimmed first, so a query of only spaces takes the else branch and
				// hides the result layout.
				if (!_symbol.equalsIgnoreCase("")) {
					if (detect_connection.isConnectingToInternet()) {
						// A new task is created on each click because an AsyncTask instance can
						// execute only once.
						new ListDetail().execute();
					} else {
						Toast.makeText(getApplicationContext(),
								"No Internet Connection", Toast.LENGTH_SHORT).show();
					}
				} else {
					_lay1.setVisibility(View.GONE);
					_searchListAdapter.notifyDataSetChanged();
				}
			}
		});
	
		// item click fo list stock implimentation
		_listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// pos indexes _arrStock_list directly, which matches the adapter's rows because
				// the adapter holds the same list.
				Log.i("SerachListStock",""+_arrStock_list.get(pos).get("symbol"));
				Intent intent = new Intent(SearchListStock.this,Stock.class);
				// Stock receives the selected ticker under the extra key "symbol".
				intent.putExtra("symbol",_arrStock_list.get(pos).get("symbol"));
				startActivity(intent);
			}
		});
	}
	public class SearchListstockAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> _arraylist;
		HashMap<String, String> _hashmap;

		public SearchListstockAdapter(
				ArrayList<HashMap<String, String>> arraylist) {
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
		public View getView(int pos, View view, ViewGroup arg2) {

			ViewHolder holder;
			// The shared _hashmap field is overwritten on each call and then read only within that
			// call.
			_hashmap = _arraylist.get(pos);
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(
						R.layout.stock_listitem, null);
				holder._textTicker = (TextView) view
						.findViewById(R.id.textView_ticker);
				holder._texttype = (TextView) view
						.findViewById(R.id.textView_type);
				holder._textEqutyName = (TextView) view
						.findViewById(R.id.TextView01);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The keys symbol, type and name must match the ones doInBackground puts into each row
			// map.
			holder._textTicker.setText(_hashmap.get("symbol"));

			holder._texttype.setText(_hashmap.get("type"));
			holder._textEqutyName.setText(_hashmap.get("name"));

			return view;
		}
	}

	/**
	 * getView assigns only _textTicker, _texttype and _textEqutyName.
	 */
	class ViewHolder {
		TextView _textTicker, _texttype, _textEqutyName, _textHigh, _textOpen,
				_textLow, _textChange, _textChangePer;

	}
	// async task for get list detail
			public class ListDetail extends AsyncTask<Void, Void, Boolean> {
				/**
				 * Holds the HTTP status as text and stays "" if the request throws before a
				 * response arrives, which sends onPostExecute to its else branch.
				 */
				String code = "";
				private ProgressDialog dialog;
				/**
				 * Rows are built here on the background thread and moved into the adapter's list
				 * only in onPostExecute, so the list the ListView reads is changed only on the UI
				 * thread.
				 */
				ArrayList<HashMap<String, String>> _rows = new ArrayList<HashMap<String, String>>();

				@Override
				protected void onPreExecute() {
					// The dialog is indeterminate and is dismissed in onPostExecute.
					dialog = ProgressDialog.show(SearchListStock.this, "",
							"Loading...", true);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					JSONObject json = new JSONObject();
					try {
						// The query is URL-encoded, so "bank of" is sent as "bank+of".
						String url = "http://d.yimg.com/autoc.finance.yahoo.com/autoc?query="+URLEncoder.encode(_symbol, "UTF-8")+"&callback=YAHOO.Finance.SymbolSuggest.ssCallback";
						HttpClient httpclient = new DefaultHttpClient();
						HttpGet httpget = new HttpGet(url);
						HttpResponse httpResponse = httpclient.execute(httpget);
						code = String.valueOf(httpResponse.getStatusLine().getStatusCode());
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							InputStream instream = httpEntity.getContent();
							String result = Refrence.convertStreamToString(instream);
							System.out.println(result);
							// strip the JSONP callback wrapper to get plain JSON
							String resultnew = result.replace("YAHOO.Finance.SymbolSuggest.ssCallback", "");
							// Worked example: after the replace the text looks like ({...}).
							// Taking everything after the first "(" gives {...}), and the next
							// line cuts at the last ")" to leave {...}.
							String resultNew1 = resultnew.substring(resultnew.indexOf("(") + 1);
							String resultNew2 = resultNew1.substring(0, resultNew1.lastIndexOf(")"));
							JSONObject json1 = new JSONObject(resultNew2);
							Log.i("JSON", ""+json1);
							// getJSONObject and getJSONArray throw if a key is missing, which ends
							// parsing in the catch below.
							JSONObject resultSet = json1.getJSONObject("ResultSet");
							Log.i("JSON1", ""+resultSet);
							JSONArray results = resultSet.getJSONArray("Result");
							Log.i("JSONARRAY", ""+results);
							// Each suggestion becomes a map with the keys symbol, name and type,
							// which are the keys getView and the item click read. They are
							// collected apart and handed to the adapter's list on the UI thread.
							for (int i = 0; i < results.length(); i++) {
								JSONObject job = results.getJSONObject(i);
								symbol_hash = new HashMap<String, String>();
								symbol_hash.put("symbol", job.getString("symbol"));
								symbol_hash.put("name", job.getString("name"));
								// The row's type is taken from the typeDisp field of each
								// suggestion.
								symbol_hash.put("type", job.getString("typeDisp"));
								_rows.add(symbol_hash);								
							}
						}
					} catch (Exception e) {
						// Network and JSON errors are only printed, and the list gets whatever
						// rows were read before the failure.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					try {
						dialog.dismiss();
						// Rows are appended whatever the status, but the result layout is made
						// visible only on status 200.
						_arrStock_list.addAll(_rows);
						if (code.equalsIgnoreCase("200")) {
							_lay1.setVisibility(View.VISIBLE);
							_searchListAdapter.notifyDataSetChanged();
							
						} else {
							_lay1.setVisibility(View.GONE);
							_searchListAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
}
