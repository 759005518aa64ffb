/*
 * Shows the user's VIP record: initData sends two independent requests, one for membership details
 * and one for answer statistics, and each fills its own views when it returns with code 200.
 * setView turns the stored payment time into a display start time and chooses the end text and the
 * refund button's visibility from the membership type. The refund button posts a refund request
 * behind a progress dialog and closes the screen on success. A 209 reply to the membership request
 * sends the user to log in again.
 */
package fr.daldanix.com.ui.mine;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.CommonEntry;
import fr.daldanix.com.entry.NoteEntry;
import fr.daldanix.com.entry.VipMessageEntry;
import fr.daldanix.com.event.AnswerNoteEvent;
import fr.daldanix.com.ui.login.RegisterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Description:VIP详情
 */

public class MyDepositeActivity extends BaseActivity {

    @ViewById(R.id.vip_price)
    private TextView mVipPrice;
    @ViewById(R.id.vip_note)
    private TextView mVipNote;
    @ViewById(R.id.vip_start_time)
    private TextView mVipStartTime;
    @ViewById(R.id.vip_end)
    private TextView mVipEnd;
    @ViewById(R.id.give_back)
    private TextView mGiveBack;
    @ViewById(R.id.vip_question_total)
    private TextView mVipQuestionTotal;
    @ViewById(R.id.vip_question_right)
    private TextView mVipQuestionRight;

    @ViewById(R.id.vip_question_wrong)
    private TextView mVipQuestionWrong;

    @ViewById(R.id.vip_question_score)
    private TextView mVipQuestionScore;
    @ViewById(R.id.title_vip_note)
    private TextView mTitleVipNote;

    /**
     * Membership type from the last membership reply, set only in setView.
     */
    private String type;
    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("VIP记录")
                .builder();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        HttpUtils.with(this).post().url("http://api.quizbank.example/fr/budget").execute(new HttpCallBack<VipMessageEntry>() {
            @Override
            public void onSuccess(VipMessageEntry result) {
                // 209 redirects to RegisterActivity with "from"="1". Other codes and network
                // errors leave the views empty.
                if (result.getCode() == 200) {
                    setView(result.getData());
                } else if (result.getCode()== 209) {
                    ToastTool.toastByTag(MyDepositeActivity.this, "请重新登录");
                    startActivity(new Intent(MyDepositeActivity.this, RegisterActivity.class).putExtra("from", "1"));
                }
            }

            @Override
            public void onError(Exception e, String result) {

            }
        });
        // Runs in parallel with the membership request, so the two sections may fill in either
        // order.
        HttpUtils.with(this).post().url("http://api.quizbank.example/fr/count").execute(new HttpCallBack<NoteEntry>() {
            @Override
            public void onSuccess(NoteEntry result) {
                if (result.getCode() == 200) {
                    setAnswerNotes(result.getData());
                }
            }

            @Override
            public void onError(Exception e, String result) {

            }
        });
    }

    /**
     * Fills the four answer-statistics views. Only the wrong count and the score are passed
     * through String.valueOf.
     */
    private void setAnswerNotes(AnswerNoteEvent data) {
        mVipQuestionTotal.setText(data.getTotal());
        mVipQuestionRight.setText(data.getRtotal());
        mVipQuestionWrong.setText(String.valueOf(data.getWtotal()));
        mVipQuestionScore.setText(String.valueOf(data.getScore()));
    }

    private void setView(VipMessageEntry.VipNoteBean data) {
        // The server format is "yyyy-MM-dd HH:mm:ss". The display format uses slashes and puts the
        // time on a second line below the date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat showFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss");
        String payTime = data.getPay_time();
        Date datePay = null;
        try {
            datePay = simpleDateFormat.parse(payTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The paid amount is shown as received.
        mVipPrice.setText(data.getPaid());
        mVipStartTime.setText(showFormat.format(datePay));
        type= data.getType();
        switch (type) {
            // Type "B" is the only case that shows the refund button, and its end field shows a
            // fixed question count instead of a date.
            case"B": mGiveBack.setVisibility(View.VISIBLE); mVipEnd.setText("3000题"); mTitleVipNote.setText("我的法语题库VIP(押金制)") ; break;
            // For type "Y" the end date is the payment time with the year field raised by one.
            // Month, day and clock time stay as paid.
            case"Y": mGiveBack.setVisibility(View.GONE); Calendar curr = Calendar.getInstance();
                curr.setTime(datePay);
                curr.set(Calendar.YEAR, curr.get(Calendar.YEAR) + 1);
                Date endDate = curr.getTime();
                mVipEnd.setText(showFormat.format(endDate)); mTitleVipNote.setText("我的法语题库VIP(押金制)") ; break;
            // Every other type, including unknown ones, shows a lifetime end and hides the refund
            // button.
            default:
                mGiveBack.setVisibility(View.GONE); mVipEnd.setText("终身"); mTitleVipNote.setText("我的法语题库VIP(押金制)") ; break;
        }
        // An empty or null note shows the fixed "no note" text after the label.
        mVipNote.setText(TextUtils.isEmpty(data.getNote()) ? "备注：暂无备注" : "备注：" + data.getNote());
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_my_deposite);
    }

    @OnClick(R.id.give_back)
    private void giveBackClick(TextView giveBack) {
        // Taps that come too quickly after the previous one are ignored, so a fast double tap
        // sends one refund request, not two.
        if (!DoubleClick.isFastDoubleClick()) {
            showDiaLog();
            HttpUtils.with(this).post().url("http://api.quizbank.example/fr/refund").execute(new HttpCallBack<CommonEntry>() {
                @Override
                public void onSuccess(CommonEntry result) {
                    // The dialog is dismissed in both callbacks, so it never stays up after a
                    // reply or error.
                    cancelDialog();
                    if (result.getCode() == 200) {
                        // The server's message is preferred, with a fixed success text as
                        // fallback. The screen closes only on code 200.
                        ToastTool.toastByTag(MyDepositeActivity.this, TextUtils.isEmpty(result.getMessage()) ? "申请成功" : result.getMessage());
                        finish();
                    } else {
                        ToastTool.toastByTag(MyDepositeActivity.this, TextUtils.isEmpty(result.getMessage()) ? "申请失败" : result.getMessage());
                    }
                }

                @Override
                public void onError(Exception e, String result) {
                    cancelDialog();
                    ToastTool.toastByTag(MyDepositeActivity.this, "服务器异常");
                }
            });
        }
    }
}
