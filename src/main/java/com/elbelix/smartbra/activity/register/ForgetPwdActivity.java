/*
 * Starts a password reset by phone. The user requests an SMS code, enters it, and the server
 * checks the code. If the check returns a body, its uId is passed to SetNewPwdActivity and this
 * screen closes; otherwise any error message from the server is shown. The phone field starts
 * filled with the last saved account.
 */
package com.elbelix.smartbra.activity.register;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.result.CheckCodeResult;
import com.elbelix.smartbra.vo.result.CodeResult;
import com.elbelix.smartbra.widget.GetCodeView;
import com.loopj.android.http.RequestHandle;

/**
 * Description 忘记密码后重置
 */
public class ForgetPwdActivity extends BaseTitleActivity {
    private EditText phoneEditor;
    private EditText codeEditor;
    private GetCodeView getCode;
    private View saveBtn;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_forget_pwd);
        res = getResources();
        setTitleText(res.getString(R.string.forget_pwd_title));

        saveBtn = findViewById(R.id.save_btn);
        getCode = (GetCodeView) findViewById(R.id.get_code);

        phoneEditor = (EditText) findViewById(R.id.phone_editor);
        codeEditor = (EditText) findViewById(R.id.code_editor);
        saveBtn.setOnClickListener(this);
        getCode.setOnClickListener(this);

        // 输入上次登录用户名
        phoneEditor.setText(PreferUtils.getAccount(mContext));
    }

    @Override public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.get_code) {
            requestCode();
        } else if (id == R.id.save_btn) {
            // Save does not change the password here. It only checks the code, and the new
            // password is set on the next screen.
            verifyFindPwdCode();
        }
    }

    @Override protected void onDestroy() {
        // Stops the code countdown before the base class tears the screen down.
        getCode.stop();
        DebugLog.e("忘记密码界面销毁");
        super.onDestroy();
    }

    /**
     * 获取验证码
     */
    private void requestCode() {
        String phone = phoneEditor.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toast(res.getString(R.string.login_hint_input_phone));
            return;
        }
        showLoading();
        // The countdown starts before the request. onFailure stops it so a code can be requested
        // again at once.
        getCode.startCount();
        RequestHandle handle =
            ApiUtils.getCode(phone, new ResponseHandler<CodeResult>(this, CodeResult.class) {
                @Override public void onFailure(int statusCode) {
                    dismissLoading();
                    getCode.stopCount();
                }

                @Override public void onSuccess(CodeResult result) {
                    dismissLoading();
                    toast(res.getString(R.string.forget_pwd_code_sended));
                }
            });
        // The handle is registered with the app's network handle manager under this class.
        SmartBraApp.getApp().getNetHandleManager().push(handle, ForgetPwdActivity.class);
    }

    /**
     * 校验找回密码
     */
    private void verifyFindPwdCode() {
        String phone = phoneEditor.getText().toString();
        String code = codeEditor.getText().toString();
        // Phone is checked before code; the first empty field shows its prompt and stops the
        // request.
        if (TextUtils.isEmpty(phone)) {
            toast(res.getString(R.string.login_hint_input_phone));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            toast(res.getString(R.string.forget_pwd_hint_input_code));
            return;
        }
        showLoading();
        ApiUtils.checkFindPwdCode(phone, code,
            new ResponseHandler<CheckCodeResult>(this, CheckCodeResult.class) {
                @Override public void onFailure(int statusCode) {
                    dismissLoading();
                }

                @Override public void onSuccess(CheckCodeResult result) {
                    dismissLoading();
                    // A non-null body means the code matched. Its uId is handed to
                    // SetNewPwdActivity as extra_uid.
                    if (result.bodys != null) {
                        Intent intent = new Intent(mContext, SetNewPwdActivity.class);
                        intent.putExtra("extra_uid", result.bodys.uId);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(result.errorMsg)) {
                        toast(result.errorMsg);
                    }
                }
            });
    }
}
