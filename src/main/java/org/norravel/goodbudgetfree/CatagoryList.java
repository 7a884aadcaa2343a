/*
 * Lists every category, and on a long press offers a dialog to edit or delete the pressed one. The
 * long-click listener stores the row's id in mCurrentRecId before showing DIALOG_OPT. The dialog's
 * item handler reads that shared field when an item is chosen. Edit opens CatagoryEdit in mode 1;
 * delete goes ahead only when no record uses the category.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class CatagoryList extends Activity {
	private Cursor mCursor;
	private DBHelper mDBHelper;
	private ListView mCatList;
	/**
	 * 0 means no row has been chosen yet; AUTOINCREMENT ids start at 1, so 0 never names a real
	 * category.
	 */
	private int mCurrentRecId;
	private static final int DIALOG_OPT = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.catagory_list);

		mCatList = (ListView)findViewById(R.id.cat_list);
		
		StringBuffer sbSql = new StringBuffer();
		
		mDBHelper = new DBHelper(this);
		
		mCurrentRecId = 0;
		
		sbSql.append("SELECT ").append(DBHelper.Catagory._ID);
		sbSql.append(",").append(DBHelper.Catagory.NAME);
		sbSql.append(",").append(DBHelper.Catagory.TYPE);
		sbSql.append(" FROM ").append(DBHelper.CAT_TABLE_NAME);
		
		mCursor = mDBHelper.query(sbSql.toString(), null);
		// The activity manages the cursor's lifecycle, so it is deactivated and requeried along
		// with the activity.
		startManagingCursor(mCursor);
		
		// SimpleCursorAdapter needs a column named _id, which the query selects.
		ListAdapter la = new SimpleCursorAdapter(this, R.layout.catagory_list_item, mCursor,
				new String[] {DBHelper.Catagory._ID, DBHelper.Catagory.NAME, DBHelper.Catagory.TYPE},
				new int[] {R.id.cat_id, R.id.cat_name, R.id.cat_type});
		mCatList.setAdapter(la);
		mCatList.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBHelper.close();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_OPT :
			// 定义
			d = new AlertDialog.Builder(CatagoryList.this)
			.setItems(R.array.operate_items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mCurrentRecId != 0) {
						Resources rc = getResources();
						// which is the chosen index in R.array.operate_items: 0 edits and 1
						// deletes.
						switch (which) {
						case 0:
							// 修改处理
							Intent intent = new Intent(CatagoryList.this, CatagoryEdit.class);
							intent.putExtra("mode", 1);
							intent.putExtra("recId", mCurrentRecId);
							startActivity(intent);
							break;
							
						case 1:
							// 删除处理
							// 先判断是否有子记录
							if (mDBHelper.catCanDelete(mCurrentRecId)) {
								// 没有子记录，删除
								mDBHelper.deleteCat(mCurrentRecId);
								// Requerying refreshes the managed cursor so the deleted row drops
								// out of the list.
								mCursor.requery();
							} else {
								new AlertDialog.Builder(CatagoryList.this)
								.setMessage(rc.getString(R.string.cat_has_children))
								.setPositiveButton(rc.getString(R.string.confirm), null)
								.show();
							}
							break;
						}
					}
				}
			})
			.create();
			break;
	
		default:
			d = null;
			break;
		}
		
		return d;
		
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The id comes from the row's bound cat_id text, not from the list position.
			TextView tv = (TextView)view.findViewById(R.id.cat_id);
			mCurrentRecId = Integer.parseInt(tv.getText().toString());
			showDialog(DIALOG_OPT);

			// Returning false reports the long press as not consumed.
			return false;
		}
	};
}
