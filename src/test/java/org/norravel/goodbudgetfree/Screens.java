package org.norravel.goodbudgetfree;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens under Robolectric the way the system and a user would. */
final class Screens {

	private Screens() {
	}

	/** Starts the activity that the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	static ActivityController<Activity> start(Intent intent) {
		try {
			Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that the manifest's launcher entry names. */
	static ActivityController<Activity> launch() {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Starts the activity that {@code from} asked for last. */
	static ActivityController<Activity> next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return start(intent);
	}

	/** Clicks the main menu's item at {@code position} and starts the screen that it opens. */
	static ActivityController<Activity> fromMenu(int position) {
		Activity main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class)).get();
		AdapterView<?> grid = main.findViewById(R.id.menu_grid);
		grid.performItemClick(null, position, position);
		return next(main);
	}

	private static Application app;

	private static DBHelper helper;

	/** The app's database, through one helper for each test's application. */
	static DBHelper db() {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			helper = new DBHelper(app);
		}
		return helper;
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static Object selected(Activity screen, int spinner) {
		return ((Spinner) screen.findViewById(spinner)).getSelectedItem();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The message of the alert dialog that showed last, or null when none shows. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Waits for a screen's background query, which shows a progress dialog until it is done. */
	static void waitForTask() throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof ProgressDialog && !dialog.isShowing()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("the background query did not finish");
	}

	/** Long-presses a list row, then picks {@code item} of the operations dialog (0 edit, 1 delete). */
	static void longPress(AdapterView<?> list, int position, int item) {
		View row = list.getAdapter().getView(position, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** What each row of a list shows in the views {@code ids}, joined by "|". */
	static List<String> rows(AdapterView<?> list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int id : ids) {
				text.append(text.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(text.toString());
		}
		return rows;
	}

	/** The rows that a query of the app's database gives, their columns joined by "|". */
	static List<String> table(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor c = db().query(sql, null);
		while (c.moveToNext()) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				text.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			rows.add(text.toString());
		}
		c.close();
		return rows;
	}
}
