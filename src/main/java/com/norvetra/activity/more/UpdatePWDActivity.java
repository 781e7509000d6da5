/*
 * Lets the user change the account password. Tapping the top bar's right button validates the
 * three fields: old and new must be non-empty, every field must be 6 to 16 characters after
 * trimming, and the new password must equal the repeat. On success it posts the old and new
 * passwords with the user's key, and when the server response passes validation it writes the new
 * password into the locally saved login and closes.
 */
package com.norvetra.activity.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.PridazaClient;
import com.norvetra.http.PridazaHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.login.database.LoginCache;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import org.json.JSONObject;

public class UpdatePWDActivity extends BaseActivity {
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText repeatPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		this.initTopBar();
		oldPwdEdit = (EditText) findViewById(R.id.change_oldpwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.change_newpwd_edit);
		repeatPwdEdit = (EditText) findViewById(R.id.change_repeatpwd_edit);
	}

	private void initTopBar() {
		TopBar topBar = (TopBar) findViewById(R.id.change_pwd_topbar);
		topBar.setRightBtnText(R.string.finish_str);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {
				String oldPwd = oldPwdEdit.getText().toString().trim();
				String newPwd = newPwdEdit.getText().toString().trim();
				String repeatPwd = repeatPwdEdit.getText().toString().trim();
				if (TextUtils.isEmpty(oldPwd)) {
					Helper.toast(UpdatePWDActivity.this,
							R.string.people_changepwd_input_old_pwd);
				} else if (TextUtils.isEmpty(newPwd)) {
					Helper.toast(UpdatePWDActivity.this, R.string.new_pwd_null);
				} else {
					// Because && short-circuits, only the first field that fails shows the length
					// toast, so the user sees one message at a time.
					if (checkLength(oldPwd) &&  checkLength(newPwd) && checkLength(repeatPwd)) {
						// Both values are trimmed before comparing, so surrounding spaces do not
						// cause a mismatch.
						if(newPwd.equals(repeatPwd)){
							requestChangePWD();
						}else{
							Helper.toast(UpdatePWDActivity.this,R.string.pwd_not_same);
						}
					}
				}
			}

			@Override
			public void leftBtnClick() {
				Helper.hideInputMethod(UpdatePWDActivity.this);
				finish();
			}
		});
	}
	
	private void requestChangePWD() {
		showCustomDialog();
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String newPwd = newPwdEdit.getText().toString().trim();
		PridazaHttpParams params = new PridazaHttpParams();
		params.put("Key", getKey());
		params.put("OldPwd", oldPwd);
		params.put("NewPwd", newPwd);
		PridazaClient.post(this, "https://api.app.example/api/UpdatePassword_7_0.ashx", params, new RequestInterface() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				super.onSuccess(statusCode, json);
				BaseModel model = ParseJSON.baseValidate(json);
				// The success toast, the cache update and finishing happen only when
				// ParseJSON.baseModel accepts the response.
				if (ParseJSON.baseModel(UpdatePWDActivity.this, model)) {
					Helper.toast(UpdatePWDActivity.this, R.string.people_changepwd_success_str);
					// The stored password is updated before finishing so a later automatic login
					// uses the new one.
					changeUserInfo();
					finish();
				}
			}

			@Override
			public void onFailure(String content) {
				super.onFailure(content);
				Helper.toast(UpdatePWDActivity.this, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish removes the dialog opened at the start of the request.
				removeCustomDialog();
			}
		});
	}
	
	/** 更改修改密码成功之后，更改本地缓存的密码 */
	private void changeUserInfo() {
		String newPwd = newPwdEdit.getText().toString().trim();
		// Rewrites the password of the last logged-in user in LoginCache and closes the cache
		// afterwards.
		LoginCache cache = new LoginCache(this);
    	UserInfo user = cache.getLastLoginUser();
    	user.setPassword(newPwd);
    	cache.saveUser(user);
    	cache.close();
	}
	
	private boolean checkLength(String pwd) {
		// Lengths 6 to 16 pass, so a five-character value like "abc12" fails with a toast and
		// returns false.
		if(pwd.length() < 6 || pwd.length() > 16){
			Helper.toast(this, R.string.pwd_alert);
			return false;
		}
		return true;
	}

	@Override
	protected void main() {
		
	}

}
