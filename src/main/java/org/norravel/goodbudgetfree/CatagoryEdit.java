/*
 * A form to create a category or to rename and retype one. The intent extra "mode" picks new (0,
 * the default) or edit (1); in edit mode "recId" names the row, whose values are loaded into the
 * fields. Confirm rejects an empty or duplicate name with an alert, otherwise inserts or updates
 * and finishes. Cancel just finishes.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class CatagoryEdit extends Activity {
	private EditText mName;
	private Spinner mType;
	private DBHelper mDBHelper;
	private int mMode;
	private int mCurrentRecId;
	private TextView mTitleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.catagory_edit);

		// 取得处理模式(新建/修改)
		mMode = getIntent().getIntExtra("mode", 0);
		// 取得当前记录ID
		mCurrentRecId = getIntent().getIntExtra("recId", 0);
		
		mTitleText = (TextView)findViewById(R.id.title_text);
		mName = (EditText)findViewById(R.id.cat_name);
		mType = (Spinner)findViewById(R.id.type);
		
		mDBHelper = new DBHelper(this);
		
		if (mMode == 0) {
			mTitleText.setText(getResources().getString(R.string.new_cat));
		} else {
			mTitleText.setText(getResources().getString(R.string.mod_cat));
		}
		
		// 完成
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean bSuccess = true;	// 数据检查 成功/失败
				// Trimming makes a whitespace-only name count as empty, and stores names without
				// outer spaces.
				String name = mName.getText().toString().trim();
				String type = mType.getSelectedItem().toString();
				
				// 获得resources实例
				Resources rc = getResources();
				// 检查名称
				if (name.equals("")) {
					bSuccess = false;
					String msg = rc.getString(R.string.cat_name_empty);
					new AlertDialog.Builder(CatagoryEdit.this)
						.setMessage(msg)
						.setPositiveButton(rc.getString(R.string.confirm), null)
						.show();
				} else if (mDBHelper.catNameCheck(name, mMode, mCurrentRecId)) {
					bSuccess = false;
					String msg = rc.getString(R.string.cat_name_dup);
					new AlertDialog.Builder(CatagoryEdit.this)
						.setMessage(msg)
						.setPositiveButton(rc.getString(R.string.confirm), null)
						.show();
				}
				// When a check fails the activity stays open behind the alert so the user can
				// correct the input.
				if (bSuccess) {
					if (mMode == 0) {
						// 新建模式
						// 插入数据
						mDBHelper.insertCat(name, type);
					} else {
						// 修改模式
						mDBHelper.updateCat(mCurrentRecId, name, type);
					}
					finish();
				}
			}
		});
		
		// 取消
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CatagoryEdit.this.finish();
			}
		});
		
		// 修改模式
		if (mMode == 1) {
			// 查找当前记录
			Cursor c = mDBHelper.query("SELECT " + DBHelper.Catagory.NAME + "," + DBHelper.Catagory.TYPE + " FROM " + DBHelper.CAT_TABLE_NAME
					+ " WHERE " + DBHelper.Catagory._ID + "=?", new String[] {String.valueOf(mCurrentRecId)});
			// Reads the single matching row; the record named by recId is expected to exist.
			c.moveToFirst();
			mName.setText(c.getString(0));
			// Position 0 is chosen for type "收入" and 1 for any other value, so the spinner's
			// entries must follow that order.
			mType.setSelection(c.getString(1).equals("收入") ? 0 : 1);
			
			c.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBHelper.close();
	}
}
