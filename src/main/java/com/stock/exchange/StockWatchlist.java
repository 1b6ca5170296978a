/*
 * Shows the user's stock watchlist. onCreate reads the stored "userid", shows a progress dialog
 * and, when a connection is reported, starts GetWatchlist. The task posts the id, turns each entry
 * of the JSON "response.stock_info" array into a string map and adds it to the shared
 * _arrListStockSymbol. Back on the UI thread it closes the dialog and binds a ListMystockAdapter
 * over that same list. The adapter fills recycled rows and colors each year-to-date percent change
 * by its sign. Without a connection only a toast is shown and no adapter is set.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class StockWatchlist extends Activity{
	ListView listView_mywatchlist;
	/**
	 * Filled by GetWatchlist off the UI thread and read by the adapter only after onPostExecute;
	 * each map uses the keys symbol, name, price, open, value, change, changeper, low and high.
	 */
	ArrayList<HashMap<String, String>> _arrListStockSymbol;
	GetWatchlist.ListMystockAdapter _listAdapter;
	/**
	 * Shown in onCreate and closed either right away when offline or in onPostExecute.
	 */
	private ProgressDialog dialog;
	ConnectionDetector detect_connection;
	String user_id;
	SharedPreferences userid_preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_watchlist);
		
		detect_connection = new ConnectionDetector(this);
		userid_preferences=PreferenceManager.getDefaultSharedPreferences(StockWatchlist.this);
		// Null when no id has been stored; the value is sent as the usr_id form field.
		user_id=userid_preferences.getString("userid", null);
		
		listView_mywatchlist =(ListView) findViewById(R.id.listView_mywatchlist);
		_arrListStockSymbol = new ArrayList<HashMap<String, String>>();
		
		try {
		dialog=ProgressDialog.show(StockWatchlist.this, "", "Loading...", true);
		}catch(Exception e){
			e.printStackTrace();
		}
		// When offline the task never runs, so nothing else would close the dialog opened above.
		if(detect_connection.isConnectingToInternet()){
			new GetWatchlist().execute();
		}
		else{
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * doInBackground returns null on every path, so onPostExecute ignores its argument and works
	 * from the list that doInBackground filled.
	 */
	public class GetWatchlist extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject jsonobject_=new JSONObject();
			try{
				String url="http://stockapp.example/stock_app/get_stock_info.php";
				HttpClient httpclient=new DefaultHttpClient();
				HttpPost httppost=new HttpPost(url);
				
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				// The user id is the only form field in the POST body.
				params1.add(new BasicNameValuePair("usr_id", user_id));
			
				httppost.setEntity(new UrlEncodedFormEntity(params1));
				HttpResponse response=httpclient.execute(httppost);
				
				HttpEntity entity=response.getEntity();
				// With no entity nothing is parsed, the list stays empty and the method falls
				// through to the final return.
				if(entity !=null){
					String result=Refrence.convertStreamToString(entity.getContent());
					
					System.out.println(result);
					JSONObject json = new JSONObject(result);
					Log.i("json", ""+json);
					JSONObject json_first = new JSONObject(result);
					// Stock data sits under the nested "response" object, next to a "msg" value
					// that is only logged.
					JSONObject json_first_ = json_first.getJSONObject("response");
					Log.i("code", "" + json_first_.getString("msg"));
					
					JSONArray jarray=json_first_.getJSONArray("stock_info");
					Log.i("JSONARRAY", "" + jarray);
					// On an empty stock_info array this call throws, and the catch below leaves
					// the list empty.
					Log.i("JSONARRAY", "" + jarray.getString(0));
					Log.i("jsonarray length", "" + jarray.length());
					for(int i=0;i < jarray.length(); i++){
						// Each element is parsed again from its string form. Keys are renamed on
						// the way: Volume is stored as "value", changeYTD as "change" and
						// ChangePercentYTD as "changeper".
						JSONObject jobj = new JSONObject(jarray.getString(i));
						Log.i("jobj", "" + jobj);
				HashMap<String, String> _hashMap = new HashMap<String, String>();
				_hashMap.put("symbol", jobj.getString("Symbol"));
				_hashMap.put("name", jobj.getString("Name"));
				_hashMap.put("price", jobj.getString("LastPrice"));
				_hashMap.put("open", jobj.getString("Open"));
				_hashMap.put("value", jobj.getString("Volume"));
				_hashMap.put("change", jobj.getString("changeYTD"));
				_hashMap.put("changeper", jobj.getString("ChangePercentYTD"));
				_hashMap.put("low", jobj.getString("Low"));
				_hashMap.put("high", jobj.getString("High"));
				_arrListStockSymbol.add(_hashMap);
					}
				return null;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The adapter keeps a reference to the activity's list, not a copy, and is bound even
			// when the list is empty.
			_listAdapter = new ListMystockAdapter(_arrListStockSymbol);
			listView_mywatchlist.setAdapter(_listAdapter);
		}

		public class ListMystockAdapter extends BaseAdapter {
			ArrayList<HashMap<String, String>> _arraylist;

			public ListMystockAdapter(ArrayList<HashMap<String, String>> arraylist) {
				_arraylist = arraylist;
			}

			@Override
			public int getCount() {
				return _arraylist.size();
			}

			@Override
			public Object getItem(int position) {
				return _arraylist.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the row id.
				return position;
			}

			/**
			 * Holds the map of the row being bound and is overwritten on every getView call.
			 */
			HashMap<String, String> _hashmap;
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				_hashmap = _arraylist.get(position);
				// A row is inflated only when no recycled view is passed in; its holder is kept in
				// the tag so later binds skip findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.single_listitem, null);
					holder._textTicker = (TextView) convertView.findViewById(R.id.textView_ticker);
					holder._textPrice = (TextView) convertView.findViewById(R.id.textView_price);
					holder._textlow =(TextView)convertView.findViewById(R.id.low_text);
					holder._textopen = (TextView)convertView.findViewById(R.id.open_text);
					holder._textEqutyName=(TextView) convertView.findViewById(R.id.textView_type);
					holder._textChange = (TextView) convertView.findViewById(R.id.chg_text);
					holder._textChangePer = (TextView) convertView.findViewById(R.id.chgper_text);
					holder._texthigh = (TextView)convertView.findViewById(R.id.high_text);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				Log.d("high","high"+_hashmap.get("high"));
				holder._textTicker.setText(_hashmap.get("symbol"));
				holder._textPrice.setText("$"+_hashmap.get("price"));
				holder._textPrice.setTextColor(Color.BLUE);
				holder._textlow.setText(_hashmap.get("low"));
				holder._textopen.setText(_hashmap.get("open"));
				holder._textopen.setTextColor(Color.RED);
				holder._textEqutyName.setText(_hashmap.get("name"));
				holder._textEqutyName.setTextColor(Color.GRAY);
				holder._textChange.setText(_hashmap.get("change"));
				// changeper must hold a numeric string. For example "-1.234" shows as "-1.23" on
				// red and "0.5" as "+0.50" on green.
				double ch_per = Double.parseDouble(_hashmap.get("changeper"));
				DecimalFormat df = new DecimalFormat("0.00");
				String formate= df.format(ch_per);
				// Zero counts as non-negative and shows as "+0.00" on green.
				if (ch_per < 0) {
					holder._textChangePer.setText(formate);
					holder._textChangePer.setBackgroundColor(Color.RED);
					holder._textChangePer.setTextColor(Color.WHITE);
					
				} else {
					holder._textChangePer.setText("+" + formate);
					holder._textChangePer.setBackgroundColor(Color.GREEN);
					holder._textChangePer.setTextColor(Color.WHITE);
				}
				holder._texthigh.setText(_hashmap.get("high"));
				return convertView;
			}
		}

		/**
		 * Caches the text views of one single_listitem row.
		 */
		class ViewHolder {
			TextView _textTicker, _textPrice, _textEqutyName,_textlow,_textopen,_textChange;
			TextView _textChangePer,_texthigh;
		}
		
	}
}
