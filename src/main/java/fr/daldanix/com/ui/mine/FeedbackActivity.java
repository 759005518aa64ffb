/*
 * Collects user feedback. A WebView shows a remote customer-service page, while an edit field and
 * a commit button post the trimmed text. The request adds fixed source and type tags plus the
 * device's system version and model, taken from MobileTool. The screen closes only when the server
 * answers with code 200.
 */
package fr.daldanix.com.ui.mine;

import android.webkit.WebView;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.CommonEntry;
import fr.daldanix.com.tool.MobileTool;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    //意见
    @ViewById(R.id.feedback_edit)
    private ClearEditText mFeedbackEdit;

    @ViewById(R.id.wb_feedback)
    private WebView wb_feedback;



    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("意见反馈")
                .builder();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        wb_feedback.loadUrl("http://web.quizapp.example/html/kefu");
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_feedback);
    }

    /**
     * 意见反馈提交入口
     */
    @OnClick(R.id.feedback_commit)
    private void feedbackCommitClick(TextView feedbackCommit) {
        // The text is trimmed first, so blank or whitespace-only input stops here and no request
        // is sent.
        String feedbackContent = mFeedbackEdit.getEditableText().toString().trim();
        if (!ToastTool.checkStrEmpty(this, feedbackContent, "请输入反馈内容")){
            Map<String, Object> params = new HashMap<>();
            params.put("content",feedbackContent);
            params.put("source","A");
            // pcode carries the system version and ptype carries the device model.
            params.put("pcode", MobileTool.getSystemVersion());
            params.put("ptype",MobileTool.getSystemModel());
            params.put("type","HL-LCF");
            showDiaLog();
            HttpUtils.with(this)
                    .post().url("http://api.quizapp.example/feedback").addParams(params)
                    .execute(new HttpCallBack<CommonEntry>(){
                        @Override
                        public void onError(Exception e, String result) {
                            cancelDialog();
                            ToastTool.toastByTag(FeedbackActivity.this, "服务器异常");
                        }

                        @Override
                        public void onSuccess(CommonEntry result) {
                            cancelDialog();
                            // For any code other than 200, the progress dialog is dismissed and
                            // the text stays in the field so the user can submit it again.
                            if (result.getCode() == 200){
                                ToastTool.toastByTag(FeedbackActivity.this,result.getMessage());
                                finish();
                            }
                        }
                    });
        }
    }
}
