/*
 * Runs the app's main screen: the bottom radio buttons switch between four fragments that share
 * one container, and the middle button opens the answering screen instead. The header shows answer
 * statistics that arrive as EventBus events. Start-up also checks for an app update, loads a round
 * avatar (cached in preferences or fetched), stores the user number, and fetches membership
 * status. Once that status request finishes, two floating buttons become draggable and clickable.
 * Dragging and clicking share one touch listener and the drag fields below it.
 */
package fr.daldanix.com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.core.http.HttpParams;
import com.allenliu.versionchecklib.core.http.HttpRequestMethod;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.eltavel.library.base.ActivityCollector;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.ioc.ViewUtils;
import com.eltavel.library.tool.StatusBar;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;

import fr.daldanix.com.R;
import fr.daldanix.com.base.BaseDialog;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.MineEntry;
import fr.daldanix.com.entry.VipMessageEntry;
import fr.daldanix.com.event.AnswerNoteEvent;
import fr.daldanix.com.request.CommonRequest;
import fr.daldanix.com.tool.AppTool;
import fr.daldanix.com.ui.answer.AnswerActivity;
import fr.daldanix.com.ui.fragment.AlreadyAnsweredFragment;
import fr.daldanix.com.ui.fragment.NotAnsweredFragment;
import fr.daldanix.com.ui.fragment.RankFragment;
import fr.daldanix.com.ui.fragment.WrongAnsweredFragment;
import fr.daldanix.com.ui.login.RegisterActivity;
import fr.daldanix.com.ui.mine.FeedbackActivity;
import fr.daldanix.com.ui.mine.MeActivity;
import fr.daldanix.com.ui.mine.MyDepositeActivity;
import fr.daldanix.com.ui.mine.VipActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is an EventBus subscriber from onCreate to onDestroy, and every tab switch goes
 * through switchContent.
 */
public class MainActivity extends FragmentActivity {

    @ViewById(R.id.main_already)
    private RadioButton alreadyanswer;

    @ViewById(R.id.main_questions)
    private RadioButton mMainQuestions;
    @ViewById(R.id.main_add)
    private RadioButton mMainAdd;
    @ViewById(R.id.main_me)
    private RadioButton mMainMe;
    @ViewById(R.id.main_wrong)
    private RadioButton wrongCollection;

    @ViewById(R.id.iv_head_img)
    private ImageView iv_head;
    @ViewById(R.id.score_answer_count_main)
    private TextView tv_score_num;
    @ViewById(R.id.total_answer_count_main)
    private TextView tv_totalnum;
    @ViewById(R.id.correct_answer_count_main)
    private TextView tv_correct_num;
    @ViewById(R.id.wrong_answer_count_main)
    private TextView tv_wrong_num;

    @ViewById(R.id.ly_my_data)
    private LinearLayout ly_mydata;

    /**
     * One instance per tab, created lazily in switchContent or captured in onAttachFragment. Null
     * means the fragment has never been added.
     */
    private Fragment notAnsweredFragment;
    private Fragment alreayAnswerFragment;
    private Fragment wrongTiCollectionFragment;
    private Fragment rankFragment;
    /**
     * Last tab shown as a fragment (0, 1, 3 or 4). The middle button never stores 2, so
     * changeColor can restore the previous selection.
     */
    private int flag = 0;

    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;

    private PreferencesUtil preferencesUtil;
    private DownloadBuilder builder;
    ImageView iv_feedback;
    ImageView iv_vip;

    /**
     * When the activity is recreated, the fragment manager reattaches earlier fragments before
     * switchContent runs. Capturing them here makes switchContent show them instead of adding a
     * second copy into the container. The null checks keep the first instance of each type.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (null == notAnsweredFragment && fragment instanceof NotAnsweredFragment) {
            notAnsweredFragment = fragment;
        } else if (null == alreayAnswerFragment && fragment instanceof AlreadyAnsweredFragment) {
            alreayAnswerFragment = fragment;
        } else if (null == wrongTiCollectionFragment && fragment instanceof WrongAnsweredFragment) {
            wrongTiCollectionFragment = fragment;
        } else if (null == rankFragment && fragment instanceof RankFragment) {
            rankFragment = fragment;
        }
    }

    /**
     * Order matters here: the two floating views are looked up before initIsVip, whose callbacks
     * use them. preferencesUtil is set before setHeadImg and initIsVip read it. mFragmentManager
     * is set before switchContent(0) opens a transaction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //设置沉浸式状态栏
        StatusBar.status(this);
        EventBus.getDefault().register(this);
        ActivityCollector.addActivity(this);
        iv_feedback = findViewById(R.id.user_reflect);
        iv_vip = findViewById(R.id.iv_vip);
        initData();
        ViewUtils.inject(this);
        preferencesUtil = PreferencesUtil.getInstance(this);
        mFragmentManager = getSupportFragmentManager();
        switchContent(0);
        checkUpdate();
        setHeadImg();
        initIsVip();
        getUserNumber();
    }

    /**
     * Asks for the answer statistics once at start; hasAnswer repeats the same request later.
     */
    private void initData() {
        CommonRequest.getAnswerNotes(this);
    }

