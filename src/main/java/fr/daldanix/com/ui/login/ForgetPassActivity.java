/*
 * Forgotten-password screen, opened from the link on LoginActivity; it builds a navigation bar
 * with its title and sets activity_forget_pass as the content layout.
 */
package fr.daldanix.com.ui.login;

import com.eltavel.library.base.BaseActivity;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;

public class ForgetPassActivity extends BaseActivity {

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("忘记密码")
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
        setContentView(R.layout.activity_forget_pass);
    }

}
