package com.stock.exchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServers;

/** Runs the replacement servers for one test, and the app's AsyncTasks on demand. */
public class Host extends ExternalResource {
	final StubServers servers = new StubServers();
	final PausedExecutorService background = new PausedExecutorService();

	@Override
	protected void before() throws Throwable {
		servers.start();
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@Override
	protected void after() {
		servers.stop();
	}

	/** Runs the queued background work and the main looper until neither has anything left. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} while (background.runAll() > 0);
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** Builds MainActivity and runs the activity that the tab with this tag holds. */
	<T extends Activity> T tab(String tag, Class<T> type) {
		TabHost tabs = start(MainActivity.class, intent(MainActivity.class)).findViewById(android.R.id.tabhost);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(tag));
		assertEquals(type.getName(), spec.getContentAsIntent().getComponent().getClassName());
		return start(type, spec.getContentAsIntent());
	}

	/** Fills Login's register panel and sends it, as a user would. */
	Login register(String name, String email, String password, String confirm) {
		Login login = start(Login.class, intent(Login.class));
		View root = root(login);
		click(root, R.id.register_text2);
		settle();
		type(root, R.id.reg_edit1, name);
		type(root, R.id.reg_edit2, email);
		type(root, R.id.reg_password, password);
		type(root, R.id.reg_con_password, confirm);
		click(root, R.id.register_btn);
		settle();
		return login;
	}

	/** Registers the user, then logs in with the login panel. */
	Login login(String name, String email) {
		Login login = register(name, email, "secret1", "secret1");
		type(root(login), R.id.login_email, email);
		type(root(login), R.id.login_password, "secret1");
		click(root(login), R.id.login_btn);
		settle();
		return login;
	}

	Stock stock(String symbol) {
		return start(Stock.class, intent(Stock.class).putExtra("symbol", symbol));
	}

	/** Opens the symbol's stock screen and buys the quantity through its buy dialog. */
	Stock buy(String symbol, String quantity) {
		Stock stock = stock(symbol);
		click(root(stock), R.id.buy_btn);
		type(dialog(), R.id.stock_quantity, quantity);
		click(dialog(), R.id.buy);
		settle();
		return stock;
	}

	void disconnect() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.getWindow().getDecorView();
	}

	static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The list's row at this position, as its adapter shows it. */
	static View row(Activity activity, int list, int position) {
		ListView view = activity.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	/** Lays the list out again, as any redraw of the screen does while its data loads. */
	static void relayout(Activity activity, int list) {
		View view = activity.findViewById(list);
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + 1);
	}

	static int rows(Activity activity, int list) {
		return ((ListView) activity.findViewById(list)).getAdapter().getCount();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}
}
