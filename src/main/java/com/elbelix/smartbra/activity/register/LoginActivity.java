/*
 * Signs the user in with phone and password and routes them by the state of their profile. The
 * fields start with the last saved account and password. A shared text watcher and focus listener
 * show each field's clear icon only while it has text. doLogin checks the inputs and the network,
 * then reads the response as raw JSON. A missing body shows an error. A body whose sex value fails
 * the check saves the uid and opens CompleteRegisterInfoActivity. Any other body is parsed into
 * LoginResult and saved, and the home screen opens. Links lead to the register and
 * forgotten-password screens.
 */
package com.elbelix.smartbra.activity.register;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.result.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

public class LoginActivity extends BaseTitleActivity {

    private EditText mEditUser, mEditPwd;
    private ImageView mClearPhone, mClearPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(View.GONE);
        setContentViewWithTop(R.layout.activity_login);

        initView();
        initData();
        setListener();
    }

    @Override protected void onDestroy() {
        DebugLog.e("登陆界面销毁");
        super.onDestroy();
    }

    private void initView() {
        mEditUser = (EditText) this.findViewById(R.id.phone_editor);
        mEditPwd = (EditText) this.findViewById(R.id.pwd_editor);

        mClearPhone = (ImageView) this.findViewById(R.id.iv_clear_phone);
        mClearPwd = (ImageView) this.findViewById(R.id.iv_clear_pwd);
    }

    private void initData() {
        // 沿用上次登陆的用户名和密码
        mEditPwd.setText(PreferUtils.getPwd(this));
        mEditUser.setText(PreferUtils.getAccount(this));
    }

    private void setListener() {
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);

        mClearPwd.setOnClickListener(this);
        mClearPhone.setOnClickListener(this);

        mEditPwd.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditUser.setOnFocusChangeListener(mOnFocusChangeListener);

        mEditUser.addTextChangedListener(mTextWatcher);
        mEditPwd.addTextChangedListener(mTextWatcher);
    }

    /**
     * One watcher serves both fields, so any edit recomputes the visibility of both clear icons
     * from the current texts.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count,
            int after) {
        }

        @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (TextUtils.isEmpty(mEditUser.getText().toString())) {
                mClearPhone.setVisibility(View.INVISIBLE);
            } else {
                mClearPhone.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mEditPwd.getText().toString())) {
                mClearPwd.setVisibility(View.INVISIBLE);
            } else {
                mClearPwd.setVisibility(View.VISIBLE);
            }
        }

        @Override public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Gaining focus shows the icon only if the field has text, and losing focus hides it only if
     * the field is empty. A filled field therefore keeps its icon after focus leaves.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();
            if (id == R.id.phone_editor) {
                String phone = mEditUser.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(phone)) {
                        mClearPhone.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        mClearPhone.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (id == R.id.pwd_editor) {
                String pwd = mEditPwd.getText().toString();
                if (hasFocus) {
                    if (!TextUtils.isEmpty(pwd)) {
                        mClearPwd.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(pwd)) {
                        mClearPwd.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_pwd:
                // Clearing the text fires the text watcher, which then hides this field's clear
                // icon.
                mEditPwd.setText("");
                break;
            case R.id.iv_clear_phone:
                mEditUser.setText("");
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.register_btn:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.login_btn:
                doLogin();
                break;
            default:
                break;
        }
    }

    private void doLogin() {
        final String phone = mEditUser.getText().toString();
        final String pwd = mEditPwd.getText().toString();
        Resources res = getResources();
        // Checks run in this order: phone, password, password format, network. The first failure
        // shows its message and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            toast(res.getString(R.string.login_hint_input_phone));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            toast(res.getString(R.string.login_hint_input_pwd));
            return;
        }

        if (!Utils.matchsNumbersOrLetters(pwd)) {
            toast(res.getString(R.string.login_hint_input_valid_pwd));
            return;
        }

        if (!Utils.isNetworkAvailable(this)) {
            toast(res.getString(R.string.please_check_network));
            return;
        }
        showLoading(res.getString(R.string.login_loading_tip));
        // A plain AsyncHttpResponseHandler is used so the raw JSON can be inspected before it is
        // mapped to LoginResult.
        RequestHandle rh = ApiUtils.login(phone, pwd, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dismissLoading();
                String json;
                // A null body ends here with only the loading dialog dismissed.
                if (response != null) {
                    json = new String(response);
                    DebugLog.e("t: " + json);
                } else {
                    return;
                }
                if (!TextUtils.isEmpty(json)) {
                    // Account and password are saved for any non-empty response, before it is
                    // known whether the login was accepted.
                    PreferUtils.saveAccount(phone, mContext);
                    PreferUtils.savePwd(pwd, mContext);
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    JsonElement jsonElement = jsonObject.get("bodys");
                    // A missing or JSON-null bodys means the login was rejected. The password
                    // field is cleared and the server's errorMsg is shown, or the default
                    // login_failed text when errorMsg is absent or empty.
                    if (jsonElement == null || jsonElement.isJsonNull()) {
                        mEditPwd.setText("");
                        String errorMsg = jsonObject.has("errorMsg") && !jsonObject.get("errorMsg").isJsonNull() ? jsonObject.get("errorMsg").getAsString() : null;
                        errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.login_failed) : errorMsg;
                        Toast.makeText(LoginActivity.this.mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        JsonObject bodyObj = jsonObject.getAsJsonObject("bodys");
                        // toString renders the element as JSON text, so a numeric sex of 2 becomes
                        // "2" and passes the match, which leads to the home screen. A value that
                        // renders to other text, such as a quoted string, leads to the profile
                        // completion screen.
                        String sex = bodyObj.get("sex").toString();
                        if (TextUtils.isEmpty(sex) || !sex.matches("[1,2]")) {//跳转至注册补全信息界面
                            // Only the uid is saved here, not the full user info. This screen
                            // stays open, so Back returns to it.
                            PreferUtils.saveUid(bodyObj.get("uId").getAsInt(), mContext);
                            startActivity(new Intent(mContext, CompleteRegisterInfoActivity.class));
                        } else {
                            DebugLog.e("登录成功");
                            Gson gson = new Gson();
                            // The whole response is parsed into LoginResult with Gson, and its
                            // body is stored as the user info.
                            LoginResult loginResult = gson.fromJson(json, LoginResult.class);
                            PreferUtils.saveUserInfo(mContext, loginResult.bodys);
                            startActivity(new Intent(mContext, HomeActivity.class));
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // A failed request only hides the loading dialog; no message is shown.
                dismissLoading();
            }
        });
        // Registers the request handle with the app against this activity.
        SmartBraApp.getApp().pushNetHandle(rh, this);
    }
}
