/*
 * Collects search filters and opens BudgetList with them as intent extras. The category spinner
 * lists "全部" and then every category name. Choosing a real category locks the type spinner to that
 * category's type, and choosing "全部" unlocks it. Confirm sends the name, type, category and
 * year-month text as they are, and BudgetList treats empty or "全部" values as no filter.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

public class BudgetQuery extends Activity {

	private EditText mName;
	private Spinner mBudgetType;
	private Spinner mBudgetCat;
	private EditText mDateTime;
	
	private DBHelper mDBHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_query);

        mName = (EditText) findViewById(R.id.budget_name);
        mBudgetType = (Spinner) findViewById(R.id.type);
        mBudgetCat = (Spinner) findViewById(R.id.budget_cat);
        mDateTime = (EditText) findViewById(R.id.date_time);

		// 取得数据库连接
		mDBHelper = new DBHelper(this);

		// 创建分类Spinner用Adapter
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	// Position 0 means all categories; BudgetList adds no clause for it.
    	adapter.add("全部");

        Cursor c = mDBHelper.query("SELECT _id,name FROM catagory",null);
    	while(c.moveToNext()) {
    		String name = c.getString(1);
    		adapter.add(name);
    	}
    	c.close();
    	
		mBudgetCat.setAdapter(adapter);

		// 为Spinner加上事件处理
		mBudgetCat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> v, View view, int pos, long id) {
				Spinner spinner = (Spinner) v;
				CharSequence text = spinner.getSelectedItem().toString();

				// A real category fixes the type, so the type spinner is locked to match it.
				if (! text.equals("全部")) {
					// 设置收入/支出为不可选
					mBudgetType.setEnabled(false);

					// The first row found for the name gives the type.
					Cursor c = mDBHelper.query("SELECT type FROM catagory WHERE name=?",
																	new String[]{text.toString()});
			    	c.moveToFirst();
			    	String type = c.getString(0);
			    	c.close();
					
					// Uses positions 1 and 2, one higher than the edit screen's 0 and 1.
					if (type.equals("收入")){
						// 设置为收入
						mBudgetType.setSelection(1);
					}else {
						// 设置为支出
						mBudgetType.setSelection(2);
					}
				}else{
					// With "全部" the type can be chosen freely again.
					mBudgetType.setEnabled(true);
				}
			} 
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
    	
        // 确定按钮事件的处理
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

		        // 将查询条件设置到Bundle
				Bundle data = new Bundle();
		        // Blank text is sent as an empty string, which BudgetList skips.
		        data.putString("name",mName.getText().toString());
		        data.putString("type",mBudgetType.getSelectedItem().toString());
		        data.putString("cat",mBudgetCat.getSelectedItem().toString());
		        // Used by BudgetList as a date prefix, so "yyyy-MM" matches every day of that
		        // month.
		        data.putString("yearMonth",mDateTime.getText().toString());

				Intent intent = new Intent(BudgetQuery.this, BudgetList.class);
				intent.putExtras(data);
				// This screen stays open under the list.
				startActivity(intent);
			}
		});
  
		// 取消按钮事件的处理
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//关闭画面
				BudgetQuery.this.finish();
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	// Releases the helper opened in onCreate.
    	super.onDestroy();

    	// 关闭数据库连接
    	mDBHelper.close();
    }
}
