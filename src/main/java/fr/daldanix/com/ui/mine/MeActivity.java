/*
 * Builds the personal "me" screen: initView asks the server whether the user is a VIP and sets up
 * a horizontal list of recommended apps, then initData loads the profile header and fills that
 * list. The VIP flag is kept in PreferencesUtil under "isVip", and the VIP entry click reads it
 * later to choose between the deposit record and the VIP purchase screen. Profile fields are also
 * cached in preferences for other screens to read. Opening the profile editor with request code
 * 273 and getting 273 back reloads both header and recommendations. Tapping a recommended app
 * launches it, opens the market, or downloads it.
 */
package fr.daldanix.com.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.NotificationBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.bumptech.glide.Glide;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;

import fr.daldanix.com.R;
import fr.daldanix.com.base.BaseDialog;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.MineEntry;
import fr.daldanix.com.entry.RecommendEntry;
import fr.daldanix.com.entry.VipMessageEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.tool.MarketTool;
import fr.daldanix.com.ui.adapter.RecommendAdapter;
import fr.daldanix.com.ui.login.RegisterActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Description:我的
 */

public class MeActivity extends BaseActivity {
    @ViewById(R.id.my_head)
    private ImageView mHead;
    @ViewById(R.id.my_name)
    private TextView mName;
    @ViewById(R.id.vip_note)
    private TextView vip_note;
    @ViewById(R.id.my_about_us)
    private TextView about_us;
    @ViewById(R.id.my_feedback)
    private TextView feedback;
    @ViewById(R.id.my_common_question)
    private TextView common_question;
    @ViewById(R.id.my_data)
    private LinearLayout mydate;

    @ViewById(R.id.recommend_recyclerview)
    private RecyclerView mRecommend;

    /**
     * Holds this activity; set in initView, so every request and click below needs initView to
     * have run first.
     */
    private Context mContext;
    private PreferencesUtil preferencesUtil;
    /**
     * Kept as a field so the download mission built in goLoader stays referenced after the method
     * returns.
     */
    private DownloadBuilder builder;
    private RecommendAdapter mRecommendAdapter;

    @Override
    protected void setRootView() {
        setContentView(R.layout.fragment_me);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("我的")
                .builder();
    }

