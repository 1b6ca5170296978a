/*
 * Shows a shared chat feed loaded from the server and lets the user post to it. init reads the
 * stored user id, wires the views to one ChatAdapter over _listArray, and starts GetAllCustomers,
 * which parses every message into its own list and swaps it into _listArray on the UI thread.
 * SendChat sends the typed text with the user id and, on code "200", appends the entry the server
 * echoes back. _listArray is the only list the adapter reads, so each change to it is followed by
 * notifyDataSetChanged. The send button stays disabled from the moment a send starts until
 * SendChat finishes.
 */
package com.stock.exchange;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.stock.exchange.util.ConnectionDetector;
import com.stock.exchange.util.Refrence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatRanking extends Activity {
	LinearLayout _send, _refresh;
	/**
	 * Same list object the adapter holds; only the UI-thread callbacks below clear, replace or
	 * append to it.
	 */
	ArrayList<HashMap<String, String>> _listArray;
	ListView _listSold;
	EditText _chatText;
	ChatAdapter chatAdapter;
	ConnectionDetector detectConnection;
	SharedPreferences userid_preference;
	String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		init();
	}

	private void init() {
		detectConnection = new ConnectionDetector(ChatRanking.this);
		userid_preference = PreferenceManager
				.getDefaultSharedPreferences(ChatRanking.this);
		// Null when no "userid" was saved; getView then matches no row, and SendChat's URL gets
		// the text "null", since Java turns a null reference into "null" when concatenating.
		user_id = userid_preference.getString("userid", null);

		_listSold = (ListView) findViewById(R.id.messagesContainer);
		_chatText = (EditText) findViewById(R.id.edittext_soldchat);
		_send = (LinearLayout) findViewById(R.id.send_sold);
		_refresh = (LinearLayout) findViewById(R.id.refresh_chat);
		_listArray = new ArrayList<HashMap<String, String>>();

		chatAdapter = new ChatAdapter(_listArray);
		_listSold.setAdapter(chatAdapter);

		if (_listArray.size() > 0) {
			_listArray.clear();
		}
		// Without a connection the list stays empty and only a toast is shown.
		if (detectConnection.isConnectingToInternet()) {
			new GetAllCustomers().execute();
		} else {
			Toast.makeText(getApplicationContext(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
		// Refresh empties the visible list at once, then reloads it; the notify is needed because
		// the adapter shares _listArray.
		_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_listArray.size() > 0) {
					_listArray.clear();
					chatAdapter.notifyDataSetChanged();
				}
				if (detectConnection.isConnectingToInternet()) {
					new GetAllCustomers().execute();
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Triggers on an Enter key-down or the IME Done action; returning false leaves the
		// editor's default handling in place.
		_chatText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& event.getAction() == KeyEvent.ACTION_DOWN)
						|| (actionId == EditorInfo.IME_ACTION_DONE)) {
					// Whitespace-only text is not sent; disabling _send blocks a second tap until
					// SendChat's onPostExecute enables it again.
					if (!_chatText.getText().toString().trim().equals("")) {
						_send.setEnabled(false);
						new SendChat().execute();
					}
				}
				return false;
			}
		});

		_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!_chatText.getText().toString().trim().equals("")) {
					_send.setEnabled(false);
					new SendChat().execute();
				}

			}
		});
	}

	/**
	 * Child views of one row, looked up once at inflation and kept in the row's tag for recycled
	 * rows.
	 */
	class ViewHolder {
		TextView _chat;
		LinearLayout _linear;
		TextView _date;
		TextView _username;
		LinearLayout content;
	}

	/**
	 * Renders chat rows, placing the user's own messages on the right and everyone else's on the
	 * left.
	 */
	public class ChatAdapter extends BaseAdapter {
		HashMap<String, String> _hashmap;
		ArrayList<HashMap<String, String>> _arraylist;

		/**
		 * Keeps a reference to the list passed in, not a copy, so updates to _listArray appear
		 * after notifyDataSetChanged.
		 */
		public ChatAdapter(ArrayList<HashMap<String, String>> _listArray2) {
			this._arraylist = _listArray2;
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
			// Row ids are just positions; no stable ids are offered.
			return arg0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup arg2) {
			View newview = convertView;
			final ViewHolder Holder;
			_hashmap = _arraylist.get(pos);
			// A new row is inflated only when the ListView has no recycled view to reuse.
			if (newview == null) {
				Holder = new ViewHolder();
				LayoutInflater inflate = getLayoutInflater();
				newview = inflate.inflate(R.layout.listitem, null);

				Holder._linear = (LinearLayout) newview
						.findViewById(R.id.contentWithBackground);

				Holder._chat = (TextView) newview.findViewById(R.id.txtMessage);
				Holder.content = (LinearLayout) newview
						.findViewById(R.id.content);
				Holder._date = (TextView) newview.findViewById(R.id.txtInfo);
				Holder._username = (TextView) newview.findViewById(R.id.txtname);
				newview.setTag(Holder);
			} else {
				Holder = (ViewHolder) newview.getTag();
			}
			// A row is the user's own when its "usr_id" equals the stored id. Recycled rows may
			// have been laid out for the other side, so each branch resets the background, every
			// gravity and both parent-alignment rules, clearing the opposite rule with
			// addRule(rule, 0).
			if (_arraylist.get(pos).get("usr_id").equals(user_id)) {
				Holder._linear
						.setBackgroundResource(R.drawable.incoming_message_bg);

				LayoutParams layoutParams = (LayoutParams) Holder._linear
						.getLayoutParams();
				layoutParams.gravity = Gravity.RIGHT;
				Holder._linear.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Holder.content
						.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				Holder.content.setLayoutParams(lp);

				LayoutParams layoutParams1 = (LayoutParams) Holder._chat
						.getLayoutParams();
				layoutParams1.gravity = Gravity.RIGHT;
				Holder._chat.setLayoutParams(layoutParams1);

				LayoutParams layoutParams2 = (LayoutParams) Holder._date
						.getLayoutParams();
				layoutParams2.gravity = Gravity.RIGHT;
				Holder._date.setLayoutParams(layoutParams2);

				LayoutParams layoutParams3 = (LayoutParams) Holder._username
						.getLayoutParams();
				layoutParams3.gravity = Gravity.RIGHT;
				Holder._username.setLayoutParams(layoutParams3);

			} else {
				Holder._linear
						.setBackgroundResource(R.drawable.outgoing_message_bg);

				LayoutParams layoutParams = (LayoutParams) Holder._linear
						.getLayoutParams();
				layoutParams.gravity = Gravity.LEFT;
				Holder._linear.setLayoutParams(layoutParams);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Holder.content
						.getLayoutParams();

				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				Holder.content.setLayoutParams(lp);

				LayoutParams layoutParams1 = (LayoutParams) Holder._chat
						.getLayoutParams();
				layoutParams1.gravity = Gravity.LEFT;
				Holder._chat.setLayoutParams(layoutParams1);

				LayoutParams layoutParams2 = (LayoutParams) Holder._date
						.getLayoutParams();
				layoutParams2.gravity = Gravity.LEFT;
				Holder._date.setLayoutParams(layoutParams2);

				LayoutParams layoutParams3 = (LayoutParams) Holder._username
						.getLayoutParams();
				layoutParams3.gravity = Gravity.LEFT;
				Holder._username.setLayoutParams(layoutParams3);
			}
			// A trailing space separates the name from the text beside it.
			Holder._username.setText(_arraylist.get(pos).get("username") + " ");
			Holder._date.setText(_arraylist.get(pos).get("msg_date"));
			Holder._chat.setText(_arraylist.get(pos).get("message"));
			return newview;
		}
	}



	/**
	 * Loads the whole message list. Rows are built in the private _chatList off the UI thread and
	 * copied into _listArray only in onPostExecute.
	 */
	private class GetAllCustomers extends
			AsyncTask<Void, Void, Boolean> {
		JSONObject json, json2, json3;
		/**
		 * Stays "error" unless the response is parsed far enough to read its "code".
		 */
		String success = "error";
		String url = "";
		JSONArray _jsonArray;
		ArrayList<HashMap<String, String>> _chatList = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			url = "http://stockapp.example/stock_app/get_msg.php";
			try {
				HttpClient client = new DefaultHttpClient();
				Log.v("URL DAta", url);
				HttpGet get = new HttpGet(url);
				HttpResponse responseGet = null;
				try {
					// A failed request returns at once, leaving success as "error", so nothing on
					// screen changes.
					responseGet = client.execute(get);
				} catch (Exception e) {
					return null;
				}
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);
					this.json = new JSONObject(result);
					Log.d("re" + result, "msg");
					this.json2 = this.json.getJSONObject("response");
					success = this.json2.getString("code");
					// Only code "200" reads "chat_info". A missing key throws and is caught below;
					// rows parsed before it are still shown, because success was already set.
					if (success.equalsIgnoreCase("200")) {
						_jsonArray = this.json2.getJSONArray("chat_info");
						for (int i = 0; i < _jsonArray.length(); i++) {
							json3 = _jsonArray.getJSONObject(i);
							HashMap<String, String> _chatMap = new HashMap<String, String>();
							_chatMap.put("usr_id", json3.getString("usr_id"));
							_chatMap.put("username",
									json3.getString("username"));
							_chatMap.put("message", json3.getString("message"));
							_chatMap.put("msg_date", json3.getString("msg_date"));
							_chatList.add(_chatMap);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Every path returns null; onPostExecute reads the success field instead of this
			// result.
			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success1) {
			super.onPostExecute(success1);
			// Tests the field set in doInBackground, not the always-null parameter.
			if (this.success.equalsIgnoreCase("200")) {
				// Clearing before addAll replaces the list rather than appending duplicates of
				// earlier messages.
				_listArray.clear();
				_listArray.addAll(_chatList);
				chatAdapter.notifyDataSetChanged();
				// Scrolls to the last row, the newest entry as the server orders them.
				_listSold.setSelection(_listSold.getCount() - 1);
			}
		}
	}


	/**
	 * Posts one message and appends the server's echo of it to the feed without reloading the
	 * list.
	 */
	private class SendChat extends
			AsyncTask<Void, Void, Boolean> {
		JSONObject json, json2;
		String success = "error";
		String url = "";
		String message;

		@Override
		protected void onPreExecute() {
			// The text is read here on the UI thread because doInBackground runs on a worker
			// thread.
			message = _chatText.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// Uri.encode escapes spaces, '&' and similar characters in the message, so they cannot
			// split the query string; user_id is appended as is.
			url = "http://stockapp.example/stock_app/add_msg.php?" + "usr_id=" + user_id+ "&msg=" + Uri.encode(message);
			
			try {
				HttpClient client = new DefaultHttpClient();
				Log.v("URL DAta", url);
				HttpGet get = new HttpGet(url);
				HttpResponse responseGet = null;
				try {
					responseGet = client.execute(get);
				} catch (Exception e) {
					return null;
				}
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);
					this.json = new JSONObject(result);
					Log.d("re" + result, "msg");
					this.json2 = this.json.getJSONObject("response");
					success = this.json2.getString("code");
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success1) {
			super.onPostExecute(success1);
			// Enabled again whatever the outcome, so a failed send can be retried.
			_send.setEnabled(true);
			// The "response" object itself carries the posted message fields. The input is cleared
			// only after they are all read, so on failure the typed text stays.
			if (success.equalsIgnoreCase("200")) {
				HashMap<String, String> _chatMap = new HashMap<String, String>();
				try {
					_chatMap.put("message", json2.getString("message"));
					_chatMap.put("usr_id", json2.getString("usr_id"));
					_chatMap.put("msg_date", json2.getString("msg_date"));
					_chatMap.put("username", json2.getString("username"));
					_listArray.add(_chatMap);
					_chatText.setText("");
					chatAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