    /**
     * Coming back from a stopped state re-reads the cached avatar, or fetches it if the cache is
     * still empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        setHeadImg();
    }

    /**
     * Undoes the ActivityCollector and EventBus registrations made in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it writes to header views. A null event leaves the
     * header unchanged. The wrong count and the score go through String.valueOf, while total and
     * rtotal are passed to setText as returned.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setTopView(AnswerNoteEvent event) {
        Log.e("test", "收到答题记录——" + new Gson().toJson(event));
        if (event != null) {
            Log.d("main_activity", "setTopView: this is do");
            tv_totalnum.setText(event.getTotal());
            tv_correct_num.setText(event.getRtotal());
            tv_wrong_num.setText(String.valueOf(event.getWtotal()));
            tv_score_num.setText(String.valueOf(event.getScore()));
        }
    }

    /**
     * Any String posted on EventBus triggers this method; the payload itself is ignored and only
     * the statistics are re-requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hasAnswer(String event) {
        Log.d("main_activity", "hasAnswer: this is do");
        CommonRequest.getAnswerNotes(this);
    }

    // 2秒内按两次返回键退出程序
    private long firstTime = 0;

    /**
     * Example: a press at t=10000 ms stores firstTime; a second press at 11500 ms gives 1500 <
     * 2000 and exits the process. A second press at 12500 ms instead shows the toast again and
     * resets firstTime. Back is always consumed, so the default finish never runs; other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                System.exit(0);
            } else {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                firstTime = System.currentTimeMillis();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Each call opens a new transaction and hides every known fragment. It then adds the chosen
     * fragment the first time or just shows it later, and commits. In case 2 and default the
     * transaction with the hides is never committed, so the visible fragment stays on screen.
     */
    private void switchContent(int i) {
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // 隐藏所有Fragment
        hideFragments(mFragmentTransaction);
        switch (i) {
            case 0:
                if (null == notAnsweredFragment) {
                    notAnsweredFragment = new NotAnsweredFragment();
                    // The new fragment is added and shown in the same transaction as the hides, so
                    // only it ends up visible.
                    mFragmentTransaction.add(R.id.linearLayout_main,
                            notAnsweredFragment).show(notAnsweredFragment);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentTransaction.show(notAnsweredFragment).commit();
                }
                break;
            case 1:
                if (null == alreayAnswerFragment) {
                    alreayAnswerFragment = new AlreadyAnsweredFragment();
                    mFragmentTransaction.add(R.id.linearLayout_main,
                            alreayAnswerFragment).show(alreayAnswerFragment);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentTransaction.show(alreayAnswerFragment).commit();
                }
                break;
            case 2:
                // The middle button opens AnswerActivity with "from" set to 0 and shows no
                // fragment. Tapping it checked its own radio button, so changeColor moves the
                // check back to the tab in flag.
                startActivity(new Intent(MainActivity.this,
                        AnswerActivity.class).putExtra("from", 0));
                changeColor();
                break;
            case 3:
                if (null == wrongTiCollectionFragment) {
                    wrongTiCollectionFragment = new WrongAnsweredFragment();
                    mFragmentTransaction.add(R.id.linearLayout_main,
                            wrongTiCollectionFragment).show(
                            wrongTiCollectionFragment);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentTransaction.show(wrongTiCollectionFragment)
                            .commit();
                }
                break;
            case 4:
                if (null == rankFragment) {
                    rankFragment = new RankFragment();
                    mFragmentTransaction.add(R.id.linearLayout_main,
                            rankFragment).show(rankFragment);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentTransaction.show(rankFragment).commit();
                }
                break;
            default:
                break;
        }
    }