    @Override
    protected void initView() {
        // initData relies on preferencesUtil and mRecommendAdapter created here, so this method
        // must run before it.
        mContext = this;
        preferencesUtil = PreferencesUtil.getInstance(mContext);
        initIsVip();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation makes the recommendations scroll sideways instead of stacking.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecommend.setLayoutManager(layoutManager);
        mRecommendAdapter = new RecommendAdapter(mContext, mRecommend);
        mRecommend.setAdapter(mRecommendAdapter);

        mRecommendAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // Position comes from the adapter's own data list, so it indexes the same list the
                // adapter renders.
                RecommendEntry.RecommendBean bean = mRecommendAdapter.getData().get(position);
                if (bean != null) {
                    // The branches are tried in order. If the entry is this app, only a toast
                    // appears. If it is already installed, its launch intent is started. If it has
                    // no direct download link, the market page for the package opens. Otherwise
                    // goLoader downloads it.
                    if (TextUtils.equals(bean.getPname(), mContext.getPackageName())) {
                        ToastTool.toastByTag(mContext, "已是当前应用");
                    } else if (MarketTool.hasPackage(mContext, bean.getPname())) {
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.getPname());
                        startActivity(intent);
                    } else if (TextUtils.isEmpty(bean.getA_download())) {
                        MarketTool.goToMarket(mContext, bean.getPname());
                    } else {
                        goLoader(bean);
                    }
                }
            }
        });
    }


    @Override
    protected void initData() {
        initHead();
        initRecommend();
    }

    /**
     * 判断是否是会员
     */
    private void initIsVip() {
        HttpUtils.with(mContext).post().url("http://api.quizbank.example/fr/budget").execute(new HttpCallBack<VipMessageEntry>() {
            @Override
            public void onSuccess(VipMessageEntry result) {
                    // Any reply code other than 200 stores false. A network error stores nothing,
                    // so the last saved value stays.
                    if (result.getCode() == 200) {
                    preferencesUtil.saveParam("isVip", true);
                } else {
                    preferencesUtil.saveParam("isVip", false);
                }
            }

            @Override
            public void onError(Exception e, String result) {

            }
        });
    }

    /**
     * 头像和个人信息
     */
    private void initHead() {
        HttpUtils.with(mContext).post().url("http://api.quizbank.example/my").execute(new HttpCallBack<MineEntry>() {
            @Override
            public void onSuccess(MineEntry result) {
                // 200 fills the header. 209 sends the user to RegisterActivity with extra
                // "from"="1" to log in again. Any other code leaves the header unchanged with no
                // message.
                if (result.getCode() == 200) {
                    setView(result.getData());
                } else if (result.getCode() == 209) {
                    ToastTool.toastByTag(mContext, "请重新登录");
                    startActivity(new Intent(mContext, RegisterActivity.class).putExtra("from", "1"));
                }
            }

            @Override
            public void onError(Exception e, String result) {
                ToastTool.toastByTag(mContext, "服务器异常");
            }
        });
    }

    /**
     * 推荐软件
     */
    private void initRecommend() {
        HttpUtils.with(mContext).post().url("https://api.quizbank.example/recommand").execute(new HttpCallBack<RecommendEntry>() {
            @Override
            public void onSuccess(RecommendEntry result) {
                if (result.getCode() == 200) {
                    // Clearing first means a reload from onActivityResult replaces the list rather
                    // than appending a second copy.
                    mRecommendAdapter.clearData();
                    mRecommendAdapter.addData(result.getData());
                }
            }

            @Override
            public void onError(Exception e, String result) {

            }
        });
    }

    /**
     * Shows the avatar cropped to a circle, with the default head icon if loading fails. Avatar,
     * name and id are saved under "headImage", "userName" and "userId" so the values persist past
     * this screen.
     */
    private void setView(MineEntry.MineBean data) {
        Glide.with(mContext).load(data.getAvatar())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .error(R.mipmap.default_head_icon)
                .into(mHead);
        mName.setText(data.getUsername());
        preferencesUtil.saveParam("headImage", data.getAvatar());
        preferencesUtil.saveParam("userName", data.getUsername());
        preferencesUtil.saveParam("userId", data.getId());

    }


    /**
     * 跳转
     */
    private void goLoader(final RecommendEntry.RecommendBean bean) {
        // The version request only serves as a trigger. The success callback ignores the response
        // body and builds the dialog data from the tapped bean: an empty title, the bean's
        // download link, and the app name as content. A failed request shows a toast and nothing
        // is downloaded.
        builder = AllenVersionChecker
                .getInstance()
                .requestVersion()
                .setRequestUrl("http://www.baidu.com")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        String url = bean.getA_download();
                        UIData uiData = UIData.create();
                        uiData.setTitle("");
                        uiData.setDownloadUrl(url);
                        uiData.setContent(bean.getName());
                        Log.d("-------", "onRequestVersionSuccess: " + url);
                        return uiData;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Toast.makeText(mContext, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
        // Settings apply before excuteMission starts the mission. A redownload is not forced, no
        // progress dialog is shown, progress appears in a notification, a dialog appears if the
        // download fails, and the prompt uses the custom dialog below.
        builder
                .setForceRedownload(false)
                .setShowDownloadingDialog(false)
                .setShowNotification(true)
                .setNotificationBuilder(createCustomNotificationOne(bean.getName()))
                .setShowDownloadFailDialog(true)
                .setCustomVersionDialogListener(createCustomDialogOne());
        builder.excuteMission(mContext);
    }

    /**
     * The app name serves as both ticker and notification title, so each download's notification
     * names its app.
     */
    private NotificationBuilder createCustomNotificationOne(String name) {
        return NotificationBuilder.create()
                .setRingtone(true)
                .setIcon(R.mipmap.app_icon)
                .setTicker(name)
                .setContentTitle(name)
                .setContentText("下载进度");
    }

    private CustomVersionDialogListener createCustomDialogOne() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                // The content shown here is the app name that goLoader put into UIData, so the
                // prompt names the app about to be downloaded.
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.custom_dialog_one_layout);
                TextView textView = baseDialog.findViewById(R.id.tv_msg);
                textView.setText(versionBundle.getContent());
                // Touching outside the dialog dismisses it.
                baseDialog.setCanceledOnTouchOutside(true);
                return baseDialog;
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 273 request code used by meHeadImgClick. It reloads only when the editor
        // also returns 273 as its result code, so backing out with another code keeps the old
        // header.
        if (requestCode == 273 && resultCode == 273) {
            Log.d("执行了", "onActivityResult: ");
            initData();
        }
    }

    @OnClick(R.id.vip_price)
    private void meVipClick(TextView meVIP) {
        // Falls back to false when nothing is stored, e.g. before initIsVip's first reply. Those
        // users go to VipActivity.
        Boolean isVip = (Boolean) preferencesUtil.getParam("isVip", false);
        if (isVip) {
            startActivity(new Intent(mContext, MyDepositeActivity.class));
        } else {
            startActivity(new Intent(mContext, VipActivity.class));
        }
    }

    @OnClick(R.id.my_about_us)
    private void meAboutUsClick(TextView meAbout) {
        startActivity(new Intent(mContext, AboutUsActivity.class));
    }

    @OnClick(R.id.my_feedback)
    private void meFeedbackClick(TextView meFeedback) {
        startActivity(new Intent(mContext, FeedbackActivity.class));
    }

    @OnClick(R.id.my_common_question)
    private void meCommonClick(TextView meCommon) {
        startActivity(new Intent(mContext, CommonQuestionActivity.class));
    }

    @OnClick(R.id.my_data)
    private void meHeadImgClick(LinearLayout headimg) {
        // Request code 273 pairs with the check in onActivityResult.
        startActivityForResult(new Intent(mContext, AmendActivity.class), 273);
    }


}
