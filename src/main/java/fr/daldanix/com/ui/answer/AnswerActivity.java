/*
 * Shows one quiz question at a time and takes the user's answer, then submits it and shows the
 * analysis. The question is either picked at random or loaded from an id passed in the intent.
 * getRandom resolves an id and hands it to getQuestionDetail, whose reply fills the screen through
 * setView, or shows the membership prompt through setIsNotVip on code 202. answerCommitClick
 * checks the answer by question type and calls commitAnswer, whose reply feeds setAnalysis. Audio
 * questions get a MediaPlayer from init, a background thread polls the handler every 100 ms to
 * move the seek bar, and exit releases the player before each move to another question and on
 * destroy.
 */
package fr.daldanix.com.ui.answer;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.dialog.AlertDialog;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.view.ClearEditText;
import com.google.gson.Gson;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.QuestionDetail;
import fr.daldanix.com.entry.RandomEntry;
import fr.daldanix.com.tool.TextStyleTool;
import fr.daldanix.com.tool.VoiceControl;
import fr.daldanix.com.ui.mine.VipActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the completion listener for its own player and as the click listener for the two
 * buttons of the membership dialog.
 */
public class AnswerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {


    private String TAG = AnswerActivity.class.getSimpleName();
    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;
    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;
    @ViewById(R.id.listener_layout)
    private LinearLayout mListenerLayout;
    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;
    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;
    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;
    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;
    @ViewById(R.id.group_radio)
    private RadioGroup mGroupRadio;
    @ViewById(R.id.tv_answer_type)
    private TextView tv_answer_type;
    @ViewById(R.id.tv_tag_french)
    private TextView tv_tag;
    /*解析和回答*/

    @ViewById(R.id.answer_choice)
    private TextView mAnswerChoice;
    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;
    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;
    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;
    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;
    @ViewById(R.id.item_analysis_root)
    private LinearLayout mItemAnalysisRoot;

    @ViewById(R.id.answer_commit)
    private TextView mAnswerCommit;
    @ViewById(R.id.answer_commit_layout)
    private LinearLayout mAnswerCommitLayout;

    @ViewById(R.id.input_question_edit)
    private ClearEditText mInputQuestionEdit;
    @ViewById(R.id.next_preview_layout)
    private LinearLayout mNextPreviewLayout;
    @ViewById(R.id.preview_answer_question)
    private TextView mPreviewAnswerQuestion;
    @ViewById(R.id.next_answer_question)
    private TextView mNextAnswerQuestion;
    @ViewById(R.id.play_seekbar)
    private SeekBar mPlaySeekbar;
    @ViewById(R.id.voice_play)
    private ImageView mVoicePlay;

    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;
    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;

    @ViewById(R.id.parent_scroll_view)
    private ScrollView mParentScrollView;
    @ViewById(R.id.is_not_vip_layout)
    private LinearLayout mIsNotVipLayout;


    /**
     * Question type from the server: "1" and "3" use the option buttons, every other value uses
     * the text field, and setAnalysis also treats "2", "4" and "5" specially.
     */
    private String mQuestionType;
    private String mQuestionId;
    /**
     * Letter of the tapped option, or null until one is tapped; reset to null when moving to
     * another question.
     */
    private String mChoiceAnswer = null;
    /**
     * True once the shown question has a result, either from the server in setView or after a
     * successful submit; a second submit is refused while it is set.
     */
    private boolean isAnswered = false;

    /**
     * Last loaded question; the previous and next buttons read its pid and nid.
     */
    private QuestionDetail.QuestionBean mCurrentData;
    /*音频播放*/
    private boolean isPlaying = false;

