/*
 * Edits a single budget record, either creating a new one or changing an existing one. The intent
 * extra "mode" chooses the path: 0 inserts a new record, and any other value updates "recId".
 * Categories are read into a spinner and a name-to-id map. The selected category sets the locked
 * income/expense spinner, and the date is kept in mYear/mMonth/mDay and shown as yyyy-MM-dd text.
 * Confirm checks the name and amount, turns the amount into two-decimal text, saves it through
 * DBHelper and closes the screen. onDestroy closes the helper.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BudgetEdit extends Activity  {

	// 日期选择对话框
	static final int DATE_DIALOG_ID = 1;
	
	private  TextView mTitleText;

	private  EditText mName;

	private  Spinner mBudgetType;

	private  Spinner mBudgetCat;

	private  EditText mAmount;

	private  TextView mSelDate;

	private  EditText mRemark;
	
	/**
	 * mYear, mMonth and mDay are the date shown on screen and in the picker. mMonth is zero-based,
	 * like Calendar and DatePicker.
	 */
	private int mYear;
	
	private int mMonth;
	
	private int mDay;
	
	/**
	 * 0 means new and anything else means modify. The stored record is loaded only when the value
	 * is exactly 1.
	 */
	private int mMode;
	
	/**
	 * Defaults to 0 when the extra is absent. It is read only by update and by the edit-mode
	 * query.
	 */
	private int mCurrentRecId;
	
	private DBHelper mDBHelper;
	
	// 分类id与名称的对应MAP
	private HashMap<String, Integer> mCatMap = new HashMap<String, Integer>();
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.budget_edit);

		// 画面模式（0：新建，1：修改）
		mMode = this.getIntent().getIntExtra("mode",0);
		
		// 当前被选中的记录ID
		 mCurrentRecId = this.getIntent().getIntExtra("recId",0);
		
		// 标题
        mTitleText = (TextView) findViewById(R.id.title_text);

        // 预算名称
        mName = (EditText) findViewById(R.id.budget_name);

        // 收入支出
        mBudgetType = (Spinner) findViewById(R.id.type);

        // 预算分类
        mBudgetCat = (Spinner) findViewById(R.id.budget_cat);

        // 发生时间
        mSelDate = (TextView) findViewById(R.id.sel_date);

        // 金额
        mAmount = (EditText) findViewById(R.id.budget_amount);

        // 备注
        mRemark = (EditText) findViewById(R.id.budget_rem);

		
        // Only the title changes with the mode; the form is the same for both.
        if (mMode == 0) {
        	mTitleText.setText(this.getResources().getString(R.string.new_budget));
        }else{
        	mTitleText.setText(this.getResources().getString(R.string.mod_budget));        
        }
        
        // 收入支出控件设置为不可操作
		mBudgetType.setEnabled(false);
        
		// 创建分类Spinner用Adapter
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,	android.R.layout.simple_spinner_item);
    	// Category names go into this adapter. The same names are the keys of mCatMap, so a
    	// selected item can be turned back into a category id.
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		
		// 取得数据库连接
		mDBHelper = new DBHelper(this);

		// 生成分类Spinner选项
        Cursor c = mDBHelper.query("SELECT _id,name FROM catagory",null);
    	// For each category row, the name is shown and mapped to its _id. If two rows share a
    	// name, the spinner lists both but the map keeps the id of the last one read.
    	while(c.moveToNext()) {
    		String name = c.getString(1);
    		adapter.add(name);
    		mCatMap.put(name, c.getInt(0));
    	}
    	c.close();
    	
    	// 判断是否有分类
    	if (mCatMap.size() == 0) {
    		// 当前没有分类
            new AlertDialog.Builder(this)
            .setMessage(this.getResources().getString(R.string.has_no_cat))
            .setPositiveButton(this.getResources().getString(R.string.confirm),
            	new DialogInterface.OnClickListener() {
                // The only button closes the screen, because a record cannot be saved without a
                // category.
                public void onClick(DialogInterface dialog, int whichButton) {
            		BudgetEdit.this.finish();
                }
            }).show();
    	}else {
    		// 将adapter跟Spinner控件绑定
        	mBudgetCat.setAdapter(adapter);
        	
        	// 设置选中事件
        	mBudgetCat.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
    			// Looks up the selected category's type by name and uses the first row. The value
    			// "收入" selects position 0 of the disabled type spinner; any other value selects 1.
    			public void onItemSelected(AdapterView<?> v, View view, int pos, long id) {
    				Spinner spinner = (Spinner) v;
    				CharSequence text = spinner.getSelectedItem().toString();

    				Cursor c1 = mDBHelper.query("SELECT type FROM catagory WHERE name=?",
    				new String[]{text.toString()});
    		    	c1.moveToFirst();
    		    	String type = c1.getString(0);
    		    	c1.close();
    				
    				if (type.equals("收入")){
    					// 设置为收入
    					mBudgetType.setSelection(0);
    				}else {
    					// 设置为支出
    					mBudgetType.setSelection(1);
    				}
    			}
    				
    			public void onNothingSelected(AdapterView<?> arg0) {
    			}
        	});
        	// Starts the form on the first category.
        	mBudgetCat.setSelection(0);
    		
        	// 获取当前Calendar
        	Calendar calendar = Calendar.getInstance();
    		// The date defaults to today. mMonth gets Calendar's zero-based month, so March is
    		// stored as 2.
    		mYear = calendar.get(Calendar.YEAR);
    		mMonth = calendar.get(Calendar.MONTH);
    		mDay = calendar.get(Calendar.DAY_OF_MONTH);
    		
    		// 日期选择按钮点击的处理
    		Button pickDate = (Button)findViewById(R.id.choose_date);
    		pickDate.setOnClickListener(new Button.OnClickListener() {
    			public void onClick(View v) {
                    // onCreateDialog builds the picker only once. onPrepareDialog then loads the
                    // current fields into it every time it is shown.
                    showDialog(DATE_DIALOG_ID);
    			}
    		});
    		
    		// 确定按钮事件的处理
    		Button confirm = (Button)findViewById(R.id.confirm);
    		confirm.setOnClickListener(new Button.OnClickListener() {
    			public void onClick(View v) {

    				String name = mName.getText().toString().trim();
    				String sCatKey = mBudgetCat.getSelectedItem().toString();
    				// Unboxes the id for the selected name. The key always comes from the same
    				// names that filled the map.
    				int iCat = mCatMap.get(sCatKey);
    				String amount = mAmount.getText().toString().trim();
    				// The saved date is whatever text is on screen: today from updateDisplay, the
    				// loaded record's date, or the last picker choice.
    				String date = mSelDate.getText().toString();
    				String remark = mRemark.getText().toString().trim();
    				
    		    	// The "#0.00" pattern always gives two decimals and at least one integer
    		    	// digit, so ".5" becomes "0.50" and "3.456" becomes "3.46".
    		    	DecimalFormat df = new DecimalFormat();   
    		    	df.setMinimumFractionDigits(2);
    		    	df.setMaximumFractionDigits(2);
    		    	df.applyPattern("#0.00");
    				
    				boolean bSuccess = true;
    				Resources r = BudgetEdit.this.getResources(); 
    				String msg;
    				
    				// 检查项目名是否为空
    				if(name.equals("")){
    					// 项目名为空
    					msg = r.getString(R.string.budget_name_empty);
    					// The checks run in order (empty name, empty amount, bad amount format),
    					// and only the first failure is shown. In every failing case the screen
    					// stays open.
    					new AlertDialog.Builder(BudgetEdit.this).setMessage(msg)
    								.setPositiveButton(r.getString(R.string.confirm), null).show();
    					bSuccess = false;
    				}else if (amount.equals("")) {
    					// 金额为空
    					msg = r.getString(R.string.budget_amount_empty);
    					new AlertDialog.Builder(BudgetEdit.this).setMessage(msg)
    								.setPositiveButton(r.getString(R.string.confirm), null).show();
    					bSuccess = false;
    				}else {
    					// 检查金额是否合法
    					Pattern pattern = Pattern.compile("^\\d*\\.?\\d*$");   
    					// The regex accepts digits with at most one dot, such as "12", "12." and
    					// ".5", and rejects "-3", "1,000" and "1.2.3". A lone "." also matches the
    					// regex, so it is rejected separately because parseDouble would throw on
    					// it.
    					Matcher isNum = pattern.matcher(amount);   
    					if(amount.equals(".") || ! isNum.matches())  {
    						msg = r.getString(R.string.budget_amount_invalid);
    						new AlertDialog.Builder(BudgetEdit.this).setMessage(msg)
    									.setPositiveButton(r.getString(R.string.confirm), null).show();
    						bSuccess = false;
    					}
    				}

    				if (bSuccess) {
    					// Stores the normalised text, so "7" is saved as "7.00".
    					amount =	df.format(Double.parseDouble(amount));
    					
    					// 插入、更新预算数据
    					if (mMode == 0) {
    						// New record: category id, formatted amount and date text are inserted
    						// as shown.
    						mDBHelper.insert(name,iCat,amount,remark, date);
    					}else{
    						// Overwrites the record with id mCurrentRecId, which comes from the
    						// list screen's long-press.
    						mDBHelper.update(mCurrentRecId,name,iCat,amount,remark, date);
    					}

    					// 关闭画面
    					BudgetEdit.this.finish();
    					
    				}
    				
    			}
    		});
  
    		// 取消按钮事件的处理
    		Button cancel = (Button)findViewById(R.id.cancel);
    		cancel.setOnClickListener(new Button.OnClickListener() {
    			public void onClick(View v) {
    				//关闭画面
    				BudgetEdit.this.finish();
    			}
    		});
    		
            // Fills the date label with today's date; in edit mode it is replaced just below.
            updateDisplay();
            
    		// 编辑模式
    		if (mMode == 1) {

    			// 根据条件查询预算数据
    			StringBuffer sbSql = new StringBuffer();
    			// Joins the record to its category so the form can be filled by name. The ? is
    			// bound to mCurrentRecId.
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
    			sbSql.append(" and a.").append("_id").append("=?");
	    		Cursor c2 = mDBHelper.query(sbSql.toString(),
	    	    		new String[]{String.valueOf(mCurrentRecId)});
	    		// Columns are then read by index: 1 name, 2 amount, 3 cat_name, 4 type, 5 date, 6
	    		// remark.
	    		c2.moveToFirst();
	
	    		mName.setText(c2.getString(1));
	    		mAmount.setText(c2.getString(2));
	    		if (c2.getString(4).equals("收入")){
					// 设置为收入
	    			mBudgetType.setSelection(0);
				}else {
					// 设置为支出
					mBudgetType.setSelection(1);
				}
	    		// Picks the spinner position whose text equals the record's category name.
	    		mBudgetCat.setSelection(adapter.getPosition(c2.getString(3)));
	    		
	    		String date = c2.getString(5);
	    		mSelDate.setText(date);
	    		// Splits the stored yyyy-MM-dd text. A month part of "03" becomes mMonth 2, so the
	    		// picker and updateDisplay show the same month.
	    		String[] aDate =  date.split("\\-");
	    		mYear=Integer.parseInt(aDate[0]);
	    		mMonth=Integer.parseInt(aDate[1])-1;
	    		mDay=Integer.parseInt(aDate[2]);
	    		
	    		mRemark.setText(c2.getString(6));

	    		c2.close();

    		}
    	}

    }
    
    /**
     * Releases the helper opened in onCreate.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// 关闭数据库连接
    	mDBHelper.close();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID builds a dialog; any other id returns null.
        Dialog dialog = null;
        switch (id) {
	        case DATE_DIALOG_ID:
	            dialog = new DatePickerDialog(this,
	                mDateSetListener,
	                mYear, mMonth, mDay);
	            break;
        }
        return dialog;
    }
    
    // 日期选择响应
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            // Stores the picked date and rewrites the label, and that label is the value saved on
            // confirm.
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };
        
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DATE_DIALOG_ID:
        	((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
            break;
        }
    }
    
    private void updateDisplay() {
        // Formats the label as yyyy-MM-dd, adding 1 to the zero-based month.
        mSelDate.setText(
            new StringBuilder()
                    .append(mYear).append("-")
                   .append(pad(mMonth + 1)).append("-")
                    .append(pad(mDay)));
    }
    
    /**
     * Left-pads to two digits: 7 becomes "07" and 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
}
