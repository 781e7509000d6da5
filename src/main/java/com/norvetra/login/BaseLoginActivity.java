/*
 * Base login screen that other login screens extend. onCreate sets the layout returned by
 * getContentViewLayout, binds the username and password fields, the dropdown arrow, the two clear
 * icons and the login button, then attaches their listeners. main() reads the add-account flag;
 * when it is false it fills the fields from the LoginCache last-login user. The dropdown lists
 * every cached account: picking one fills both fields, and deleting one asks for confirmation
 * first. A valid submit goes to login(), which passes the credentials to
 * LoginHelper.requestLoginServer and on success ends the screen with RESULT_OK through
 * loginSuccess.
 */
package com.norvetra.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvetra.WebActivity;
import com.norvetra.base.BaseActivity;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.PridazaClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.AccountTipAdapter;
import com.norvetra.login.model.LoginModel;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.DialogUtil;
import com.norvetra.util.Helper;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.pridaza.chs.R;

import java.util.ArrayList;

/**
 * @description 界面上有两个editText（用户名,用户密码）,标题栏右边有个“注册”按钮，登陆按钮
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * Key for the add-account flag, used both as the intent extra that main reads and as the
     * saved-state key; LoginHelper.startLogin writes it through LoginActivity.NEW_LOGIN.
     */
    public static final String NEW_LOGIN = "add_account";

    /**
     * onActivityResult treats a RESULT_OK result under this request code as a completed login.
     */
    public static final int REGISTER_REQUEST_CODE = 10;

    /**
     * 是否是添加账号
     */
    protected boolean addAccount = false;

    /**
     * Public so LoginActivity can point it at the top bar of its own layout.
     */
    public TopBar mTopBar;

    private EditText userNameEdit;

    public EditText passwordEdit;

    /**
     * Made VISIBLE or GONE by showDeleteView from the count of cached accounts, GONE in
     * add-account mode, and rotated by arrowExpansion while the dropdown is open.
     */
    private ImageView arrowView; // 显示账号下拉图标

    /**
     * Shown only while the username field has focus and non-blank text; see delUserBtnVisible.
     */
    private ImageView delUserView; // 删除用户名

    /**
     * Shown only while the password field has focus and non-blank text; see delPwdBtnVisible.
     */
    private ImageView delPwdView; // 删除密码

    private Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridable layout must contain every id looked up below, or findViewById returns
        // null and the listener setup after it throws.
        setContentView(getContentViewLayout());
        initTopBar();
        userNameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        arrowView = (ImageView) findViewById(R.id.arrow_btn);
        delUserView = (ImageView) findViewById(R.id.del_username_btn);
        delPwdView = (ImageView) findViewById(R.id.del_pwd_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        // The three init calls come after all fields are bound, because their listeners read those
        // fields.
        initLoginBtn();
        initViewListener();
        initForgetText();
    }

    public void startRegister() {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        // Builds the registration page address from the app_old string resource and opens it in
        // WebActivity with startActivity, so no request code is attached.
        intent.putExtra("UrlPath", String.format("https://api.study-portal.example/api/UserReg/%1$s",
                getString(R.string.app_old)));
        intent.putExtra("Title", getString(R.string.register));
        startActivity(intent);
    }

    private void initTopBar() {
        mTopBar = (TopBar) findViewById(R.id.login_topbar);
        // getRegisterEnable returns false in this class, so the right button stays hidden unless a
        // subclass overrides it.
        if (getRegisterEnable()) {
            mTopBar.setRightBtnText(getString(R.string.register));
        } else {
            mTopBar.setRightVisible(false);
        }
        mTopBar.setTopBarClickListener(new TopBarClickListener() {
            @Override
            public void rightBtnClick() {
                startRegister();
            }

            @Override
            public void leftBtnClick() {
                onBackPressed();
            }
        });
    }

    private void initLoginBtn() {
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input of only spaces counts as empty; for example "
                // " in the username field shows the username_is_null toast and no request is sent.
                String userName = userNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    Helper.toast(getApplicationContext(), R.string.username_is_null);
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    Helper.toast(getApplicationContext(), R.string.password_is_null);
                    return;
                }

                login(userName, password);
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAccountList();
            }
        });
    }

    private void initForgetText() {
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                // The reset-password page gets three query values: a fixed client type of 0, the
                // app_old resource and the key from getKey().
                intent.putExtra(
                        "UrlPath",
                        String.format(
                                "https://api.study-portal.example/api/MobilePage/ResetPwd.aspx?clienttype=%1$s&oid=%2$s&key=%3$s",
                                0, getString(R.string.app_old), getKey()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void main() {
        // The flag defaults to false when the extra is absent, which is the normal login mode.
        addAccount = getIntent().getBooleanExtra(NEW_LOGIN, false);

        // In normal mode the last cached user prefills both fields and the back button is hidden;
        // in add-account mode the fields stay empty and the dropdown arrow is removed.
        if (!addAccount) {
            LoginCache helper = new LoginCache(this);
            UserInfo lastLoginUser = helper.getLastLoginUser();
            helper.close();
            if (lastLoginUser != null) {
                userNameEdit.setText(lastLoginUser.getUserName());
                passwordEdit.setText(lastLoginUser.getPassword());
            }
            // Despite its name, showDeleteView only decides whether the dropdown arrow is shown.
            showDeleteView();
            mTopBar.setLeftVisible(false);
        } else {
            arrowView.setVisibility(View.GONE);
        }
        // Needed when nothing was prefilled, because the watchers only update the button when text
        // changes.
        resetLoginBtnState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the flag so onRestoreInstanceState can restore it after the activity is
        // recreated.
        outState.putBoolean(NEW_LOGIN, addAccount);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        addAccount = savedInstanceState.getBoolean(NEW_LOGIN, false);
    }

    private void initViewListener() {
        delUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.setText("");
            }
        });
        delPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        // The watchers run after every edit, including setText from the prefill and from the
        // dropdown. This keeps the clear icon and the login button state in step with the text.
        userNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                delUserBtnVisible();
                resetLoginBtnState();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                delPwdBtnVisible();
                resetLoginBtnState();
            }
        });

        // Clear-icon visibility depends on focus, so a focus change must recompute it even when
        // the text has not changed.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                delPwdBtnVisible();
            }
        });

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                delUserBtnVisible();
            }
        });
    }

    /**
     * Unlike the click handler, this check does not trim. A username of "  " enables the button,
     * but a click is still rejected with a toast.
     */
    private void resetLoginBtnState() {
        String userName = userNameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        boolean enable = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
        loginBtn.setEnabled(enable);
    }

    /**
     * For example, a focused field holding " a " shows the icon, and the same text in an unfocused
     * field hides it. INVISIBLE keeps the icon's space in the layout, unlike GONE.
     */
    private void delUserBtnVisible() {
        String userName = userNameEdit.getText().toString().trim();
        if (userNameEdit.isFocused() && userName.length() > 0) {
            delUserView.setVisibility(View.VISIBLE);
        } else {
            delUserView.setVisibility(View.INVISIBLE);
        }
    }

    private void delPwdBtnVisible() {
        String pwd = passwordEdit.getText().toString().trim();
        if (passwordEdit.isFocused() && pwd.length() > 0) {
            delPwdView.setVisibility(View.VISIBLE);
        } else {
            delPwdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a LoginCache, counts the saved accounts and closes it again; the arrow is GONE when
     * there are none.
     */
    private void showDeleteView() {
        LoginCache helper = new LoginCache(this);
        ArrayList<UserInfo> userList = helper.getAll();
        helper.close();
        arrowView.setVisibility(userList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * true rotates the arrow from 0 to 180 degrees and false from 180 to 360, so each open and
     * close cycle ends at the starting angle; each animation lasts 300 ms.
     */
    private void arrowExpansion(boolean flag) {
        float from = 0;
        float to = 180;
        if (!flag) {
            from = 180;
            to = 360;
        }
        ObjectAnimator.ofFloat(arrowView, "rotation", from, to).setDuration(300).start();
    }

    private void showAccountList() {
        LoginCache helper = new LoginCache(this);
        final ArrayList<UserInfo> userList = helper.getAll();
        helper.close();
        // With no cached accounts, no popup opens and the arrow does not rotate.
        if (userList.size() == 0) {
            return;
        }

        arrowExpansion(true);

        View view = LayoutInflater.from(this).inflate(R.layout.account_tip_layout, null);
        int width = DeviceUtil.getDisplayWidth(this);
        // The popup is as wide as the display, while the list inside it takes the divider's width.
        // This width is only non-zero after layout, which has happened by the time the arrow can
        // be clicked.
        final PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        View dividerView = findViewById(R.id.devider_view);
        ListView accountView = (ListView) view.findViewById(R.id.account_view);
        accountView.getLayoutParams().width = dividerView.getWidth();
        accountView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        accountView
                .setAdapter(new AccountTipAdapter(userList, new AccountTipAdapter.TipAccountListener() {
                    @Override
                    public void onClickDelete(int position) {
                        // Dismissing first fires the dismiss listener, so the arrow turns back
                        // before the confirmation dialog appears.
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // position indexes the same userList that was given to the adapter, so it
                        // selects the row that was tapped.
                        UserInfo userInfo = userList.get(position);
                        deleteAccountDialgo(userInfo);
                    }
                }));

        accountView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // setText fires the watchers, which refresh the login button; the clear-icon calls
                // below also run explicitly.
                UserInfo userInfo = userList.get(position);
                userNameEdit.setText(userInfo.getUserName());
                passwordEdit.setText(userInfo.getPassword());

                delUserBtnVisible();
                delPwdBtnVisible();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrowExpansion(false);
            }
        });
        // Focusable, outside-touchable and with a background set, the popup closes when the user
        // touches outside it. Every dismissal runs onDismiss, which rotates the arrow back.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.trans));
        // Drops the list directly under the divider view with no offset.
        popupWindow.showAsDropDown(dividerView, 0, 0);
    }

    /**
     * Asks for confirmation with the account name put into the delete_account_alert string. Only
     * the sure button deletes the account from the cache, and the other button does nothing.
     */
    private void deleteAccountDialgo(final UserInfo userInfo) {
        DialogUtil.showSureDialog(this,
                String.format(getString(R.string.delete_account_alert), userInfo.getUserName()),
                new DialogUtil.AlertDialogListener() {
                    @Override
                    public void onSureClick() {
                        LoginCache helper = new LoginCache(BaseLoginActivity.this);
                        helper.deleteUser(userInfo);
                        helper.close();

                        String userName = userNameEdit.getText().toString().trim();
                        // When the deleted account is the one shown (the trimmed username
                        // matches), both fields are cleared so stale credentials do not remain.
                        if (userName.equals(userInfo.getUserName())) {
                            userNameEdit.setText("");
                            passwordEdit.setText("");
                        }
                    }

                    @Override
                    public void onClearClick() {

                    }
                });
    }


    /**
     * 用户名和密码登陆
     *
     * @param userName
     * @param password
     */
    protected void login(final String userName, final String password) {
        // The progress dialog is removed in both callbacks, so it closes on success and on error.
        showCustomDialog(getString(R.string.logining));

        LoginHelper.requestLoginServer(getApplication(), userName, password,
                new LoginHelper.LoginListener() {
                    @Override
                    public void onSuccess(LoginModel loginModel) {
                        removeCustomDialog();
                        loginSuccess();
                    }

                    @Override
                    public void onError(String error) {
                        removeCustomDialog();
                        // On error this screen only logs the message; the network-failure toast
                        // comes from LoginHelper.
                        Helper.log(error);
                    }
                });
    }

    /**
     * Reached from a successful login, from a registration result and from LoginActivity's push
     * event. It hides the keyboard, returns RESULT_OK to the caller and closes the screen.
     */
    protected void loginSuccess() {
        Helper.hideInputMethod(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
            loginSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the HTTP requests that PridazaClient associates with this activity, before the
        // base teardown runs.
        PridazaClient.cancel(this);
        super.onDestroy();
    }

    /**
     * Subclass hook that controls whether the top bar shows the register button; false by default.
     */
    public boolean getRegisterEnable() {
        return false;
    }

    /**
     * Subclass hook for the layout set in onCreate; it must provide the view ids that onCreate
     * looks up.
     */
    public int getContentViewLayout() {
        return R.layout.layout_login;
    }
}
