/*
 * Login screen that reads a phone number and a password and opens MainActivity once both are
 * filled in. Its title bar hides the back icon and offers a register link to RegisterActivity, and
 * a text link opens ForgetPassActivity.
 */
package fr.daldanix.com.ui.login;

import android.view.View;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.ui.MainActivity;

public class LoginActivity extends BaseActivity {
    @ViewById(R.id.login_phone)
    private ClearEditText mLoginPhone;
    @ViewById(R.id.login_password)
    private ClearEditText mLoginPassword;

    private String mPhone,mPassword;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("登录")
                .setRightText("注册")
                .hideLeftIcon()
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No "from" extra is passed, so RegisterActivity's check for "0" fails
                        // and, after a successful sign-up, it finishes back to this screen.
                        startActivity(RegisterActivity.class);
                    }
                })
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_login);
    }

    @OnClick(R.id.login_button)
    private void loginClick(TextView login) {
        // Taps that come too quickly after the last one are ignored, so one press starts one
        // login.
        if (!DoubleClick.isFastDoubleClick()){
            mPhone = mLoginPhone.getEditableText().toString().trim();
            mPassword = mLoginPassword.getEditableText().toString().trim();
            // checkStrEmpty shows the given message when the text is empty; the && stops at the
            // first empty field, so only one message appears, and the phone is checked before the
            // password.
            if (!ToastTool.checkStrEmpty(this,mPhone,"请输入手机号") && !ToastTool.checkStrEmpty(this,mPassword,"请输入密码")){
                login();
            }
        }
    }

    private void login() {
        startActivity(MainActivity.class);
    }

    @OnClick(R.id.login_forget_password)
    private void loginForgetPasswordClick(TextView loginForgetPassword) {
        startActivity(ForgetPassActivity.class);
    }
}
