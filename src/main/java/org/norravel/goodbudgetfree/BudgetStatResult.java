/*
 * Shows income, expense and net totals, plus a per-category breakdown, for a date range passed in
 * the launching intent's extras. onCreate binds the views, writes the range label and starts
 * StatTask with the same extras bundle. The task shows a progress dialog, queries through the
 * shared DBHelper on a background thread, and then fills the views in onPostExecute. The helper is
 * closed in onDestroy.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BudgetStatResult extends Activity {
	/**
	 * Created in onCreate and closed in onDestroy, and also used by StatTask's background thread
	 * while it runs.
	 */
	private DBHelper mDBHelper;
	private TextView mTypeIn;
	private TextView mTypeOut;
	private TextView mStatTotal;
	private ListView mTypeStat;
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_stat_result);
		
		mTypeIn = (TextView)findViewById(R.id.type_in);
		mTypeOut = (TextView)findViewById(R.id.type_out);
		mStatTotal = (TextView)findViewById(R.id.stat_total);
		mTypeStat = (ListView)findViewById(R.id.type_stat);
		
		mDBHelper = new DBHelper(this);
		
		String sStatDate = getResources().getString(R.string.stat_date);
		TextView tv = (TextView)findViewById(R.id.stat_date);
		// The extras bundle is dereferenced without a null check, so the launching intent must
		// carry extras.
		Bundle bd = getIntent().getExtras();
		String startDate = bd.getString("startDate");
		String endDate = bd.getString("endDate");
		
		sStatDate += ":" + startDate + "～" + endDate;
		tv.setText(sStatDate);
		
		new StatTask().execute(bd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDBHelper.close();
	}
	
	/**
	 * The result array has a fixed layout: [0] income total, [1] expense total, [2] net total, [3]
	 * a list of row maps keyed "_id", "type" and "amount", which match the SimpleAdapter keys.
	 */
	class StatTask extends AsyncTask<Bundle, Void, Object[]>{

		@Override
		protected void onPostExecute(Object[] result) {
			mTypeIn.setText((String)result[0]);
			mTypeOut.setText((String)result[1]);
			mStatTotal.setText((String)result[2]);
			@SuppressWarnings("unchecked")
			ArrayList<HashMap<String, String>> resultList = (ArrayList<HashMap<String, String>>)result[3];
			ListAdapter la = new SimpleAdapter(BudgetStatResult.this, resultList, R.layout.type_stat_list,
					new String[]{"_id", "type", "amount"},
					new int[]{R.id.cat_name, R.id.cat_type, R.id.cat_total});
			mTypeStat.setAdapter(la);			
			
			// The dialog is dismissed only here, after every view has been filled.
			mProgressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(BudgetStatResult.this, 
					getResources().getText(R.string.wait_hit),
					getResources().getText(R.string.on_doing), true);			
		}

		@Override
		protected Object[] doInBackground(Bundle... params) {
			Object[] result = new Object[4];
			
			// 取得开始、结束日期
			String startDate = null;
			String endDate = null;
			// A null bundle leaves both dates null, so no date bound is applied.
			if (params[0] != null) {
				startDate = params[0].getString("startDate");
				endDate = params[0].getString("endDate");
			}
			
			// 取出总收入
			String bin = mDBHelper.getBudgetTotal("收入", startDate, endDate);
			// 取出总支出
			String bout = mDBHelper.getBudgetTotal("支出", startDate, endDate);
			DecimalFormat df = new DecimalFormat();
			df.setMinimumFractionDigits(2);
			df.setMaximumFractionDigits(2);
			df.applyPattern("#0.00");
			// getBudgetTotal returns already formatted strings, so they parse back cleanly; for
			// example "100.00" minus "30.50" gives "69.50".
			String btotal = df.format(Double.parseDouble(bin) - Double.parseDouble(bout));
			result[0] = bin;
			result[1] = bout;
			result[2] = btotal;
			
			ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
			ArrayList<String> paramList = new ArrayList<String>();
			
			StringBuffer sbSql = new StringBuffer();
			sbSql.append("SELECT b.").append(DBHelper.Catagory.NAME).append(" AS _id");
			sbSql.append(",b.").append(DBHelper.Catagory.TYPE).append(" AS type");
			sbSql.append(",a.").append(DBHelper.Budget.AMOUNT).append(" AS amount");
			sbSql.append(" FROM ").append(DBHelper.REC_TABLE_NAME).append(" a");
			sbSql.append(",").append(DBHelper.CAT_TABLE_NAME).append(" b");
			sbSql.append(" WHERE a.").append(DBHelper.Budget.CAT_ID).append("=");
			sbSql.append("b.").append(DBHelper.Catagory._ID);
			// Null or empty dates add no bound, and bounds are inclusive text comparisons on the
			// stored date column.
			if (startDate != null && !startDate.equals("") ) {
				sbSql.append(" and a.").append(DBHelper.Budget.DATE).append(">=?");
				paramList.add(startDate);
			}
			if (endDate != null && !endDate.equals("")) {
				sbSql.append(" and a.").append(DBHelper.Budget.DATE).append("<=?");
				paramList.add(endDate);
			}
			// 按分类名排序，保证同一分类的记录相邻
			sbSql.append(" ORDER BY b.").append(DBHelper.Catagory.TYPE).append(" desc")
					.append(",b.").append(DBHelper.Catagory.NAME);
			
			// Arguments are added in the same order as their placeholders, which rawQuery needs to
			// bind them correctly.
			String[] args = paramList.toArray(new String[0]);
			
			Cursor c = mDBHelper.query(sbSql.toString(), args);
			// Rows come sorted so that each category's records are adjacent, and the loop sums
			// runs of equal names. For rows (A,10), (A,5), (B,3): A plus 10 plus 5 gives 15; B
			// differs, so A 15.00 is emitted and sum restarts at 3; after the loop, B 3.00 is
			// emitted.
			if (c.getCount() != 0) {
				// 有数据
				c.moveToNext();
				String catName = c.getString(0); // cat name
				double sum = 0;
				// The step forward and back reads the first category name, then returns before the
				// first row so the loop still adds that row's amount.
				c.moveToPrevious(); // 回到最开始位置
				while (c.moveToNext()) { // 遍历（已进行分类处理）
					if (!catName.equals(c.getString(0))) {
						// name不同，是新的分类
						HashMap<String,String> row = new HashMap<String,String>();
						// 将上一个分类数据放到map
						c.moveToPrevious();
						row.put("_id", c.getString(0));
						row.put("type", c.getString(1));
						row.put("amount", df.format(sum));
						
						resultList.add(row);	// 放入集合
						c.moveToNext();
						// 重新初始化					
						sum = Double.parseDouble(c.getString(2));
						catName = c.getString(0);
					} else {
						// name相同，累加单金额金额
						sum += Double.parseDouble(c.getString(2));
					}
				}
				// 共通化最后一行的数据
				c.moveToPrevious();
				HashMap<String,String> lrow = new HashMap<String,String>();
				lrow.put("_id", c.getString(0));
				lrow.put("type", c.getString(1));
				lrow.put("amount", df.format(sum));
				
				resultList.add(lrow);	// 放入集合
			}
			c.close();
			result[3] = resultList;
			
			return result;
		}
		
	}
}
