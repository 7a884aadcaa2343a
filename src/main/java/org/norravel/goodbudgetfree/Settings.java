/*
 * Lets the user switch password protection on or off and set a new password, keeping the choice in
 * the "GoodBudgetPrefs" preferences. onCreate reads the saved flag to set the checkbox and the two
 * password fields, and a checkbox listener keeps the fields enabled in step with it. The confirm
 * handler validates the input, writes the flag and, when enabling, a fresh salt plus the hash from
 * hashPwd. The screen closes after a successful save or on cancel.
 */
package org.norravel.goodbudgetfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Settings extends Activity {
	/**
	 * Holds the saved flag at startup, then is overwritten with the checkbox state on each confirm
	 * click.
	 */
	private boolean mEnablePwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		// This file name must match the one read in the click handler.
		SharedPreferences settings = this.getSharedPreferences("GoodBudgetPrefs", MODE_PRIVATE);
		
		final CheckBox enablePwd = (CheckBox)findViewById(R.id.enable_pwd);
		final EditText newPwd = (EditText)findViewById(R.id.new_pwd);
		final EditText confirmPwd = (EditText)findViewById(R.id.confirm_pwd);
		
		// Defaults to false when the key is absent, so on first run both fields start disabled.
		mEnablePwd = settings.getBoolean("enablePwd", false);
		if (mEnablePwd){
			enablePwd.setChecked(true);
			newPwd.setEnabled(true);
			confirmPwd.setEnabled(true);
		} else {
			enablePwd.setChecked(false);
			newPwd.setEnabled(false);
			confirmPwd.setEnabled(false);
		}

		enablePwd.setFocusable(true);
		enablePwd.setFocusableInTouchMode(true);
		enablePwd.requestFocus();
	    enablePwd.requestFocusFromTouch();
	    
		enablePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				newPwd.setEnabled(isChecked);
				confirmPwd.setEnabled(isChecked);	
			}
		});
		
		Button confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Resources r = getResources();
				SharedPreferences settings = Settings.this.getSharedPreferences("GoodBudgetPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				mEnablePwd = enablePwd.isChecked();
				// Trimming means an all-space entry counts as empty and surrounding spaces are
				// never part of the hashed password.
				String snewPwd = newPwd.getText().toString().trim();
				String sconfirmPwd = confirmPwd.getText().toString().trim();
				if (mEnablePwd)	{
					if (snewPwd.equals("")) {
						// The dialog leaves the screen open so the user can correct the input.
						new AlertDialog.Builder(Settings.this)
						.setMessage(r.getString(R.string.pwd_empty))
						.setPositiveButton(r.getString(R.string.confirm), null)
						.show();
					} else if (!snewPwd.equals(sconfirmPwd)) {
						new AlertDialog.Builder(Settings.this)
						.setMessage(r.getString(R.string.confirm_pwd_error))
						.setPositiveButton(r.getString(R.string.confirm), null)
						.show();
					} else {
						// Only a salted PBKDF2 hash is stored under "pwd", its salt under "pwdSalt".
						byte[] salt = new byte[16];
						// A new salt on each save gives a different stored hash even for the same
						// password.
						new SecureRandom().nextBytes(salt);
						String ssalt = Base64.encodeToString(salt, Base64.NO_WRAP);
						editor.putString("pwdSalt", ssalt);
						editor.putString("pwd", hashPwd(snewPwd, ssalt));
						editor.putBoolean("enablePwd", mEnablePwd);
						// commit writes synchronously, so the values are saved before the activity
						// finishes.
						editor.commit();
						Settings.this.finish();
					}
				} else {
					// Only the flag changes here; any earlier "pwd" and "pwdSalt" entries stay
					// stored.
					editor.putBoolean("enablePwd", mEnablePwd);
					editor.commit();
					Settings.this.finish();
				}
			}
		});
		
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
                //返回主界面
            	Settings.this.finish();
			}
		});		
	}

	// The hash that Settings stores for a password and Login compares against.
	static String hashPwd(String pwd, String salt) {
		try {
			// Expects a NO_WRAP Base64 salt; 10000 iterations and a 256-bit key give 32 bytes,
			// encoded as 44 characters.
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Rethrows as unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
