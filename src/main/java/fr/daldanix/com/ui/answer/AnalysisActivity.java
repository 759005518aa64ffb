/*
 * Shows the explanation for one quiz question, either from the answered list or the wrong-answer
 * list, and lets the user step to the previous or next question. initTitle reads the list kind and
 * the question id from the launching intent and fixes the request parameters. getQuestionDetail
 * posts them for an id, and on success keeps the returned question, fills every view through
 * setView and switches between the content and an error page. The previous and next handlers reuse
 * getQuestionDetail with the neighbour ids from the last loaded question.
 */
package fr.daldanix.com.ui.answer;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.google.gson.Gson;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.QuestionDetail;
import fr.daldanix.com.tool.TextStyleTool;

import java.util.HashMap;
import java.util.Map;

public class AnalysisActivity extends BaseActivity {

    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;

    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;

    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;

    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;

    @ViewById(R.id.radio_group_analysis)
    private RadioGroup mRadioGroupAnalysis;

    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;

    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;

    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;

    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;

    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;

    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;

    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;

    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;

    @ViewById(R.id.next_question)
    private TextView mNextQuestion;

    @ViewById(R.id.preview_question)
    private TextView mPreviewQuestion;
    @ViewById(R.id.tv_tag_french)
    private TextView tv_tag;

    private SVProgressHUD msvp;

    /**
     * Last question that loaded with code 200; the previous and next handlers read its neighbour
     * ids, so it stays unchanged when a later request fails.
     */
    private QuestionDetail.QuestionBean mCurrentData;

    private String mFrom;
    /**
     * Built once in initTitle and sent unchanged with every request, so all navigation stays
     * within the same list kind.
     */
    private Map<String, Object> params;
    /**
     * Id of the most recent request, set before the response arrives, so the refresh button
     * retries the failed id rather than the one still on screen.
     */
    private String mQuestionId;

    @Override
    protected void initTitle() {
        DefaultNavigationBar defaultNavigationBar = new DefaultNavigationBar.Builder(this).setTitle("已答题解析").builder();
        TextView titleView = (TextView) defaultNavigationBar.findViewById(R.id.title_center);
        mFrom = getIntent().getStringExtra("from");
        msvp = new SVProgressHUD(this);
        // The progress overlay is shown at once, before initData starts the first request.
        msvp.showWithProgress("刷新中......", SVProgressHUD.SVProgressHUDMaskType.Black);
        mQuestionId = getIntent().getStringExtra("id");
        titleView.setText(TextUtils.equals(mFrom, "0") ? "已答题解析" : "错题集解析");
        params = new HashMap<>();
        // "0" lists answered questions, anything else the wrong-answer collection
        switch (mFrom) {
            case "0":
                params.put("type", "answered");
                break;
            default:
                params.put("type", "wrong");
                break;
        }
    }

    @Override
    protected void initData() {
        getQuestionDetail(mQuestionId);
    }

    /**
     * Needs msvp and params from initTitle to be set already. Responses with codes other than 200
     * and 202, and network errors, only dismiss the overlay and leave the current screen as it
     * was.
     */
    private void getQuestionDetail(String id) {
        mQuestionId = id;
        msvp.show();
        String url = "http://api.quizbank.example/fr/" + id;
        HttpUtils.with(this).addParams(params).post().url(url).execute(new HttpCallBack<QuestionDetail>() {
            @Override
            public void onError(Exception e, String result) {
                msvp.dismiss();
            }

            @Override
            public void onSuccess(QuestionDetail result) {
                msvp.dismiss();
                // Logs the whole response and, on success, its data, as JSON at error level.
                Log.e("AnalysisActivity", new Gson().toJson(result));
                if (result.getCode() == 200) {
                    Log.e("AnalysisActivity", new Gson().toJson(result.getData()));
                    mCurrentData = result.getData();
                    // setView must run before the content is made visible so the new values
                    // replace the previous question's.
                    setView();
                    updateCurrentPager(false);
                }
                // 202: show the error page with a refresh button
                if (result.getCode() == 202) {
                    updateCurrentPager(true);
                }
            }

        });
    }

    /**
     * true hides the scroll content and bottom bar and shows the error page; false restores them
     * and hides it.
     */
    private void updateCurrentPager(boolean isUpdate) {
        if (isUpdate) {
            ScrollView mScroll = findViewById(R.id.sc_one);
            LinearLayout ly_bootom = findViewById(R.id.ly_bottom);
            mScroll.setVisibility(View.GONE);
            ly_bootom.setVisibility(View.GONE);
            LinearLayout error = findViewById(R.id.error_pager);
            error.setVisibility(View.VISIBLE);
            TextView tv_refresh = findViewById(R.id.tv_refresh);
            // A new listener replaces the previous one each time the error page is shown, so it
            // always uses the current field value.
            tv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the question whose load failed.
                    getQuestionDetail(mQuestionId);
                }
            });

        } else {
            ScrollView mScroll = findViewById(R.id.sc_one);
            LinearLayout ly_bootom = findViewById(R.id.ly_bottom);
            mScroll.setVisibility(View.VISIBLE);
            ly_bootom.setVisibility(View.VISIBLE);
            LinearLayout error = findViewById(R.id.error_pager);
            error.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {

    }

    private void setView() {
        mNotQuestionNumber.setText("#" + mCurrentData.getId());
        if (mCurrentData.getRemark() != null) {
            tv_tag.setText(" 【" + mCurrentData.getRemark() + "】");
        } else {
            tv_tag.setText("");
        }
        // Answer count and ratio go to the top line; the right-answer total is passed as is, while
        // the wrong-answer total is first turned into a String.
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, mCurrentData.getTotal(), mCurrentData.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, mCurrentData.getRtotal(), String.valueOf(mCurrentData.getWtotal())));
        mQuestionForAnswer.setText(mCurrentData.getTitle());
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());
        // Options C and D are hidden when empty, so a two-option question shows only A and B.
        if (TextUtils.isEmpty(mCurrentData.getChoice_c())) {
            mAnswerC.setVisibility(View.GONE);
        } else {
            mAnswerC.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mCurrentData.getChoice_d())) {
            mAnswerD.setVisibility(View.GONE);
        } else {
            mAnswerD.setVisibility(View.VISIBLE);
        }

        String mType = mCurrentData.getType();

        int result = mCurrentData.getResult();
        // Only types "1" and "3" show the options group; every other type hides it, e.g. type "2"
        // leaves only the answers and the note.
        switch (mType) {
            case "1":
            case "3":
                mRadioGroupAnalysis.setVisibility(View.VISIBLE);
                break;
            default:
                mRadioGroupAnalysis.setVisibility(View.GONE);
                break;
        }

        mCorrectAnswer.setText(mCurrentData.getAnswer());
        mMyAnswer.setText(mCurrentData.getAnswered());
        // Only a result of 1 shows the correct icon; any other value, such as 0, shows the error
        // icon.
        mAnalysisErrorOrCorrect.setImageResource(result == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        mAnalysisContent.setText(mCurrentData.getNote());
        // INVISIBLE keeps the buttons' space in the layout and stops them from taking clicks, so
        // the handlers below run only while a neighbour id is present.
        mNextQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
        mPreviewQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
    }

    @OnClick(R.id.preview_question)
    private void previewQuestionClick(TextView previewQuestion) {
        getQuestionDetail(mCurrentData.getPid());
    }

    @OnClick(R.id.next_question)
    private void nextQuestionClick(TextView nextQuestion) {
        getQuestionDetail(mCurrentData.getNid());
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_analysis);
    }


}
