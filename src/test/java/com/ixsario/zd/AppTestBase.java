/*
 * Gives the app tests a Robolectric base that starts a fresh BackendServer before each test, stops
 * it afterwards, and drives screens as a user would. Screens opened through start() are kept in a
 * shared list, so lifecycle helpers can find their controllers and teardown can close them.
 * settle() is the common wait: it runs the main looper until HttpUtils reports no pending
 * requests, and most helpers call it after acting. Login, network and touch helpers work by
 * setting shared preferences, the zd.server property and motion events directly.
 */
package com.ixsario.zd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsario.zd.ui.LoginActivity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stub.backend.BackendServer;

/** Runs the app under Robolectric against a fresh backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PHONE = "13800000001";
	protected BackendServer server;
	/**
	 * It is static so the static helpers can reach it, and it is cleared after every test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, so each test gets its own.
		server = BackendServer.start(0);
		online();
	}

	/** Leaves every screen the test opened, as the user would, then stops the server. */
	@After
	public void stopServer() {
		for (ActivityController<?> screen : opened) {
			try {
				// A failure on one screen is swallowed, so the other screens and the server still
				// get closed.
				screen.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished by the app itself
			}
		}
		opened.clear();
		server.stop();
	}

	/** Restarts the stand-in on its data file as changed by edit. */
	protected void restartServer(Consumer<JsonObject> edit) throws Exception {
		server.stop();
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
			// The data is read again from the resource each time, so edits from an earlier restart
			// do not carry over.
			JsonObject data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			edit.accept(data);
			// The new server gets a new port, so online() must follow to set zd.server to it.
			server = new BackendServer(0, data.toString());
		}
		online();
	}

	/** Points the app at a free port where nothing answers, as when the network is down. */
	protected static void offline() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			// The socket closes when the block ends, so nothing listens on that port afterwards.
			System.setProperty("zd.server", "http://127.0.0.1:" + free.getLocalPort());
		}
	}

	protected void online() {
		System.setProperty("zd.server", server.baseUrl());
	}

	/** Runs the main looper until every request sent has been answered. */
	protected static void settle() {
		// The loop gives up after 20 seconds, then idles once more and returns without failing.
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// The count is read after idling, so callbacks that were already posted have run
			// first.
			if (HttpUtils.pending() == 0) {
				break;
			}
			try {
				// The short sleep lets background request threads answer before the looper is
				// idled again.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		} while (System.currentTimeMillis() < end);
		// A last idle runs the callbacks posted by the final answer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the login of the data file's merchant, as LoginActivity does. */
	protected static void logIn() {
		Utils.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sId", "1");
		Utils.saveSharedPreferences(RuntimeEnvironment.getApplication(), "sPhone", PHONE);
	}

	/** Logs in through the login screen; returns the stored merchant id, "" when refused. */
	protected static String logInAs(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_login_phone, phone);
		type(login, R.id.et_login_pwd, password);
		click(login, R.id.btn_login_commint);
		// The result is whatever id is stored, so a refusal after an earlier login would still
		// return the old id.
		return Utils.getUserID(RuntimeEnvironment.getApplication());
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume; registering the controller
		// lets later helpers and teardown find it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		settle();
		return controller.get();
	}

	/** Comes back to a screen the test opened, as after closing the one above it. */
	protected static void returnTo(Activity activity) {
		// The activity must have come from start(), otherwise controllerOf throws.
		controllerOf(activity).pause().stop().restart().start().resume();
		settle();
	}

	/** Leaves a screen for a while, then comes back to it. */
	protected static void leaveFor(Activity activity, Duration away) {
		ActivityController<?> screen = controllerOf(activity);
		screen.pause().stop();
		// idleFor advances the looper clock by away, so timed work that falls due during the
		// absence runs while the screen is stopped.
		shadowOf(Looper.getMainLooper()).idleFor(away);
		screen.restart().start().resume();
		settle();
	}

	/** Recreates a screen from its saved state, as after a rotation; returns the new instance. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T activity) {
		// recreate() swaps the instance inside the same controller, so the list entry stays valid
		// but the old instance must not be used.
		ActivityController<?> screen = controllerOf(activity).recreate();
		settle();
		return (T) screen.get();
	}

	/** Destroys a screen that the app finished, as the system does once it is left. */
	protected static void destroy(Activity activity) {
		ActivityController<?> screen = controllerOf(activity);
		screen.pause().stop().destroy();
		// Removing the entry keeps teardown from destroying the screen a second time.
		opened.remove(screen);
	}

	private static ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> screen : opened) {
			// Matching is by identity, so an instance replaced by recreate() is no longer found.
			if (screen.get() == activity) {
				return screen;
			}
		}
		throw new IllegalArgumentException("not opened by the test");
	}

	/** Starts the screen that the activity asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The latest dialog's view with the given id. */
	protected static View inDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Chooses "选择照片" on the photo sheet and answers as the gallery would, with an image file. */
	protected static void pickPhoto(Activity activity) throws Exception {
		LinearLayout sheet = (LinearLayout) inDialog(R.id.lLayout_content);
		// The second row of the sheet must be the photo choice; the copied file gives the gallery
		// result a real image to read.
		assertEquals("选择照片", ((TextView) sheet.getChildAt(1)).getText().toString());
		sheet.getChildAt(1).performClick();
		File image = new File(activity.getCacheDir(), "gallery.png");
		try (InputStream in = AppTestBase.class.getResourceAsStream("/files/photo1.png")) {
			Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The pick request is taken from the screen and answered with the file's URI as the result
		// data.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		settle();
	}

	/** Scrolls a pull-to-refresh view to its top or end, then drags it down or up by touch. */
	protected static void pull(PullToRefreshBase<?> view, boolean down) {
		if (view.getRefreshableView() instanceof ListView) {
			ListView list = (ListView) view.getRefreshableView();
			// The last position counts the header row, so this selects the end of the data.
			list.setSelection(down ? 0 : list.getCount() - 1);
			// The 100 ms lets the list lay out at its new position before the drag starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} else if (view.getRefreshableView() instanceof ScrollView) {
			ScrollView scroll = (ScrollView) view.getRefreshableView();
			// ScrollView clamps the target, so the child's full height scrolls to the end.
			scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
		}
		// The drag starts 50 px inside the top or bottom edge and runs 400 px in ten 40 px moves,
		// for example from 50 to 450 downward; 400 px passes the 60 dp release distance at any
		// density below about 6.6.
		float from = down ? 50 : view.getHeight() - 50;
		float to = down ? from + 400 : from - 400;
		long time = SystemClock.uptimeMillis();
		// The events go through dispatchTouchEvent, so the base class's intercept and touch
		// handling both run, as they would for a finger.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, from, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 16, MotionEvent.ACTION_MOVE, 20,
					from + (to - from) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 20, to, 0));
		settle();
	}

	/** The rows a pull-to-refresh list shows, without its pull header. */
	protected static int rows(PullToRefreshListView list) {
		// The adapter count includes the pull header row, hence the minus one.
		return list.getRefreshableView().getAdapter().getCount() - 1;
	}

	/** Runs the main looper until a toast with this text shows, as work on another thread ends. */
	protected static void awaitToast(String text) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds; after that, the assertion reports the last toast
		// seen.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (text.equals(toast())) {
				return;
			}
		}
		assertEquals(text, toast());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
