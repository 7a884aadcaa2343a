/*
 * Robolectric tests for the start: the Login launcher, the main menu it opens, and the Settings
 * screen that turns the start password on or off. Passwords are saved through the Settings screen
 * as a user would, and prefs() reads the same preferences file directly to check what was stored.
 * The plain-text test writes those preferences itself to set up a password saved with no salt.
 */
package org.norravel.goodbudgetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norravel.goodbudgetfree.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 1 to 3: the start, the start password and the settings that turn it on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static SharedPreferences prefs() {
		// The same file name and mode that Login and Settings use, so the tests see what the app
		// wrote.
		return RuntimeEnvironment.getApplication().getSharedPreferences("GoodBudgetPrefs", Context.MODE_PRIVATE);
	}

	/** Saves a password through the settings screen, as a user does. */
	private static Activity savePassword(String pwd, String confirmPwd) {
		// Menu position 6 is Settings.
		Activity settings = fromMenu(6).get();
		((CheckBox) settings.findViewById(R.id.enable_pwd)).setChecked(true);
		type(settings, R.id.new_pwd, pwd);
		type(settings, R.id.confirm_pwd, confirmPwd);
		click(settings, R.id.confirm);
		return settings;
	}

	@Test
	public void startOpensTheMainMenuWhoseItemsOpenTheScreens() {
		// With no enablePwd stored, Login starts Main and finishes without showing its form.
		Activity login = launch().get();
		assertTrue(login instanceof Login);
		assertTrue(login.isFinishing());
		Activity main = next(login).get();
		GridView grid = main.findViewById(R.id.menu_grid);

		List<String> labels = new ArrayList<String>();
		List<String> screens = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			labels.add((String) ((Map<?, ?>) grid.getItemAtPosition(i)).get("text"));
			// A Robolectric click only records the intent; getNextStartedActivity consumes it, so
			// each pass reads the intent from its own click.
			grid.performItemClick(null, i, i);
			Intent intent = shadowOf(main).getNextStartedActivity();
			screens.add(intent.getComponent().getShortClassName());
			// No extras, so the screens open in their default modes.
			assertNull(intent.getExtras());
		}
		assertEquals(Arrays.asList("记一笔", "记录列表", "查询", "统计", "分类管理", "添加分类", "设置"), labels);
		assertEquals(Arrays.asList(".BudgetEdit", ".BudgetList", ".BudgetQuery", ".BudgetStat",
				".CatagoryList", ".CatagoryEdit", ".Settings"), screens);
	}

	@Test
	public void startPasswordIsAskedForAndChecked() {
		// Matching passwords are saved, and Settings closes.
		assertTrue(savePassword("1234", "1234").isFinishing());

		Activity login = launch().get();
		// Once a password is enabled, Login stays open and starts nothing until it is confirmed.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		click(login, R.id.confirm);
		assertEquals(str(R.string.pwd_empty), alert());
		// A non-empty but wrong password gives pwd_error rather than pwd_empty.
		type(login, R.id.login_pwd, "123");
		click(login, R.id.confirm);
		assertEquals(str(R.string.pwd_error), alert());
		assertFalse(login.isFinishing());

		type(login, R.id.login_pwd, "1234");
		click(login, R.id.confirm);
		assertTrue(login.isFinishing());
		assertTrue(next(login).get() instanceof Main);
	}

	@Test
	public void aPasswordSavedInPlainTextBeforeHashingStillOpens() {
		// No pwdSalt is stored, so Login compares the input with the stored string as it is.
		prefs().edit().putBoolean("enablePwd", true).putString("pwd", "1234").commit();
		Activity login = launch().get();
		type(login, R.id.login_pwd, "1234");
		click(login, R.id.confirm);
		assertTrue(next(login).get() instanceof Main);
	}

	@Test
	public void settingsTurnThePasswordOnAndOff() {
		savePassword("abc", "abc");
		assertTrue(prefs().getBoolean("enablePwd", false));
		// Only a hash is stored, never the password itself.
		assertNotNull(prefs().getString("pwd", null));
		// The stored value exists and differs from what was typed.
		assertNotEquals("abc", prefs().getString("pwd", null));

		Activity settings = fromMenu(6).get();
		CheckBox enable = settings.findViewById(R.id.enable_pwd);
		assertTrue(enable.isChecked());
		enable.setChecked(false);
		click(settings, R.id.confirm);
		assertTrue(settings.isFinishing());
		assertFalse(prefs().getBoolean("enablePwd", true));
		// With the password off, launching finishes Login at once.
		assertTrue(launch().get().isFinishing());
	}

	@Test
	public void settingsRefuseAnEmptyOrUnconfirmedPassword() {
		// The blank new password trims to empty, so pwd_empty is reported before the mismatch with
		// the confirmation.
		Activity settings = savePassword(" ", "");
		assertEquals(str(R.string.pwd_empty), alert());
		type(settings, R.id.new_pwd, "abc");
		type(settings, R.id.confirm_pwd, "abd");
		click(settings, R.id.confirm);
		assertEquals(str(R.string.confirm_pwd_error), alert());
		assertFalse(settings.isFinishing());
		// A refused save writes nothing, so the key is still absent.
		assertFalse(prefs().contains("enablePwd"));
	}
}
