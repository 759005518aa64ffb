/*
 * Shows a help screen: a titled navigation bar above a WebView that loads a fixed remote
 * question-and-answer page when the view is set up. Nothing else is fetched or handled in native
 * code.
 */
package fr.daldanix.com.ui.mine;

import android.webkit.WebView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.ioc.ViewById;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;

public class CommonQuestionActivity extends BaseActivity {

    @ViewById(R.id.feedback_webview)
    private WebView mFeedbackWebview;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("常见问题")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mFeedbackWebview.loadUrl("http://web.quizapp.example/html/qa");
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_common_question);
    }
}
