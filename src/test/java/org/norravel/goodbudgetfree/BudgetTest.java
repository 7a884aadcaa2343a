/*
 * Robolectric tests that open the record screens from the main menu through the Screens helpers,
 * seed rows through db() and then check both the goodbudget table and what the lists show. In the
 * seeded categories, id 1 is 工资, 2 is 奖金, 3 is 购物 and 5 is 房租. BudgetEdit's category spinner lists
 * them from position 0, so position p stores id p+1. BudgetQuery's spinner puts 全部 first, so there
 * position p means id p.
 */
package org.norravel.goodbudgetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.norravel.goodbudgetfree.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Jobs 4 to 9: records added, listed, edited, deleted, queried and summed up. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

	/**
	 * table() joins the columns in this order, so expected rows read
	 * name|cat_id|amount|remark|date.
	 */
	private static final String RECORDS = "SELECT name, cat_id, amount, remark, date FROM goodbudget";

	/** Fills BudgetEdit's form, picking the category by its place in the spinner. */
	private static void fill(Activity edit, String name, int cat, String amount, String remark) {
		type(edit, R.id.budget_name, name);
		((Spinner) edit.findViewById(R.id.budget_cat)).setSelection(cat);
		// Idling lets the spinner's selection listener run, which sets the type spinner before the
		// other fields are typed.
		idle();
		type(edit, R.id.budget_amount, amount);
		type(edit, R.id.budget_rem, remark);
	}

	private static ListView records(Activity list) throws InterruptedException {
		// The list loads in the background behind a progress dialog, so its rows are read only
		// once that dialog has closed.
		waitForTask();
		return list.findViewById(R.id.budget_list);
	}

	/**
	 * Two incomes in February and March and two March expenses, so that month, type and category
	 * filters each drop some rows.
	 */
	private static void insertMonthOfRecords() {
		db().insert("二月工资", 1, "8000.00", "", "2026-02-25");
		db().insert("三月工资", 1, "8000.00", "", "2026-03-25");
		db().insert("午饭", 3, "12.50", "", "2026-03-05");
		db().insert("房租", 5, "1500.00", "", "2026-03-01");
	}

	/** Fills BudgetQuery from the menu and returns the names that the list it opens shows. */
	private static List<String> query(String name, int type, int cat, String yearMonth) throws Exception {
		// Menu position 2 is BudgetQuery, following Main's order.
		Activity query = fromMenu(2).get();
		type(query, R.id.budget_name, name);
		((Spinner) query.findViewById(R.id.type)).setSelection(type);
		((Spinner) query.findViewById(R.id.budget_cat)).setSelection(cat);
		idle();
		type(query, R.id.date_time, yearMonth);
		click(query, R.id.confirm);
		// Confirming starts BudgetList with the filter; next() starts that screen so its rows can
		// be read.
		return rows(records(next(query).get()), R.id.budget_name);
	}

	@Test
	public void addARecord() {
		Activity edit = fromMenu(0).get();
		assertEquals(str(R.string.new_budget), text(edit, R.id.title_text));
		// Spinner position 2 is category id 3 (购物), an expense category, which the type check on
		// the following line relies on.
		fill(edit, "午饭", 2, "12.5", "食堂");
		assertEquals("支出", selected(edit, R.id.type));

		click(edit, R.id.choose_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 is March, giving 2026-03-05.
		picker.updateDate(2026, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2026-03-05", text(edit, R.id.sel_date));

		click(edit, R.id.confirm);
		assertTrue(edit.isFinishing());
		// The amount typed as 12.5 is stored as 12.50, and the category as id 3.
		assertEquals(Arrays.asList("午饭|3|12.50|食堂|2026-03-05"), table(RECORDS));
	}

	@Test
	public void addRefusesAnEmptyNameAndAnEmptyOrBadAmount() {
		Activity edit = fromMenu(0).get();
		// Each case is name, amount and expected alert. A blank amount counts as empty, while "."
		// and "1.2.3" are non-empty but not numbers.
		String[][] cases = {{"", "5", str(R.string.budget_name_empty)}, {"午饭", " ", str(R.string.budget_amount_empty)},
				{"午饭", ".", str(R.string.budget_amount_invalid)}, {"午饭", "1.2.3", str(R.string.budget_amount_invalid)}};
		for (String[] c : cases) {
			fill(edit, c[0], 0, c[1], "");
			click(edit, R.id.confirm);
			// The amount is the assertion message, so a failure names the case that broke.
			assertEquals(c[1], c[2], alert());
		}
		assertFalse(edit.isFinishing());
		// The screen stays open and no case writes a row.
		assertEquals(0, db().getRecordCount());
	}

	@Test
	public void addWithNoCategorySaysSoAndCloses() {
		// With the category table emptied, BudgetEdit has nothing to offer in its spinner.
		db().getWritableDatabase().delete(DBHelper.CAT_TABLE_NAME, null, null);
		Activity edit = fromMenu(0).get();
		assertEquals(str(R.string.has_no_cat), alert());
		// The alert's positive button is what closes the edit screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
	}

	@Test
	public void listShowsEveryRecordByDateWithItsCategory() throws Exception {
		db().insert("房租", 5, "1500.00", "三月", "2026-03-01");
		db().insert("二月工资", 1, "8000.00", "", "2026-02-25");
		ListView list = records(fromMenu(1).get());
		// Rows are inserted out of order but listed by date. The category name and type come from
		// cat_id, and an empty remark leaves the last field empty.
		assertEquals(Arrays.asList("二月工资|8000.00|工资|收入|2026-02-25|", "房租|1500.00|房租|支出|2026-03-01|三月"),
				rows(list, R.id.budget_name, R.id.budget_amount, R.id.budget_cat, R.id.budget_type, R.id.budget_date,
						R.id.budget_rem));
	}

	@Test
	public void editARecordFromTheListAndSeeItOnReturn() throws Exception {
		db().insert("午饭", 3, "12.00", "食堂", "2026-03-05");
		ActivityController<Activity> list = fromMenu(1);
		ListView view = records(list.get());
		// Item 0 of the operations dialog is edit.
		longPress(view, 0, 0);
		// Stopping the list mirrors it going into the background while the edit screen is in
		// front.
		list.pause().stop();

		Activity edit = next(list.get()).get();
		assertEquals(str(R.string.mod_budget), text(edit, R.id.title_text));
		assertEquals("午饭|12.00|2026-03-05|食堂", text(edit, R.id.budget_name) + "|" + text(edit, R.id.budget_amount)
				+ "|" + text(edit, R.id.sel_date) + "|" + text(edit, R.id.budget_rem));
		// cat_id 3 is preselected as 购物, and its type 支出 follows from it.
		assertEquals("购物", selected(edit, R.id.budget_cat));
		assertEquals("支出", selected(edit, R.id.type));
		// Position 0 is id 1 (工资, an income). The amount 20 is saved as 20.00 and the remark is
		// cleared; the date is kept.
		fill(edit, "工资", 0, "20", "");
		click(edit, R.id.confirm);
		assertTrue(edit.isFinishing());
		assertEquals(Arrays.asList("工资|1|20.00||2026-03-05"), table(RECORDS));

		// On return a phone's Activity requeries the cursors that the screen manages; Robolectric's
		// Activity only keeps the list of them, so the test does that part of the system's.
		list.restart().resume();
		for (Cursor managed : shadowOf(list.get()).getManagedCursors()) {
			managed.requery();
		}
		// The view read before the edit now shows the new name, the income type that follows the
		// new category, and the new amount.
		assertEquals(Arrays.asList("工资|收入|20.00"), rows(view, R.id.budget_name, R.id.budget_type, R.id.budget_amount));
	}

	@Test
	public void deleteARecordFromTheList() throws Exception {
		db().insert("午饭", 3, "12.00", "", "2026-03-05");
		db().insert("晚饭", 3, "20.00", "", "2026-03-06");
		ListView view = records(fromMenu(1).get());
		// Row 0 is the earlier 午饭, and item 1 deletes it.
		longPress(view, 0, 1);
		assertEquals(Arrays.asList("晚饭"), table("SELECT name FROM goodbudget"));
		assertEquals(Arrays.asList("晚饭"), rows(view, R.id.budget_name));
	}

	@Test
	public void queryOpensTheListFilteredByTypeAndMonth() throws Exception {
		insertMonthOfRecords();
		// Type position 2 keeps only expenses, category 0 (全部) keeps all categories, and 2026-03
		// keeps March, so the result is 房租 (03-01) and then 午饭 (03-05).
		assertEquals(Arrays.asList("房租", "午饭"), query("", 2, 0, "2026-03"));
	}

	@Test
	public void queryAllMeansNoFilterAndACategoryFixesTheType() throws Exception {
		insertMonthOfRecords();
		// Empty name, type 0 and category 0 apply no filter, so all four rows appear in date
		// order.
		assertEquals(Arrays.asList("二月工资", "房租", "午饭", "三月工资"), query("", 0, 0, ""));
		assertEquals(Arrays.asList("三月工资"), query("三月工资", 0, 0, ""));
		// The category 工资 sits at 1, after 全部; choosing it sets the type to 收入, over 支出.
		assertEquals(Arrays.asList("二月工资", "三月工资"), query("", 2, 1, ""));

		Activity query = fromMenu(2).get();
		Spinner cat = query.findViewById(R.id.budget_cat);
		// Position 3 is 购物, an expense category: the type spinner is set to 支出 and disabled, and
		// choosing 全部 again enables it.
		cat.setSelection(3);
		idle();
		assertEquals("支出", selected(query, R.id.type));
		assertFalse(query.findViewById(R.id.type).isEnabled());
		cat.setSelection(0);
		idle();
		assertTrue(query.findViewById(R.id.type).isEnabled());
	}

	@Test
	public void statisticsSumTheRangeByTypeAndCategory() throws Exception {
		insertMonthOfRecords();
		// These rows fall on the first and last day of the range, to show that both ends are
		// included.
		db().insert("奖金", 2, "500.50", "", "2026-03-31");
		db().insert("晚饭", 3, "20.00", "", "2026-03-01");
		// Menu position 3 is BudgetStat; its picker months are zero-based, so 2 is March.
		Activity stat = fromMenu(3).get();
		((DatePicker) stat.findViewById(R.id.start_date)).updateDate(2026, 2, 1);
		((DatePicker) stat.findViewById(R.id.end_date)).updateDate(2026, 2, 31);
		click(stat, R.id.confirm);

		Activity result = next(stat).get();
		waitForTask();
		assertEquals(str(R.string.stat_date) + ":2026-03-01～2026-03-31", text(result, R.id.stat_date));
		// Income is 8000.00 + 500.50 = 8500.50, since the February salary is outside the range.
		// Expenses are 1500.00 + 12.50 + 20.00 = 1532.50, and the total is 8500.50 − 1532.50 =
		// 6968.00.
		assertEquals("8500.50|1532.50|6968.00", text(result, R.id.type_in) + "|" + text(result, R.id.type_out)
				+ "|" + text(result, R.id.stat_total));
		// 购物 sums 午饭 and 晚饭 (12.50 + 20.00 = 32.50); incomes come before expenses.
		assertEquals(Arrays.asList("奖金|收入|500.50", "工资|收入|8000.00", "房租|支出|1500.00", "购物|支出|32.50"),
				rows((ListView) result.findViewById(R.id.type_stat), R.id.cat_name, R.id.cat_type, R.id.cat_total));
	}

	@Test
	public void statisticsRefuseAStartDateAfterTheEndDate() {
		// Zero-based months: the start is 1 October and the end is 30 September.
		Activity stat = fromMenu(3).get();
		((DatePicker) stat.findViewById(R.id.start_date)).updateDate(2026, 9, 1);
		((DatePicker) stat.findViewById(R.id.end_date)).updateDate(2026, 8, 30);
		click(stat, R.id.confirm);
		assertEquals(str(R.string.startdate_gt_enddate), alert());
		// The refusal starts no result screen.
		assertNull(shadowOf(stat).getNextStartedActivity());
	}
}
