/*
 * Links another phone number to the signed-in account and then logs in again. The user requests an
 * SMS code for the target phone, enters the code and confirms. The link request sends the stored
 * uid with that phone and code. On success the screen logs in again with the stored account and
 * password, saves the returned user info and opens the home screen. If that login fails, it sends
 * the user to the login screen instead. Each request handle is pushed to the app's network handle
 * manager under this activity's class.
 */
package com.elbelix.smartbra.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.result.CodeResult;
import com.elbelix.smartbra.vo.result.LoginResult;
import com.elbelix.smartbra.widget.GetCodeView;
import com.loopj.android.http.RequestHandle;

/**
 * Description 关联账号
 */
public class ConnectAccountActivity extends BaseTitleActivity {
    private EditText phoneEditor;
    private EditText codeEditor;
    private GetCodeView getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.text_associated_account));
        setContentViewWithTop(R.layout.activity_connect_account);
        phoneEditor = (EditText) findViewById(R.id.phone_editor);
        codeEditor = (EditText) findViewById(R.id.code_editor);
        getCode = (GetCodeView) findViewById(R.id.get_code);
        // Both the code button and the confirm button go to onClick below, which dispatches on the
        // view id.
        getCode.setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.confirm_btn) {
            connectAccount();
        } else if (id == R.id.get_code) {
            requestCode();
        }
    }

    private void requestCode() {
        String phone = phoneEditor.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号码");
            return;
        }
        showLoading();
        // The countdown starts before the request is sent. onFailure stops it so the user can ask
        // again at once, while on success it keeps running.
        getCode.startCount();
        RequestHandle handle = ApiUtils.getCode(phone, new ResponseHandler<CodeResult>(this, CodeResult.class) {
            @Override public void onFailure(int statusCode) {
                getCode.stopCount();
                dismissLoading();
            }

            @Override public void onSuccess(CodeResult result) {
                toast("验证码已下发，请等待查收！");
                dismissLoading();
            }
        });
        getApp().getNetHandleManager().push(handle, getClass());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Stops the code button's countdown along with the screen.
        getCode.stop();
    }

    private void connectAccount() {
        String phone = phoneEditor.getText().toString();
        String code = codeEditor.getText().toString();
        // Both fields must be non-empty; an empty one shows its own prompt and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            toast("请输入要关联的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast("请入对方手机收到的验证码");
            return;
        }
        showLoading();
        RequestHandle handle = ApiUtils.connectAccount(PreferUtils.getUid(this), phone, code, 1
            , new ResponseHandler<Callback>(this, Callback.class) {
                @Override public void onFailure(int statusCode) {
                    dismissLoading();
                }

                @Override public void onSuccess(Callback callback) {
                    dismissLoading();
                    // The link call only reports success, so a fresh login with the saved
                    // credentials is what fetches and stores the user info.
                    requestLogin();
                }
            });
        getApp().getNetHandleManager().push(handle, getClass());
    }

    private void requestLogin() {
        showLoading("登录中");
        RequestHandle handle = ApiUtils.login(PreferUtils.getAccount(mContext),
            PreferUtils.getPwd(mContext),
            new ResponseHandler<LoginResult>(mContext, LoginResult.class) {
                @Override public void onFailure(int statusCode) {
                    dismissLoading();
                    // If the new login fails, the user goes to the login screen and this screen
                    // closes.
                    startActivity(new Intent(mContext, LoginActivity.class));
                    finish();
                }

                @Override public void onSuccess(LoginResult result) {
                    dismissLoading();
                    PreferUtils.saveUserInfo(mContext, result.bodys);
                    startActivity(new Intent(mContext, HomeActivity.class));
                    // Asks the app to finish LoginActivity as well, so that Back from the home
                    // screen does not lead to it.
                    SmartBraApp.getApp().finishActivity(LoginActivity.class);
                    finish();
                }
            });
        getApp().getNetHandleManager().push(handle, getClass());
    }
}
