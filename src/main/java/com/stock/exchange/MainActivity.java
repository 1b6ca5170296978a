/*
 * Hosts the main screen as a TabActivity with five tabs, each starting its own activity through an
 * Intent with FLAG_ACTIVITY_CLEAR_TOP. Each tab indicator is a view inflated from the singletab
 * layout with a drawable as its icon. init also saves this instance in the static _main and opens
 * the private "stock" preferences file.
 */
package com.stock.exchange;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.stock.exchange.util.ConnectionDetector;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	TabHost tabHost;
	ConnectionDetector _cd;
	
	String regId="";
	/**
	 * init sets this to each new instance, and nothing here clears it.
	 */
	public static MainActivity _main = null;
	SharedPreferences _preference;
	String PREFNAME="stock";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
	}

	private void init() {
		
		// This is a private file named by PREFNAME and is distinct from the default preferences
		// that Login writes.
		_preference = getSharedPreferences(PREFNAME, MODE_PRIVATE);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		_cd = new ConnectionDetector(this);
		_main = this;
		tabHost.setOnTabChangedListener(this);
		// The tags "tid1" to "tid5" are the values onTabChanged receives.
		TabHost.TabSpec _myStockTab = tabHost.newTabSpec("tid1");
		TabHost.TabSpec _listStockTab = tabHost.newTabSpec("tid2");
		TabHost.TabSpec _hotStockTab = tabHost.newTabSpec("tid3");
		TabHost.TabSpec _storeTab = tabHost.newTabSpec("tid4");
		TabHost.TabSpec _chatrankingTab = tabHost.newTabSpec("tid5");
		
		
		
		

		_myStockTab.setIndicator(prepareTabView(R.drawable.selsctor1));
		_listStockTab.setIndicator(prepareTabView(R.drawable.selsctor2));
		_hotStockTab.setIndicator(prepareTabView(R.drawable.selector3));
		_storeTab.setIndicator(prepareTabView(R.drawable.selector4));
		_chatrankingTab.setIndicator(prepareTabView(R.drawable.selector5));
		
		

		Intent homeintent = new Intent(this, MyStock.class);
		homeintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_myStockTab.setContent(homeintent);

		Intent listStockIntent = new Intent(this, SearchListStock.class);
		listStockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_listStockTab.setContent(listStockIntent);

		Intent hotStockIntent = new Intent(this, HotStock.class);
		hotStockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_hotStockTab.setContent(hotStockIntent);

		Intent storeIntent = new Intent(this, Store.class);
		storeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_storeTab.setContent(storeIntent);
		
		Intent chatRankingIntent = new Intent(this, ChatRanking.class);
		chatRankingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		_chatrankingTab.setContent(chatRankingIntent);
		

		// The order of addTab sets the tab indices, so setCurrentTab(0) opens MyStock.
		tabHost.addTab(_myStockTab);
		tabHost.addTab(_listStockTab);
		tabHost.addTab(_hotStockTab);
		tabHost.addTab(_storeTab);
		tabHost.addTab(_chatrankingTab);
		tabHost.setCurrentTab(0);

	}


	@Override
	public void onTabChanged(String tabId) {
		// Tab changes are only logged.
		Log.d("tab", "tab" + tabId);

	}

	private View prepareTabView(int resId) {
		// The view is inflated with a null parent because TabHost attaches it as the indicator.
		View view = LayoutInflater.from(this).inflate(R.layout.singletab, null);
		ImageView iv = (ImageView) view.findViewById(R.id.TabImageView);
		iv.setImageResource(resId);
		return view;
	}


	
}
