/*
 * Robolectric tests for the category screens, which are reached from menu position 4 (the list)
 * and position 5 (a new category). Results are checked in the catagory table and the list. The
 * eight seeded categories have ids 1 to 8 in the order that listShowsTheSeededCategories expects,
 * and later tests select rows by those ids.
 */
package org.norravel.goodbudgetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.norravel.goodbudgetfree.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Jobs 10 to 13: categories listed, added, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CatagoryTest {

	private static final String CATEGORIES = "SELECT name, type FROM catagory";

	@Test
	public void listShowsTheSeededCategories() {
		ListView list = fromMenu(4).get().findViewById(R.id.cat_list);
		// The seed order, ids 1 to 8, with each category's type.
		assertEquals(Arrays.asList("工资|收入", "奖金|收入", "购物|支出", "生活费|支出", "房租|支出", "水费|支出", "电费|支出",
				"物业费|支出"), rows(list, R.id.cat_name, R.id.cat_type));
	}

	@Test
	public void addACategory() {
		Activity edit = fromMenu(5).get();
		assertEquals(str(R.string.new_cat), text(edit, R.id.title_text));
		// The surrounding spaces are trimmed before saving, as the stored 交通 shows.
		type(edit, R.id.cat_name, " 交通 ");
		((Spinner) edit.findViewById(R.id.type)).setSelection(1);
		click(edit, R.id.confirm);
		assertTrue(edit.isFinishing());
		// After the eight seeded rows, a new category gets _id 9.
		assertEquals(Arrays.asList("交通|支出"), table(CATEGORIES + " WHERE _id=9"));
	}

	@Test
	public void editACategoryFromTheList() {
		ActivityController<Activity> list = fromMenu(4);
		// Row 0 is 工资, and item 0 of the operations dialog is edit.
		longPress((ListView) list.get().findViewById(R.id.cat_list), 0, 0);
		Activity edit = next(list.get()).get();
		assertEquals(str(R.string.mod_cat), text(edit, R.id.title_text));
		assertEquals("工资|收入", text(edit, R.id.cat_name) + "|" + selected(edit, R.id.type));
		type(edit, R.id.cat_name, "薪水");
		click(edit, R.id.confirm);
		assertTrue(edit.isFinishing());
		// Only the name changes, and the type stays 收入.
		assertEquals(Arrays.asList("薪水|收入"), table(CATEGORIES + " WHERE _id=1"));
	}

	@Test
	public void categoryNamesMustBeGivenAndUnusedButByThemselves() {
		Activity add = fromMenu(5).get();
		click(add, R.id.confirm);
		assertEquals(str(R.string.cat_name_empty), alert());
		// An existing name, even one typed on the add screen, is refused as a duplicate.
		type(add, R.id.cat_name, "购物");
		click(add, R.id.confirm);
		assertEquals(str(R.string.cat_name_dup), alert());
		assertFalse(add.isFinishing());
		assertEquals(8, table(CATEGORIES).size());

		// Opens the edit screen for id 3 (购物) directly, with the extras that a long-press edit
		// would carry.
		Activity edit = start(new Intent(RuntimeEnvironment.getApplication(), CatagoryEdit.class)
				.putExtra("mode", 1).putExtra("recId", 3)).get();
		type(edit, R.id.cat_name, "工资");
		click(edit, R.id.confirm);
		assertEquals(str(R.string.cat_name_dup), alert());
		assertFalse(edit.isFinishing());
		// Keeping its own name is not a duplicate, so the save closes the screen.
		type(edit, R.id.cat_name, "购物");
		click(edit, R.id.confirm);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void deleteACategoryOnlyWhenNoRecordUsesIt() {
		db().insert("午饭", 3, "12.00", "", "2026-03-05");
		ListView list = fromMenu(4).get().findViewById(R.id.cat_list);
		// Row 2 is 购物, which the 午饭 record uses, so the delete is refused. Row 7, 物业费, has no
		// records, so it is deleted and the list shrinks to 7.
		longPress(list, 2, 1);
		assertEquals(str(R.string.cat_has_children), alert());
		longPress(list, 7, 1);
		assertEquals(Arrays.asList("工资", "奖金", "购物", "生活费", "房租", "水费", "电费"), table("SELECT name FROM catagory"));
		assertEquals(7, list.getCount());
	}
}
