/*
 * Reads a start and end date from two DatePickers and writes each as zero-padded yyyy-MM-dd text.
 * A start after the end shows an error dialog. Otherwise BudgetStatResult is started with the two
 * strings as "startDate" and "endDate" extras.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

public class BudgetStat extends Activity {

	private DatePicker mStartDatePicker;
	
	private DatePicker mEndDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_stat);

        mStartDatePicker = (DatePicker) findViewById(R.id.start_date);
        mEndDatePicker = (DatePicker) findViewById(R.id.end_date);

        // 确定按钮事件的处理
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
				// DatePicker months are zero-based, hence the +1. Padding keeps every string the
				// same width.
				StringBuffer startDateBuf = new StringBuffer();
				startDateBuf.append(mStartDatePicker.getYear());
				startDateBuf.append("-");
				startDateBuf.append(pad(mStartDatePicker.getMonth() + 1));
				startDateBuf.append("-");
				startDateBuf.append(pad(mStartDatePicker.getDayOfMonth()));
				StringBuffer endDateBuf = new StringBuffer();
				endDateBuf.append(mEndDatePicker.getYear());
				endDateBuf.append("-");
				endDateBuf.append(pad(mEndDatePicker.getMonth() + 1));
				endDateBuf.append("-");
				endDateBuf.append(pad(mEndDatePicker.getDayOfMonth()));
		        
				// 开始日期
				String startDate = startDateBuf.toString();
				// 结束日期
				String endDate = endDateBuf.toString();

				// Because the strings have the same width, compareTo orders them like dates. With
				// padding, month 9 is "09" and sorts before "10"; without it, "9" would sort after
				// "10".
				Resources r = BudgetStat.this.getResources(); 
				// 对比日期大小
				// 开始日期>结束日期，报错
				if (startDate.compareTo(endDate) > 0) {
					// The error dialog only reports the problem, and the pickers keep their
					// values.
					String msg = r.getString(R.string.startdate_gt_enddate);
					new AlertDialog.Builder(BudgetStat.this).setMessage(msg)
								.setPositiveButton(r.getString(R.string.confirm), null).show();
				}else{
	
					Intent intent = new Intent(BudgetStat.this, BudgetStatResult.class);
			        // 将开始日期、结束日期设置到Bundle
					Bundle extras = new Bundle();
					extras.putString("startDate",startDate);
					extras.putString("endDate",endDate);
					intent.putExtras(extras);
					
					// Equal start and end dates are allowed through.
					startActivity(intent);
				}
			}
		});
  
		// 取消按钮事件的处理
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//关闭画面
				BudgetStat.this.finish();
			}
		});
    }
    
    /**
     * Same two-digit padding as the edit screen: 5 becomes "05".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }
}
