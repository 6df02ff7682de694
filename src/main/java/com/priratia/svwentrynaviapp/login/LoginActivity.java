/*
 * Shows a login screen with a common title bar whose back arrow simply closes it. Pressing the
 * login button hands a result back to the caller: RESULT_OK with an extra "login" = "successOne",
 * then the screen finishes.
 */
package com.priratia.svwentrynaviapp.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.base.MainActivity;
import com.priratia.svwentrynaviapp.util.StringUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private EditText edt_log;
    private EditText edit_password;
    private Button btn_login;
    private Button btn_register;
    private TextView tv_forgetpass;

    /**
     * Holds this activity and is set in onCreate, so it is ready for both init methods, which pass
     * it on to BaseActivity and StringUtil.
     */
    private Context context;

    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        initViews();
        // initViews must run first, because initViewData calls methods on the fields it looks up;
        // in the other order those fields would still be null.
        initViewData();
    }

    private void initViews(){
        super.setStatusBarMargin(findViewById(R.id.common_title), context);
        backButton = findViewById(R.id.ll_common_title_back);
        titleText = findViewById(R.id.tv_common_title_text);
        edt_log = findViewById(R.id.edt_login_log);
        edit_password = findViewById(R.id.edit_login_password);
        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_register);
        tv_forgetpass = findViewById(R.id.tv_forgetpass);
    }
    private void initViewData(){
        backButton.setOnClickListener(this);
        titleText.setText(StringUtil.getString(context,R.string.LANG_LOG_IN_Headline));
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        //下划线  登录页面忘记密码
        tv_forgetpass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_forgetpass.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Only the back arrow and the login button are handled here; a click from any other view
        // that shares this listener does nothing.
        switch (v.getId()){
            case R.id.ll_common_title_back:
                finish();
                break;
            case R.id.btn_login:

                // The intent names MainActivity, but it is passed to setResult rather than
                // started. It reaches whichever activity launched this one for a result, once
                // finish() closes the screen.
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("login", "successOne");
                //把返回数据存入Intent
                intent.putExtras(bundle);
                //设置返回数据
                setResult(RESULT_OK, intent);
                //关闭Activity
                finish();


                break;

        }
    }
}
