/*
 * Shows the user agreement page, opened from the agreement link on RegisterActivity, with a titled
 * navigation bar over the activity_user_agfreement layout.
 */
package fr.daldanix.com.ui.login;

import com.eltavel.library.base.BaseActivity;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;

public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("用户协议")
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
        setContentView(R.layout.activity_user_agfreement);
    }
}
