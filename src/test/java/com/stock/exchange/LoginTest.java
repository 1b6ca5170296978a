/*
 * Drives the Login screen through Host's stub servers and paused AsyncTasks. It covers the
 * launcher entry, switching between the login and register panels, registration, login and the
 * stored session. It also checks the validation steps that stop a request before any task is
 * queued.
 */
package com.stock.exchange;

import static com.stock.exchange.Host.click;
import static com.stock.exchange.Host.prefs;
import static com.stock.exchange.Host.root;
import static com.stock.exchange.Host.toast;
import static com.stock.exchange.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public Host host = new Host();

	@Test
	public void startsAtLoginWithBothPanels() {
		// The launch intent comes from the app's manifest, so this confirms Login is the entry
		// screen before starting it.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.stock.exchange");
		assertEquals(Login.class.getName(), launcher.getComponent().getClassName());
		Login login = host.start(Login.class, launcher);
		ViewSwitcher panels = login.findViewById(R.id.switch_view);
		// Child 0 of the switcher holds the login button and child 1 the register button. The two
		// clicks move the displayed child between them.
		assertEquals(panels.getChildAt(0), login.findViewById(R.id.login_btn).getParent());
		assertEquals(0, panels.getDisplayedChild());
		click(root(login), R.id.register_text2);
		assertEquals(panels.getChildAt(1), login.findViewById(R.id.register_btn).getParent());
		assertEquals(1, panels.getDisplayedChild());
		click(root(login), R.id.login_here);
		assertEquals(0, panels.getDisplayedChild());
	}

	@Test
	public void registerReturnsToLoginPanel() {
		Login login = host.register("Ann Lee", "ann@example.com", "secret1", "secret1");
		assertEquals("Registration Successfull", toast());
		assertEquals(0, ((ViewSwitcher) login.findViewById(R.id.switch_view)).getDisplayedChild());

		// Registering the same name and email again yields Registration Failed and leaves the
		// register panel (child 1) showing.
		Login again = host.register("Ann Lee", "ann@example.com", "secret1", "secret1");
		assertEquals("Registration Failed", toast());
		assertEquals(1, ((ViewSwitcher) again.findViewById(R.id.switch_view)).getDisplayedChild());
	}

	@Test
	public void loginStoresUserAndOpensMain() {
		Login login = host.login("Ann Lee", "ann@example.com");
		assertEquals("Login Successfull", toast());
		// In a fresh Host the first registered user's id is stored as "1", together with the
		// login_success flag, and MainActivity is started next.
		assertEquals("1", prefs().getString("userid", null));
		assertTrue(prefs().getBoolean("login_success", false));
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signedInUserGoesStraightToMain() {
		// With login_success already set, Login skips its form, starts MainActivity and finishes
		// itself.
		prefs().edit().putBoolean("login_success", true).commit();
		Login login = host.start(Login.class, Host.intent(Login.class));
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerChecksRunInOrder() {
		// Created only: the spinner has not been laid out, so no country is chosen yet.
		Login login = Robolectric.buildActivity(Login.class).create().get();
		View root = root(login);
		// Each later click fixes only the field that the previous toast named. The toasts
		// therefore show the order of checks: empty fields, country, password match, email form,
		// then connection.
		click(root, R.id.register_btn);
		assertEquals("All fields are Mandatory ", toast());
		type(root, R.id.reg_edit1, "Ann Lee");
		type(root, R.id.reg_edit2, "ann@example");
		type(root, R.id.reg_password, "secret1");
		type(root, R.id.reg_con_password, "secret2");
		click(root, R.id.register_btn);
		assertEquals("Select a Country ", toast());
		// The selection listener is called directly because the spinner was never laid out, so no
		// country would otherwise be chosen.
		login.onItemSelected(login.mySpinner, null, 0, 0);
		click(root, R.id.register_btn);
		assertEquals("Passwords don't match", toast());
		type(root, R.id.reg_con_password, "secret1");
		click(root, R.id.register_btn);
		assertEquals("Email Id not valid", toast());
		type(root, R.id.reg_edit2, "ann@example.com");
		host.disconnect();
		click(root, R.id.register_btn);
		assertEquals("Not Connected to Internet", toast());
		// Every check failed before anything was queued, so no background task exists.
		assertFalse(host.background.hasQueuedTasks());
	}

	@Test
	public void loginChecksAndFailures() {
		Login login = host.register("Ann Lee", "ann@example.com", "secret1", "secret1");
		View root = root(login);
		// The login fields are still empty here, because register typed only into the register
		// panel.
		click(root, R.id.login_btn);
		assertEquals("All fields are mandatory", toast());
		type(root, R.id.login_email, "ann@");
		type(root, R.id.login_password, "wrong");
		click(root, R.id.login_btn);
		assertEquals("Email Id not valid", toast());
		type(root, R.id.login_email, "ann@example.com");
		click(root, R.id.login_btn);
		// A well-formed email with a wrong password reaches the server, so its background task
		// must run before the failure toast appears.
		host.settle();
		assertEquals("Invalid Email or Password", toast());
		host.disconnect();
		click(root, R.id.login_btn);
		assertEquals("Not Connected to Internet", toast());
		assertFalse(host.background.hasQueuedTasks());
		// No failed attempt stored a user id.
		assertNull(prefs().getString("userid", null));
	}

	@Test
	public void loginWithoutAnswerFails() {
		Login login = host.start(Login.class, Host.intent(Login.class));
		// Stopping the servers after start leaves the login request unanswered. The screen reports
		// this as Login Failed rather than as a bad password.
		host.servers.stop();
		type(root(login), R.id.login_email, "ann@example.com");
		type(root(login), R.id.login_password, "secret1");
		click(root(login), R.id.login_btn);
		host.settle();
		assertEquals("Login Failed", toast());
	}
}