    // 隐藏所有的Fragment,避免fragment混乱
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (notAnsweredFragment != null) {
            fragmentTransaction.hide(notAnsweredFragment);
        }
        if (alreayAnswerFragment != null) {
            fragmentTransaction.hide(alreayAnswerFragment);
        }
        if (wrongTiCollectionFragment != null) {
            fragmentTransaction.hide(wrongTiCollectionFragment);
        }
        if (rankFragment != null) {
            fragmentTransaction.hide(rankFragment);
        }
    }

    /**
     * The cases mirror the switchContent indices that show fragments. For example, on the
     * wrong-answer tab (flag 3), tapping the middle button starts AnswerActivity and re-checks the
     * wrong-collection button.
     */
    private void changeColor() {
        switch (flag) {
            case 0:
                mMainQuestions.setChecked(true);
                break;
            case 1:
                alreadyanswer.setChecked(true);
                break;
            case 3:
                wrongCollection.setChecked(true);
                break;
            case 4:
                mMainMe.setChecked(true);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.main_questions)
    private void mainQuestionsClick(RadioButton mainQuestions) {
        flag = 0;
        switchContent(0);
    }

    @OnClick(R.id.main_already)
    private void mainAlreadyClick(RadioButton mainAready) {
        flag = 1;
        switchContent(1);
    }

    /**
     * Leaves flag untouched so the previous tab can be re-checked afterwards.
     */
    @OnClick(R.id.main_add)
    private void mainAddClick(RadioButton mainAdd) {
        switchContent(2);
    }

    @OnClick(R.id.main_wrong)
    private void mainWrongClick(RadioButton mainWrong) {
        flag = 3;
        switchContent(3);
    }

    @OnClick(R.id.main_me)
    private void mainMeClick(RadioButton mainMe) {
        flag = 4;
        switchContent(4);
    }

    @OnClick(R.id.ly_my_data)
    private void myDataClick(LinearLayout head) {
        startActivity(new Intent(MainActivity.this, MeActivity.class));
    }

    /**
     * Posts the version name, a fixed type value and a token to the update service. The token is
     * the saved phone and device id joined by a dot; both default to empty when not saved.
     */
    private void checkUpdate() {
        String phone = (String) PreferencesUtil.getInstance(this).getParam("phone", "");
        String deviceId = (String) PreferencesUtil.getInstance(this).getParam("deviceId", "");
        HttpParams params = new HttpParams();
        params.put("version", AppTool.getVersionName(this));
        params.put("type", "HL-LCF");
        params.put("token", phone + "." + deviceId);
        // request(...) only configures the builder; the options set below apply because they come
        // before excuteMission starts the check.
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestMethod(HttpRequestMethod.POST)
                .setRequestParams(params)
                .setRequestUrl("https://api.quizbank.example/site/update")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        Log.d("-------", "onRequestVersionSuccess: " + result);
                        UIData uiData;
                        if (TextUtils.isEmpty(result)) {
                            return null;
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.has("code")) {
                                if (json.getInt("code") == 300) {
                                    String url = json.getJSONObject("data").getString("url");
                                    uiData = UIData.create();
                                    uiData.setTitle(getString(R.string.update_title));
                                    uiData.setDownloadUrl(url);
                                    uiData.setContent(getString(R.string.updatecontent));
                                    return uiData;
                                } else {// 未知code
                                    return null;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Toast.makeText(MainActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
        // Download progress goes to a notification instead of a dialog, and a failed download
        // shows the library's failure dialog.
        builder.setForceRedownload(false);
        builder.setShowDownloadingDialog(false);
        builder.setShowNotification(true);
        builder.setNotificationBuilder(createCustomNotification());
        builder.setShowDownloadFailDialog(true);
        builder.setCustomVersionDialogListener(createCustomDialogTwo());
        builder.excuteMission(this);
    }


    /**
     * Download notification with ringtone, the app icon, and fixed ticker, title and progress
     * text.
     */
    private NotificationBuilder createCustomNotification() {
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.app_icon)
                .setTicker("版本更新")
                .setContentTitle("版本更新")
                .setContentText("下载进度");
    }

    /**
     * Builds the update dialog from a custom layout and puts the update content into tv_msg. It
     * cannot be dismissed by the back key or by touching outside.
     */
    private CustomVersionDialogListener createCustomDialogTwo() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData uiData) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_dialog_two_layout);
                TextView textView = baseDialog.findViewById(R.id.tv_msg);
                textView.setText(uiData.getContent());
                baseDialog.setCanceledOnTouchOutside(false);
                baseDialog.setCancelable(false);
                return baseDialog;
            }
        };
    }

    //设置圆形头像
    private void setHeadImg() {
        String headImage = (String) preferencesUtil.getParam("headImage", "");
        if (!headImage.isEmpty()) {
            setCircleImg(headImage);
        } else {
            getHeadImgFromNet();
        }
    }

    /**
     * Glide crops the image to a circle and falls back to the default head icon if loading fails.
     */
    private void setCircleImg(String img) {
        Glide.with(MainActivity.this).load(img).error(R.mipmap.default_head_icon)
                .bitmapTransform(new CropCircleTransformation(MainActivity.this)).into(iv_head);
    }

    //获取用户编号
    private void getUserNumber() {
        HttpUtils.with(this).post().url("http://api.quizbank.example/my")
                .execute(new HttpCallBack<MineEntry>() {
                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(MineEntry result) {
                        if (result.getCode() == 200) {
                            preferencesUtil.saveParam("user_number", result.getData().getNumber());
                        }
                    }
                });
    }

    //请求网络获取用户头像
    private void getHeadImgFromNet() {
        HttpUtils.with(this).post().url("http://api.quizbank.example/my")
                .execute(new HttpCallBack<MineEntry>() {
                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(MineEntry result) {
                        if (result.getCode() == 200) {
                            setCircleImg(result.getData().getAvatar());
                            preferencesUtil.saveParam("headImage", result.getData().getAvatar());

                        } else if (result.getCode() == 209) {
                            ToastTool.toastByTag(MainActivity.this, "请重新登录");
                            startActivity(new Intent(MainActivity.this, RegisterActivity.class).putExtra
                                    ("from", "1"));
                        }
                    }
                });
    }

    /**
     * Code 200 saves isVip true and hides the membership button; any other code saves false and
     * shows it. Both branches and the error path install the floating listeners, so they exist
     * only after this request finishes. On error, the previously saved isVip stays in effect.
     */
    private void initIsVip() {
        HttpUtils.with(this).post().url("http://api.quizbank.example/fr/budget")
                .execute(new HttpCallBack<VipMessageEntry>() {
                    @Override
                    public void onError(Exception e, String result) {
                        // 请求失败时按已保存的会员状态打开页面
                        setVipOrUserReflectListener();
                    }

                    @Override
                    public void onSuccess(VipMessageEntry result) {
                        if (result.getCode() == 200) {
                            preferencesUtil.saveParam("isVip", true);
                            iv_vip.setVisibility(View.GONE);
                            setVipOrUserReflectListener();
                        } else {
                            preferencesUtil.saveParam("isVip", false);
                            iv_vip.setVisibility(View.VISIBLE);
                            setVipOrUserReflectListener();
                        }
                    }
                });
    }


    /**
     * Raw screen coordinates of the previous touch event, so each move is applied as an increment.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Filled by getScreenHeighandWidth before the listener is attached; used to keep the dragged
     * view on screen.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * isDraged records that real movement happened in this gesture. isDrag is what onTouch returns
     * and so decides whether the click listener runs. ACTION_DOWN resets both.
     */
    private boolean isDraged = false;
    private boolean isDrag = false;

    /**
     * Screen size is read first because mListener clamps against it. Both views share one touch
     * listener and its fields, which each new gesture resets. The VIP click reads isVip at tap
     * time, so it follows the latest saved status.
     */
    private void setVipOrUserReflectListener() {
        getScreenHeighandWidth();
        iv_vip.setOnTouchListener(mListener);
        iv_feedback.setOnTouchListener(mListener);
        iv_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVip = (boolean) preferencesUtil.getParam("isVip", false);
                if (isVip) {
                    startActivity(new Intent(MainActivity.this, MyDepositeActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, VipActivity.class));
                }
            }
        });
        iv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
            }
        });
    }

    /**
     * Returning false on ACTION_DOWN lets the view start its normal click handling. After any
     * movement, returning true for later events, including ACTION_UP, keeps performClick from
     * running, so a drag never opens a screen.
     */
    private View.OnTouchListener mListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 当屏幕检测到第一个触点的时候

                    isDrag = false;
                    isDraged = false;

                    Log.i("分发事件", "触摸——底部");

                    lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                    lastY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Offsets are measured from the previous event, not from the gesture start.
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);

                    //一旦移动了，就不能点击了
                    if (isDraged) {
                        isDrag = true;
                    } else if(dx == 0 && dy == 0){//代表移动的过程中，手指抖动
                        isDraged = false;
                    } else {//有可能和拖动重叠
                        isDraged = true;
                        isDrag = true;
                    }

                    // Example: a view with left 100 and width 50 on a 1080-pixel-wide screen.
                    // Moving dx=-120 gives left -20, which clamps to left 0 and right 50. Moving
                    // dx=+1000 gives right 1150, which clamps to right 1080 and left 1030.
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    Log.i("view边距", v.getLeft() + "/" + v.getTop() + "/" + v.getRight() + "/" + v.getBottom());

                    if(left < 0){
                        left = 0;
                        right = left + v.getWidth();
                    }

                    if(right > screenWidth){
                        right = screenWidth;
                        left = right - v.getWidth();
                    }

                    if(top < 0){
                        top = 0;
                        bottom = top + v.getHeight();
                    }

                    if(bottom > screenHeight){
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }

                    // Moves the view directly by setting its bounds instead of changing layout
                    // parameters.
                    v.layout(left, top, right, bottom);

                    // The new position becomes the base for the next move's dx and dy.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    v.postInvalidate();

                    Log.i("分发事件", "移动——底部");

                    break;
                // isDrag still holds the value from the last move, so the release is consumed
                // exactly when the view was dragged.
                case MotionEvent.ACTION_UP:
                    Log.i("分发事件", "离开——底部");
                    break;
            }
            return isDrag; // 拖动时消费掉事件
        }
    };

    //获取屏幕的宽高
    private void getScreenHeighandWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

}
