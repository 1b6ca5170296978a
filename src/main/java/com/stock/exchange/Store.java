/*
 * Lists five fixed buy-in packages, each an amount paired with a price, and keeps the chosen one
 * in default preferences. onCreate reads "list_tag" to decide which button shows BOUGHT on green
 * while the others show BUY on orange. It then builds the row maps and a StoreAdapter that it
 * keeps in a static field. Pressing a button rewrites the adapter's labels and colors and opens a
 * confirmation dialog. OK stores the package under list_tag, buyinmoney and moneydollar and
 * redraws the list through notify_adapter. Tapping a row only moves a green highlight to it.
 */
package com.stock.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Store extends Activity {

	ListView store_listview;
	ArrayList<HashMap<String, String>> store_list = new ArrayList<HashMap<String, String>>();
	ArrayList<Integer> color_list=new ArrayList<Integer>();
	/**
	 * Starting labels for the five buttons; onCreate replaces the stored position's entry with
	 * BOUGHT.
	 */
	String[] arr = { "BUY", "BUY", "BUY", "BUY", "BUY" };
	int tag_id;
	ArrayList<String> array_list=new ArrayList<String>();
	/**
	 * Maps a row position to the color resource used as its button background.
	 */
	HashMap<Integer, Integer> color_hashmap=new HashMap<Integer, Integer>();
	int arr_position;
	/**
	 * The row tapped last, kept so its highlight can be reset on the next tap.
	 */
	View lastTouchedview;
	String buy;
	String dollar;
	SharedPreferences preference;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		
		preference=PreferenceManager.getDefaultSharedPreferences(Store.this);
		buy=preference.getString("buyinmoney", null);
		dollar=preference.getString("moneydollar", null);
		// When list_tag is missing, arr_position falls back to 10 and tag_id falls back to 0.
		arr_position=preference.getInt("list_tag", 10);
		tag_id=preference.getInt("list_tag", 0);
		
		editor=preference.edit();
		
		store_listview = (ListView)findViewById(R.id.store_listview);
		
		// Parallel arrays: index i pairs a buy-in with its price, for example index 2 gives 100000
		// for 2.99.
		String[] buyin_array = {"25000","50000","100000","200000","1000000"};
		String[] money_array={"0.99","1.99","2.99","4.99","19.99"};
		
		Log.i("arr_position","" +arr_position);
		// 10 means nothing has been bought yet
		if(arr_position == 10){
		for(int i = 0 ; i< 5 ; i++){
			color_hashmap.put(i, R.color.ORANGE);
		}
		for(int i=0 ; i< arr.length ; i++){
			array_list.add(arr[i]);
		}
		}else{
			// For a stored 2, index 2 gets GREEN and BOUGHT and the other four get ORANGE and BUY.
			for(int i=0; i <5; i++){
				if(arr_position==i){
					color_hashmap.put(i,R.color.GREEN);
				}else{
				color_hashmap.put(i,R.color.ORANGE);
				}
			}
			arr[arr_position]="BOUGHT";
			for(int j=0; j < arr.length; j++){
				array_list.add(arr[j]);
			}
			
		}
		Log.i("Color_hashmap", ""+color_hashmap);
		for(int i = 0 ; i < buyin_array.length ; i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("buyin_money", buyin_array[i]);
			map.put("money_dollar", money_array[i]);
			store_list.add(map);
		}
		
		
		// Kept in the static field so the static notify_adapter can reach it.
		_storeListAdapter = new StoreAdapter(store_list,array_list,color_hashmap);
		store_listview.setAdapter(_storeListAdapter);
		
		store_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row taps only change backgrounds; buying goes through each row's button.
		store_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				 
				// Null before the first tap, so there is nothing to reset yet.
				if (lastTouchedview != null) {
					lastTouchedview.setBackgroundColor(Color.WHITE); 
				}
				v.setBackgroundColor(Color.GREEN); 
				lastTouchedview = v;
				
			}

			
			
		});
		
	}
	 
	static StoreAdapter _storeListAdapter;

	public class StoreAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> _arraylist;
		/**
		 * The constructor replaces these with the activity's own collections, so the adapter and
		 * the activity share them.
		 */
		ArrayList<String> buy_list=new ArrayList<String>();
		HashMap<Integer, Integer> color_codes=new HashMap<Integer, Integer>();
		public StoreAdapter(ArrayList<HashMap<String, String>> arraylist , ArrayList<String> buyArray,HashMap<Integer, Integer>  codes) {
			_arraylist = arraylist;
			color_codes=codes;
			buy_list=buyArray;
			Log.i("buy_list", ""+buy_list);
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
			return position;
		}

		HashMap<String, String> _hashmap;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			_hashmap = _arraylist.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.stockstore_listitem, null);
				holder.buybtn =(Button) convertView.findViewById(R.id.buybtn);
				holder._textBuyIn=(TextView) convertView.findViewById(R.id.buyin_text);
				holder._textMoney=(TextView) convertView.findViewById(R.id.moneyindollar_text);
				
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			// The tag is refreshed on every bind, so a recycled button reports the row it now
			// shows.
			holder.buybtn.setTag(position);
			holder.buybtn.setText(buy_list.get(position));
			// color_codes must hold an entry for every shown position; the value is unboxed into a
			// resource id.
			holder.buybtn.setBackgroundResource(color_codes.get(position));
			holder._textBuyIn.setText("$"+_hashmap.get("buyin_money"));
			holder._textMoney.setText("$"+_hashmap.get("money_dollar")+" USD");
			holder.buybtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The shared collections are rewritten before the dialog opens. For example,
					// pressing row 1 gives BUY, BOUGHT, BUY, BUY, BUY with only index 1 green.
					color_codes.clear();
					buy_list.clear();
					
					// Read from the tag, not from getView's parameter, so it names the row this
					// button is bound to at click time.
					int position=(Integer) holder.buybtn.getTag();
					Log.i("Position", ""+position);
					
					for(int i=0; i < 5 ; i++){
						
						if(i == position){
							buy_list.add("BOUGHT");
							color_codes.put(i, R.color.GREEN);
						}else{
							buy_list.add("BUY");
						
							color_codes.put(i, R.color.ORANGE);
						}
					}
					final Dialog dialog = new Dialog(Store.this);
					dialog.setContentView(R.layout.store_dialog);
					dialog.setTitle("Please Confirm");
					
					Button ok_btn=(Button) dialog.findViewById(R.id.ok_btn);
					Button cancel=(Button) dialog.findViewById(R.id.cancel);
					dialog.show();
					
					ok_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							HashMap<String, String> mapp = _arraylist.get(position);
								Log.i("insideadapter", ""+mapp.get("buyin_money"));
								Log.i("insideadapter", ""+mapp.get("money_dollar"));
								// These are the keys onCreate reads when the screen opens again.
								editor.putInt("list_tag", position);
								editor.putString("buyinmoney", mapp.get("buyin_money"));
								editor.putString("moneydollar", mapp.get("money_dollar"));
								// commit writes the values synchronously before the list redraws.
								editor.commit();
							// Redraws the rows so the rewritten labels and colors appear.
							notify_adapter();
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
				}
			});
			return convertView;
		}
	}
	
	 /**
	  * Needs _storeListAdapter to have been set by onCreate.
	  */
	 public static void notify_adapter() {
		_storeListAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds the views of one stockstore_listitem row.
	 */
	class ViewHolder {
		TextView _textBuyIn, _textMoney;
		Button buybtn;
	}

}