    /**
     * Set when the user pauses, so the next tap resumes with start instead of loading the source
     * again.
     */
    private boolean isPause = false;
    private VoiceControl voiceControl;
    /**
     * Full audio URL, built in setView for type "3" questions.
     */
    private String listenerPath = "";
    private MediaPlayer mMediaPlayer;
    /**
     * Keeps the polling thread started in onPrepared running; cleared when playback completes or
     * the question is left.
     */
    private volatile boolean mWorking = true;
    /**
     * Intent extra "from": 0 or absent loads a random question, and any other value loads the
     * question named by the "id" extra.
     */
    private int mFrom;


    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("答题中")
                .hideLeftIcon()
                .setRightIcon(R.mipmap.close)
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {
        mFrom = getIntent().getIntExtra("from",0);
        if (mFrom == 0){
            getRandom();
        }else {
            mQuestionId = getIntent().getStringExtra("id");
            getQuestionDetail(mQuestionId);
        }


        // Only the end of a drag seeks, so the audio jumps once when the thumb is released rather
        // than following the drag.
        mPlaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Leaving an audio question releases its player before the next one loads.
                if (mMediaPlayer == null) {
                    return;
                }
                int dest = seekBar.getProgress();
                int time = mMediaPlayer.getDuration();
                int max = seekBar.getMax();
                // Multiplying before dividing keeps integer precision: a 180000 ms clip, progress
                // 50 and max 100 seek to 180000 * 50 / 100 = 90000 ms.
                mMediaPlayer.seekTo(time * dest / max);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    private void init() {
        // Called from setView for each type "3" question and builds a fresh player, which stays
        // idle until the play button gives it a data source.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Reset returns the player to the idle state so setDataSource can be called again;
                // stop is not allowed in the error state. Returning false lets MediaPlayer also
                // call onCompletion, which resets the play state and icon.
                mMediaPlayer.reset();
                return false;
            }
        });
        // Playback begins here once prepareAsync finishes, not in the click handler.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start(); // 开始播放

                // Each preparation starts a polling thread that posts message 0 about ten times a
                // second until onCompletion or exit sets mWorking to false.
                new Thread() {

                    @Override
                    public void run() {
                        while (mWorking) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }.start();

            }
        });
    }

    /* 把android UI线程中的Handler
    * 传递给子线程，子线程就能直接对UI线程操作了*/
    Handler mHandler = new Handler() {

        // Runs on the main thread that created the handler, so it may touch the seek bar, and maps
        // the play position onto the bar's range.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (mMediaPlayer != null) {
                        int position = mMediaPlayer.getCurrentPosition();
                        int time = mMediaPlayer.getDuration();
                        int max = mPlaySeekbar.getMax();
                        Log.d(TAG, "handleMessage: ");
                        // The zero check prevents a division by zero while no duration is known;
                        // at 45000 ms of 180000 ms with max 100 the progress is 45000 * 100 /
                        // 180000 = 25.
                        if (time != 0) {
                            mPlaySeekbar.setProgress(position * max / time);
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    };

    /*获取随机题目*/
    private void getRandom() {

        // Asks the server for a random question id; only code 200 goes on to load the details,
        // while other codes and errors just show a toast.
        HttpUtils.with(this)
                .post()
                .url("http://api.tiku.example/fr/rand")
                .execute(new HttpCallBack<RandomEntry>() {
                    @Override
                    public void onSuccess(RandomEntry result) {
                        if (result.getCode() == 200) {
                            mQuestionId = result.getData();
                            getQuestionDetail(mQuestionId);
                        } else {
                            ToastTool.toastByTag(AnswerActivity.this, "获取题目失败");
                        }

                    }

                    @Override
                    public void onError(Exception e, String result) {
                        ToastTool.toastByTag(AnswerActivity.this, "获取题目失败");
                    }
                });
    }

    @Override
    protected void initData() {

    }


    /*根据ID获取题目详情*/
    private void getQuestionDetail(String id) {
        // The id becomes part of the path, and every detail request sends the "type" parameter as
        // "noAnswer".
        String url = "http://api.tiku.example/fr/" + id;
        HttpUtils.with(this)
                .post()
                .addParam("type", "noAnswer")
                .url(url)
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onSuccess(QuestionDetail result) {
                        Log.e("AnswerActivity", new Gson().toJson(result.getData()));
                        // Code 200 renders the question and 202 switches to the membership prompt;
                        // any other code leaves the screen as it is, with no message.
                        if (result.getCode() == 200) {
                            mCurrentData = result.getData();
                            setView();

                        } else if (result.getCode() == 202) {

                            setIsNotVip();
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        ToastTool.toastByTag(AnswerActivity.this, "获取题目失败");
                    }
                });
    }

    /*如果不是会员的情况下，需要弹出去订阅会员*/
    private void setIsNotVip() {
        // Hides the question and the navigation row so only the membership panel stays behind the
        // dialog.
        mParentScrollView.setVisibility(View.GONE);
        mNextPreviewLayout.setVisibility(View.GONE);
        mIsNotVipLayout.setVisibility(View.VISIBLE);

        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_vip)
                .showInCenter(true)
                .show();

        // Both dialog buttons are handled by this activity's onClick.
        dialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
        dialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
    }

    private AlertDialog dialog;

    @Override
    public void onClick(View v) {

        // Either button closes the dialog and the activity; the pay button opens the VIP screen
        // first.
        switch (v.getId()) {
            case R.id.all_vip_cancel:
                dialog.cancel();
                finish();
                break;

            case R.id.all_vip_to_pay:
                startActivity(new Intent(this, VipActivity.class));
                dialog.cancel();
                finish();
                break;

            default:
                break;
        }

    }

    private void setView() {
        // Undoes setIsNotVip's visibility changes, because a later question may be viewable again.
        mParentScrollView.setVisibility(View.VISIBLE);
        mNextPreviewLayout.setVisibility(View.VISIBLE);
        mIsNotVipLayout.setVisibility(View.GONE);

        mNotQuestionNumber.setText("#" + mCurrentData.getId());
        // The remark appears in brackets after the number only when the server sends one.
        if (mCurrentData.getRemark() != null) {
            tv_tag.setText(" 【" + mCurrentData.getRemark() + "】");
        } else {
            tv_tag.setText("");
        }

        // The top line shows the total and the ratio, the bottom line the right and wrong counts;
        // setAnalysis writes both again after a submit.
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, mCurrentData.getTotal(), mCurrentData.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, mCurrentData.getRtotal(),
                String.valueOf(mCurrentData.getWtotal())));

        mQuestionForAnswer.setText(mCurrentData.getTitle());
        mQuestionType = mCurrentData.getType();
        // Types "1" and "3" answer with the option buttons, and "3" also gets the audio player.
        // Every other type answers in the text field, under the label "参考答案".
        tv_answer_type.setText("正确答案");
        // The label is reset on every load because the default branch changes it. mQuestionType
        // must not be null here, since a switch on a null string throws NullPointerException.
        switch (mQuestionType) {
            case "1":
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);
                break;
            case "3":
                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);
                mListenerLayout.setVisibility(View.VISIBLE);
                // The player is built when the question loads, but the audio is fetched only on
                // the first tap of the play button.
                listenerPath = "http://api.tiku.example/" + mCurrentData.getAudio();
                init();
                break;
            default:
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.GONE);
                tv_answer_type.setText("参考答案");
                mInputQuestionEdit.setVisibility(View.VISIBLE);
                break;
        }
        // Option texts are set for every type even while the group is hidden; C and D are hidden
        // when empty, so a two-choice question shows only A and B.
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());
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

        mQuestionId = mCurrentData.getId();
        // Any result other than -1 means the user already answered: the analysis shows at once and
        // the submit area is hidden. A result of 1 picks the correct icon, any other value the
        // error icon.
        if (mCurrentData.getResult() != -1) {
            mItemAnalysisRoot.setVisibility(View.VISIBLE);
            mAnswerCommitLayout.setVisibility(View.GONE);
            // Both the choice field and the "my answer" field show the answer stored on the
            // server.
            mAnswerChoice.setText(mCurrentData.getAnswered());
            mCorrectAnswer.setText(mCurrentData.getAnswer());
            mMyAnswer.setText(mCurrentData.getAnswered());
            mAnalysisErrorOrCorrect.setImageResource(mCurrentData.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
            mAnalysisContent.setText(mCurrentData.getNote());
            isAnswered = true;
        } else {
            mItemAnalysisRoot.setVisibility(View.GONE);
            mAnswerCommitLayout.setVisibility(View.VISIBLE);
            isAnswered = false;
        }

        // INVISIBLE rather than GONE keeps the layout space, so the remaining button stays in
        // place at either end of the sequence.
        mPreviewAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
        mNextAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
    }

    private void initPlayer() {
    }


    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_answer);
    }



    /**
     * Each option handler stores its letter for the submit and copies it into the analysis choice
     * field.
     */
    @OnClick(R.id.answer_a)
    private void answerAClick(RadioButton answerA) {
        mChoiceAnswer = "A";
        mAnswerChoice.setText("A");
    }

    @OnClick(R.id.answer_b)
    private void answerBClick(RadioButton answerB) {
        mChoiceAnswer = "B";
        mAnswerChoice.setText("B");
    }

    @OnClick(R.id.answer_c)
    private void answerCClick(RadioButton answerC) {
        mChoiceAnswer = "C";
        mAnswerChoice.setText("C");
    }

    @OnClick(R.id.answer_d)
    private void answerDClick(RadioButton answerD) {
        mChoiceAnswer = "D";
        mAnswerChoice.setText("D");
    }
    /*点击提交答案*/


    @OnClick(R.id.answer_commit)
    private void answerCommitClick(TextView answerCommit) {
        // Taps that DoubleClick judges too fast are ignored entirely.
        if (!DoubleClick.isFastDoubleClick()) {
            if (isAnswered) {
                ToastTool.toastByTag(this, "您已回答该题");
                return;
            }

            switch (mQuestionType) {
                case "1":
                case "3":
                    // Option types need a tapped letter; a true result from checkStrEmpty ends the
                    // submit after its toast.
                    if (ToastTool.checkStrEmpty(this, mChoiceAnswer, "请选择答案")) {
                        return;
                    }
                    commitAnswer(mChoiceAnswer);
                    break;
                default:
                    // Free-text answers are trimmed, so input made only of whitespace counts as
                    // empty.
                    String answerContent = mInputQuestionEdit.getEditableText().toString().trim();
                    if (ToastTool.checkStrEmpty(this, answerContent, "请选择答案")) {
                        return;
                    }
                    commitAnswer(answerContent);
                    break;
            }
        }
    }

    /*提交答案*/
    private void commitAnswer(String answer) {
        // The progress dialog opened here is closed on both success and error.
        showDiaLog();
        Map<String, Object> params = new HashMap<>();
        params.put("question_id", mQuestionId);
        params.put("answer", answer);
        // Every submit from this screen sends "source" as "A".
        params.put("source","A");
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.tiku.example/fr/answer")
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onSuccess(QuestionDetail result) {
                        cancelDialog();
                        // Only code 200 marks the question as answered; on any other code the
                        // dialog closes and the form stays open for another try.
                        if (result.getCode() == 200) {
                            isAnswered = true;
                            setAnalysis(result.getData());
                            //回答完试题通知更新已回答数据
                            EventBus.getDefault().post("hasAnswer");
                        }
                    }

                    @Override
                    public void onError(Exception e, String result) {
                        cancelDialog();
                    }
                });
    }

    /*设置解析*/
    private void setAnalysis(QuestionDetail.QuestionBean data) {
        mItemAnalysisRoot.setVisibility(View.VISIBLE);
        mAnswerCommitLayout.setVisibility(View.GONE);

        mAnswerChoice.setText(data.getAnswered());
        mCorrectAnswer.setText(data.getAnswer());
        mMyAnswer.setText(data.getAnswered());

        // Types "4" and "5" hide the right or wrong icon and lock the text field; other types show
        // the icon and make the field focusable again.
        if (mQuestionType.equals("4") || mQuestionType.equals("5")) {
            mAnalysisErrorOrCorrect.setVisibility(View.INVISIBLE);
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
        } else {
            mInputQuestionEdit.setFocusable(true);
            mAnalysisErrorOrCorrect.setVisibility(View.VISIBLE);
            mInputQuestionEdit.setClearIconVisible(true);
        }

        // Type "2" keeps the icon but also locks the field, overriding the else branch above, so
        // this block must stay after it.
        if (mQuestionType.equals("2")) {
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
        }

        mAnalysisErrorOrCorrect.setImageResource(data.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        mAnalysisContent.setText(data.getNote());
        // Counts come from the submit reply here, not from the earlier detail load.
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, data.getTotal(), data.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(
                this, data.getRtotal(), String.valueOf(data.getWtotal())));
    }

    /*点击上一题*/
    @OnClick(R.id.preview_answer_question)
    private void previewAnswerQuestionClick(TextView previewAnswerQuestion) {
        // exit runs first so an audio question's player is stopped and released before the next
        // question can call init.
        exit();
        /*先将回答框置空*/
        //清空复用数据
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        mChoiceAnswer = null;
        // Only text-field types had their field locked or filled, so only they are reset;
        // mQuestionType still holds the outgoing question's type at this point.
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }
        // Uses the outgoing question's pid; mCurrentData is replaced only when the detail reply
        // arrives.
        getQuestionDetail(String.valueOf(mCurrentData.getPid()));
    }

    /*点击下一题*/
    @OnClick(R.id.next_answer_question)
    private void nextAnswerQuestionClick(TextView nextAnswerQuestion) {
        // Same reset as the previous button, then loads the question named by nid.
        exit();
        //清空复用数据
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        mChoiceAnswer = null;
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }
        getQuestionDetail(String.valueOf(mCurrentData.getNid()));
    }

    /*播放语音*/

    @OnClick(R.id.voice_play)
    private void voicePlayClick(ImageView voicePlay) {
        // Three states: while playing a tap pauses, while paused it resumes, and when idle it
        // loads the URL and prepares, after which onPrepared starts playback.
        if (isPlaying) {
            mMediaPlayer.pause();
            isPlaying = false;
            isPause = true;
            mVoicePlay.setImageResource(R.mipmap.stop);
        } else {
            if (isPause) {
                mMediaPlayer.start();
            } else {
                try {
                    // setDataSource needs the idle state, which a new player or the reset in
                    // onCompletion or onError provides.
                    mMediaPlayer.setDataSource(listenerPath);
                    mMediaPlayer.prepareAsync();
                    // Turns the polling loop back on after an earlier completion or exit switched
                    // it off.
                    mWorking = true;
                } catch (Exception e) {
                    Log.d(TAG, "---------: 音频文件损坏");
                    Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    // A failed load leaves the play state idle and the icon unchanged.
                    return;
                }
            }
            isPlaying = true;
            mVoicePlay.setImageResource(R.mipmap.play);
        }
    }

    /*播放语音完毕*/
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: 播放完毕");
        try {

            // Reset returns the player to idle so the next tap takes the setDataSource path again,
            // and the play state and icon go back to their start values.
            mp.reset();
            isPlaying = false;
            isPause = false;
            mVoicePlay.setImageResource(R.mipmap.stop);
            // Lets the polling thread leave its loop.
            mWorking = false;
        } catch (Exception e) {
            Toast.makeText(this, "音频文件损坏", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and stops the polling thread before the activity goes away.
        exit();
        super.onDestroy();
    }

    private void exit() {
        // Stops the player while it is playing, and releases it in any state. Setting it to null
        // makes the handler skip further seek bar updates.
        if (mMediaPlayer != null) {
            // stop is called only while playing; release follows in any state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Ends the play state and the polling thread, so the next audio question plays on the
        // first tap.
        isPlaying = false;
        isPause = false;
        mWorking = false;
        mVoicePlay.setImageResource(R.mipmap.stop);
    }
}
