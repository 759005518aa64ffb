/*
 * Signs a user in with a phone number and an SMS code. registerCodeButtonClick checks the number
 * and asks the server to send a code; registerClick checks the inputs, and register posts them
 * together with a device id. On success, the login flag, phone and device id are stored in
 * preferences, and the "from" extra read in initView decides whether the app restarts at
 * MainActivity or this screen simply closes. mPhone is shared by both requests and is read again
 * from the field on each click.
 */
package fr.daldanix.com.ui.login;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.eltavel.library.view.ClearEditText;
import com.google.gson.Gson;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpAbnormalCallBack;
import fr.daldanix.com.entry.CommonEntry;
import fr.daldanix.com.tool.MobileTool;
import fr.daldanix.com.tool.MyCount;
import fr.daldanix.com.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
    @ViewById(R.id.register_phone)
    private ClearEditText mRegisterPhone;
    @ViewById(R.id.register_password)
    private ClearEditText mRegisterPassword;
    @ViewById(R.id.register_code)
    private ClearEditText mRegisterCode;
    @ViewById(R.id.register_code_button)
    private TextView mRegisterCodeButton;

    /**
     * mFrom comes from the starting intent and is null when the caller passes no extra; deviceId
     * is kept so the success callback saves the same value that was sent.
     */
    private String mPhone,mCode,mFrom,deviceId;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("登录")
                .hideLeftIcon()
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mFrom = getIntent().getStringExtra("from");
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_register);
    }

    @OnClick(R.id.register_user_agreement)
    private void registerUserAgreementClick(TextView registerUserAgreement) {
        startActivity(UserAgreementActivity.class);
    }

    @OnClick(R.id.register_register)
    private void registerClick(TextView register) {
        mCode = mRegisterCode.getEditableText().toString().trim();
        mPhone = mRegisterPhone.getEditableText().toString().trim();
        // The phone is checked before the code, and only the first empty field gets a message.
        if (!ToastTool.checkStrEmpty(this,mPhone,"请输入手机号") &&!ToastTool.checkStrEmpty(this,mCode,"请输入验证码")){
            register();
        }
    }

    private void register() {
        // Both callbacks below close the progress dialog opened here.
        showDiaLog();
        deviceId=MobileTool.getUniquePsuedoID();
        Map<String,Object> params = new HashMap<>();
        params.put("telephone",mPhone);
        params.put("device_no",deviceId);
        params.put("code",mCode);
        params.put("source", "A");
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("https://api.quizapp.example/signup")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {
                    @Override
                    public void onSuccess(CommonEntry result) {
                        cancelDialog();
                        if(result.getCode() == 200){
                            PreferencesUtil.getInstance(RegisterActivity.this).setLogin(true);
                            PreferencesUtil.getInstance(RegisterActivity.this).saveParam("phone",mPhone);
                            PreferencesUtil.getInstance(RegisterActivity.this).saveParam("deviceId",deviceId);
                            // "0" clears the whole activity stack and starts fresh at
                            // MainActivity. Any other value, including null when no extra was
                            // given, just closes this screen so the caller is shown again, such as
                            // the wrong-answer list, which sends "1".
                            if (TextUtils.equals(mFrom,"0")){
                                startActivity(MainActivity.class);
                                ActivityCollector.finishAll();
                            }else{
                                finish();
                            }
                        }else{
                            // A non-200 reply shows the server's own message and keeps the user
                            // here to try again.
                            ToastTool.toastByTag(RegisterActivity.this,result.getMessage());
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        cancelDialog();
                        ToastTool.toastByTag(RegisterActivity.this, "服务器异常");
                    }
                });
    }

    @OnClick(R.id.register_code_button)
    private void registerCodeButtonClick(TextView registerCodeButton) {
        mPhone = mRegisterPhone.getText().toString().trim();
        // Only the length is checked: exactly 11 characters passes, so a 10-digit entry is
        // rejected before any request is made.
        if (mPhone.length() != 11){
            Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }else{
            // MyCount is started on the code button before the SMS request goes out, so it runs
            // even if sending then fails.
            MyCount mc = new MyCount(60000, 1000,mRegisterCodeButton);
            mc.start();
            getCode();
        }
    }
    private void getCode() {
        Map<String,Object> params = new HashMap<>();
        params.put("telephone",mPhone);
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("https://api.quizapp.example/sms")
                .execute(new HttpAbnormalCallBack<CommonEntry>() {
                    @Override
                    public void onSuccess(CommonEntry result) {
                        // Logs the whole reply as JSON under this tag before the code is checked.
                        Log.i("接收电话",new Gson().toJson(result));
                        if (result.getCode() == 200){
                            ToastTool.toastByTag(RegisterActivity.this,result.getMessage());
                        }else {
                            ToastTool.toastByTag(RegisterActivity.this,"短信发送失败");
                        }
                    }
                    @Override
                    public void onError(Exception e) {
                        ToastTool.toastByTag(RegisterActivity.this, "短信发送失败");
                    }
                });
    }
}
