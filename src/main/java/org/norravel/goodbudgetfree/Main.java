/*
 * Builds the main menu as a grid whose item at position i shows IMAGES[i] with the string
 * LABELS[i] and, when clicked, starts SCREENS[i]. The three arrays are parallel, so a new menu
 * entry needs an element at the same index in each. A click starts the chosen screen over the menu
 * without finishing Main, so going back from a screen returns to the grid.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main menu: a grid whose items open the app's screens.
 */
public class Main extends Activity {

	// 菜单项的图片、文字与画面，顺序一致
	private static final int[] IMAGES = {R.drawable.budget_edit, R.drawable.icon, R.drawable.budget_query,
			R.drawable.budget_stat, R.drawable.cat_list, R.drawable.cat_edit, R.drawable.help};

	/**
	 * The loop is bounded by IMAGES.length, so this array and SCREENS must have at least that many
	 * entries, in the same order.
	 */
	private static final int[] LABELS = {R.string.add_rec, R.string.budget_list, R.string.budget_query,
			R.string.budget_stat, R.string.cat_manage, R.string.add_cata, R.string.settings};

	// The edit screens open in mode 0 (new) when no "mode" extra is given, and BudgetList
	// without extras lists every record.
	private static final Class<?>[] SCREENS = {BudgetEdit.class, BudgetList.class, BudgetQuery.class,
			BudgetStat.class, CatagoryList.class, CatagoryEdit.class, Settings.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// SimpleAdapter maps each item's "image" key to item_image and its "text" key to
		// item_text, so these keys must match the adapter's from array.
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < IMAGES.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", IMAGES[i]);
			// Labels are resolved to strings here, because the adapter binds the "text" value as
			// text and would show a raw resource id as a number.
			item.put("text", getResources().getString(LABELS[i]));
			items.add(item);
		}

		GridView menuGrid = (GridView)findViewById(R.id.menu_grid);
		menuGrid.setAdapter(new SimpleAdapter(this, items, R.layout.main_item,
				new String[] {"image", "text"}, new int[] {R.id.item_image, R.id.item_text}));

		// 菜单项点击的处理
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes SCREENS directly: position 3, for example, starts
				// BudgetStat.
				startActivity(new Intent(Main.this, SCREENS[position]));
			}
		});
	}
}
