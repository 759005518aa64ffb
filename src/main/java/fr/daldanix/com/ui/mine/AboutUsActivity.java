/*
 * Shows an about screen: a navigation bar with a fixed title above a text view that displays the
 * app's version name, which AppTool reads from this context.
 */
package fr.daldanix.com.ui.mine;

import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.ViewById;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.tool.AppTool;

public class AboutUsActivity extends BaseActivity {

    @ViewById(R.id.version)
    private TextView mVersion;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("关于我们")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // The version name gets a "V " prefix, so a version name of 1.2.0 is shown as "V 1.2.0".
        mVersion.setText("V " + AppTool.getVersionName(this));
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_about_us);
    }
}
