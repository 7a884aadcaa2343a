package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.security.MessageDigest;

/**
 * Launcher. Asks for the start password when Settings has enabled one, then opens the main menu.
 */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same preferences file and keys that Settings writes.
		final SharedPreferences settings = getSharedPreferences("GoodBudgetPrefs", MODE_PRIVATE);
		if (!settings.getBoolean("enablePwd", false)) {
			// 未启用密码，直接进入主菜单
			openMain();
			return;
		}

		setContentView(R.layout.login);
		final EditText loginPwd = (EditText)findViewById(R.id.login_pwd);

		// 确定按钮事件的处理
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources r = getResources();
				// Settings hashes the password trimmed, so the input is trimmed too.
				String pwd = loginPwd.getText().toString().trim();
				// No salt means the password was saved in plain text before hashing.
				String salt = settings.getString("pwdSalt", null);
				String msg = null;
				if (pwd.equals("")) {
					msg = r.getString(R.string.pwd_empty);
				} else if (!MessageDigest.isEqual((salt == null ? pwd : Settings.hashPwd(pwd, salt)).getBytes(),
						settings.getString("pwd", "").getBytes())) {
					msg = r.getString(R.string.pwd_error);
				}

				if (msg == null) {
					openMain();
				} else {
					new AlertDialog.Builder(Login.this)
						.setMessage(msg)
						.setPositiveButton(r.getString(R.string.confirm), null)
						.show();
				}
			}
		});
	}

	// 打开主菜单并关闭本画面
	private void openMain() {
		startActivity(new Intent(this, Main.class));
		finish();
	}
}
