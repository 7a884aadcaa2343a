/*
 * Shows budget records joined with their categories, with optional filters passed as intent extras
 * from the query screen. onCreate opens DBHelper and starts QueryTask. The task shows a progress
 * dialog, builds and runs the SQL in the background, then binds the cursor to the list on the UI
 * thread. A long press stores the row's record id and opens an options dialog: choice 0 opens
 * BudgetEdit in modify mode, and choice 1 deletes the record and requeries.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BudgetList extends Activity {

	// 操作选择
	private static final int DIALOG_OPT = 0;
	
	private ListView mBudgetList;
	
	/**
	 * The result of QueryTask. It is managed by the activity and requeried after a delete.
	 */
	private Cursor mCursor;
	
	/**
	 * 0 means no row has been long-pressed yet, and the options dialog does nothing in that case.
	 */
	private int mCurrentRecId;

	private DBHelper mDBHelper;

	private ProgressDialog mProgressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_list);
        
        // 预算列表
        mBudgetList = (ListView) findViewById(R.id.budget_list);

        // Null when the list is opened without filters; doInBackground checks for that.
        Bundle extras = getIntent().getExtras();
        
        // 取得数据库连接
        mDBHelper = new DBHelper(this);
        
        mCurrentRecId = 0;
        
        // The extras travel as the task's single parameter, params[0].
        new QueryTask().execute(new Bundle[] {extras});
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// 关闭数据库连接
    	mDBHelper.close();
    }

    /** 
     * 后台查询预算数据，查询期间显示进度对话框
     */
    class QueryTask extends AsyncTask<Bundle, Void, Cursor> {

    	/**
    	 * Runs on the UI thread before doInBackground, so the progress dialog covers the whole
    	 * query.
    	 */
    	protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(BudgetList.this, 
                    getResources().getText(R.string.wait_hit),
                    getResources().getText(R.string.on_doing), true);
        }
    	
       @Override 
       protected void onPostExecute(Cursor c) {
            mCursor = c;
            // Ties the cursor's lifecycle to the activity.
            startManagingCursor(mCursor);

            // Maps each selected column to a row view by position in the two arrays.
            // SimpleCursorAdapter needs the _id column, which is also shown in the budget_id view.
            ListAdapter adapter = new SimpleCursorAdapter(BudgetList.this, R.layout.budget_list_item, mCursor,
                    new String[] {"_id", "name", "amount", "cat_name", "type", "date", "remark"},
                    new int[] {R.id.budget_id, R.id.budget_name, R.id.budget_amount, R.id.budget_cat, R.id.budget_type, R.id.budget_date,R.id.budget_rem});
            
            mBudgetList.setAdapter(adapter);
        	
            // 长按事件处理
            mBudgetList.setOnItemLongClickListener(itemLongClickListener);

            // Closes the dialog opened in onPreExecute.
            mProgressDialog.dismiss();
        }
       
       // 查询用
       @Override
       protected Cursor doInBackground(Bundle... params) {
         	
           // 根据条件查询预算数据
           StringBuffer sbSql = new StringBuffer();
           // Base join of records and categories. Each filter below adds an "and" clause and its
           // value in the same order.
           sbSql.append("SELECT a.").append("_id");
           sbSql.append(",a.").append("name");
           sbSql.append(",a.").append("amount");
           sbSql.append(",b.").append("name").append(" AS cat_name");
           sbSql.append(",b.").append("type");
           sbSql.append(",a.").append("date");
           sbSql.append(",a.").append("remark");
           sbSql.append(" FROM ").append("goodbudget").append(" a");
           sbSql.append(",").append("catagory").append(" b");
           sbSql.append(" WHERE a.").append("cat_id");
           sbSql.append("=b.").append("_id");

           // Values for the ? placeholders, in the order their clauses were appended.
           ArrayList<String> paramList = new ArrayList<String>();

           // 如果输入了查询条件
           if (params[0] != null) {
	           String name = params[0].getString("name");
	           String cat = params[0].getString("cat");
	           String type = params[0].getString("type");
	           String yearMonth = params[0].getString("yearMonth");

	           // The name filter is an exact match.
	           if (name != null && ! name.equals(""))	{
	           		sbSql.append(" and a.").append("name").append("=?");
	           		paramList.add(name);
	           }
	           
	           // Empty text and "全部" both mean no type filter.
	           if (type != null && ! type.equals("") && ! type.equals("全部"))	{
	            	sbSql.append(" and b.").append("type").append("=?");
	            	paramList.add(type);
	           }
	           
	           // "全部" is the first entry the query screen puts in its category spinner, and it
	           // adds no clause.
	           if (cat != null && ! cat.equals("") && ! cat.equals("全部"))	{
	                sbSql.append(" and b.").append("name").append("=?");
	           		paramList.add(cat);
	           }
	           
	           // Prefix match on the date text: input "yyyy-MM" is bound as "yyyy-MM%".
	           if (yearMonth != null && ! yearMonth.equals(""))	{
	                sbSql.append(" and a.").append("date").append(" like ?");
	           		paramList.add(yearMonth + "%");
	           }
           }
           
           // 升序排序
           sbSql.append(" ORDER BY a.").append("date");

           // With no filters this is an empty array.
           String[] args = paramList.toArray(new String[0]);
         	
           // Runs on the background thread; the cursor goes to onPostExecute.
           return mDBHelper.query(sbSql.toString(), args);
           
       }

    }

    // 长按事件处理
    private AdapterView.OnItemLongClickListener itemLongClickListener
				= new AdapterView.OnItemLongClickListener() {
		// Takes the record id from the row's budget_id text view, not from the id argument.
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// 预算ID
			TextView textView = (TextView) view.findViewById(R.id.budget_id);

	        // 得到当前预算ID
	        mCurrentRecId = Integer.parseInt(textView.getText().toString());
	        
	        // 显示操作选项
	        showDialog(DIALOG_OPT);
			// Reports the long press as not consumed.
			return false;
		}
	};
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        // 操作选择
        case DIALOG_OPT:
        	
            // Built once by showDialog and reused. mCurrentRecId is read when an item is clicked,
            // so the dialog always acts on the latest long-pressed row.
            dialog = new AlertDialog.Builder(BudgetList.this)
            .setItems(R.array.operate_items,
            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	
				// 如果有当前预算项目
				if (mCurrentRecId != 0) {
		            // Item 0 edits and item 1 deletes, by their position in R.array.operate_items.
		            switch (whichButton) {
		            case 0:
		     			Intent intent = new Intent(BudgetList.this, BudgetEdit.class);
		    			// 以修改模式打开编辑画面
		    			intent.putExtra("mode",  1);
		    			intent.putExtra("recId",   mCurrentRecId);
		    			// Opens the edit screen in modify mode for the selected record.
		    			startActivity(intent);
		                break;
		            case 1:
						mDBHelper.delete(mCurrentRecId);
			            // 重新绑定数据
			            mCursor.requery();
		                break;
		            }
				}
	        }
            })
            .create();
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
}
