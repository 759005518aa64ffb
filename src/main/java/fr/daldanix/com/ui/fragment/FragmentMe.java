/*
 * Builds the "me" profile screen. When the view is created it moves the title below the status
 * bar, wires the click handlers, then fires three independent POST requests. Their callbacks store
 * a VIP flag, fill the profile header and cache the user fields, and fill a horizontal list of
 * recommended apps. The stored VIP flag later decides which activity the VIP entry opens. App
 * entries open the installed app or, when it is absent, its market page, and returning from the
 * profile edit screen with the matching code reloads the profile.
 */
package fr.daldanix.com.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;
import com.eltavel.library.util.ScreenUtils;

import fr.daldanix.com.R;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.MineEntry;
import fr.daldanix.com.entry.RecommendEntry;
import fr.daldanix.com.entry.VipMessageEntry;
import fr.daldanix.com.recycleradapter.BHBaseAdapter;
import fr.daldanix.com.tool.MarketTool;
import fr.daldanix.com.ui.adapter.RecommendAdapter;
import fr.daldanix.com.ui.login.RegisterActivity;
import fr.daldanix.com.ui.mine.AboutUsActivity;
import fr.daldanix.com.ui.mine.AmendActivity;
import fr.daldanix.com.ui.mine.CommonQuestionActivity;
import fr.daldanix.com.ui.mine.FeedbackActivity;
import fr.daldanix.com.ui.mine.MyDepositeActivity;
import fr.daldanix.com.ui.mine.VipActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 此文件用来: 我的
 */
public class FragmentMe extends Fragment implements View.OnClickListener {

    /**
     * Set to the hosting activity in onCreateView before any request runs, because every request,
     * the adapter and the image loader use it.
     */
    private Context mContext;
    private View view;
    private ImageView mHead;
    private TextView mName;
    /**
     * Holds "isVip", "headImage", "userName" and "userId"; request callbacks write these values
     * and onClick reads the VIP flag.
     */
    private PreferencesUtil preferencesUtil;
    private RecyclerView mRecommend;
    private RecommendAdapter mRecommendAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because setListener and initView find their children through it, so it
        // must be assigned before they run.
        view = inflater.inflate(R.layout.fragment_me,container,false);
        // The status bar height becomes the title's top margin, so a 24px status bar yields a 24px
        // margin and the title no longer sits under the bar.
        int height = ScreenUtils.getStatusHeight(getActivity());
        TextView topView = (TextView)view.findViewById(R.id.top_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
        params.topMargin = height;
        topView.setLayoutParams(params);
        // Both preferencesUtil and mContext must be set before the init calls below, which use
        // them.
        preferencesUtil = PreferencesUtil.getInstance(getActivity());
        mContext = getActivity();
        // setListener and initView only need the inflated view. initView must come before
        // initRecommend because that request's callback fills mRecommendAdapter. The three
        // requests can complete in any order.
        setListener();
        initView();
        initIsVip();
        initData();
        initRecommend();
        return view;
    }

    private void initView() {
        mHead = (ImageView)view.findViewById(R.id.my_head);
        mName = (TextView)view.findViewById(R.id.my_name);

        //推荐位
        mRecommend = (RecyclerView)view.findViewById(R.id.recommend_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the recommendations out in one row that scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecommend.setLayoutManager(layoutManager);
        mRecommendAdapter = new RecommendAdapter(mContext,mRecommend);
        mRecommend.setAdapter(mRecommendAdapter);
        mRecommendAdapter.setOnItemClickListener(new BHBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BHBaseAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data list, and the cast relies on
                // every item being a RecommendBean.
                RecommendEntry.RecommendBean bean = (RecommendEntry.RecommendBean)mRecommendAdapter.getData().get(position);
                if (bean != null){
                    // If an entry carries this app's own package name, tapping it only shows a
                    // toast instead of relaunching the app.
                    if (TextUtils.equals(bean.getPname(),mContext.getPackageName())){
                        ToastTool.toastByTag(getActivity(),"已是当前应用");
                    }else{
                        // An installed package is started through its launch intent; otherwise the
                        // market page for that package is opened.
                        if (MarketTool.hasPackage(getActivity(),bean.getPname())){
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(bean.getPname());
                            startActivity(intent);
                        }else{
                            MarketTool.goToMarket(getActivity(),bean.getPname());
                        }
                    }
                }
            }
        });

    }

    private void initIsVip() {
        // Only code 200 stores true, and any other code stores false, overwriting an earlier true.
        // On error nothing is written, so the last stored value stays.
        HttpUtils.with(mContext).post().url("http://api.quizapp.example/fr/budget").execute(new HttpCallBack<VipMessageEntry>() {
            @Override
            public void onError(Exception e, String result) {

            }

            @Override
            public void onSuccess(VipMessageEntry result) {
                if (result.getCode() == 200){
                    preferencesUtil.saveParam("isVip",true);
                }else{
                    preferencesUtil.saveParam("isVip",false);
                }
            }
        });
    }

    private void initData() {
        HttpUtils.with(mContext).post().url("http://api.quizapp.example/my").execute(new HttpCallBack<MineEntry>() {
            @Override
            public void onError(Exception e, String result) {

            }

            @Override
            public void onSuccess(MineEntry result) {
                // Code 200 fills the header. Code 209 shows a toast asking the user to log in
                // again and opens RegisterActivity with "from" set to "1". Any other code is
                // ignored.
                if(result.getCode() == 200){
                    setView(result.getData());
                }else if(result.getCode() == 209){
                    ToastTool.toastByTag(mContext,"请重新登录");
                    startActivity(new Intent(getActivity(),RegisterActivity.class).putExtra("from","1"));
                }
            }
        });
    }

    private void initRecommend(){
        HttpUtils.with(mContext).post().url("http://api.quizapp.example/recommand").execute(new HttpCallBack<RecommendEntry>() {
            @Override
            public void onError(Exception e, String result) {

            }

            @Override
            public void onSuccess(RecommendEntry result) {
                if (result.getCode() == 200){
                    // Clearing before adding makes a repeated load replace the list rather than
                    // append a second copy of it.
                    mRecommendAdapter.clearData();
                    mRecommendAdapter.addData(result.getData());
                }
            }
        });
    }

    private void setView(MineEntry.MineBean data) {
        // The avatar is cropped to a circle, and the default head icon is shown if loading fails.
        Glide.with(mContext)
                .load(data.getAvatar())
                .bitmapTransform(new CropCircleTransformation(mContext))
                .error(R.mipmap.default_head_icon)
                .into(mHead);
        mName.setText(data.getUsername());
        // Avatar, name and id are cached in preferences, so they outlive this view.
        preferencesUtil.saveParam("headImage",data.getAvatar());
        preferencesUtil.saveParam("userName",data.getUsername());
        preferencesUtil.saveParam("userId",data.getId());
    }

    private void setListener() {
        view.findViewById(R.id.vip_note).setOnClickListener(this);
        view.findViewById(R.id.my_feedback).setOnClickListener(this);
        view.findViewById(R.id.my_common_question).setOnClickListener(this);
        view.findViewById(R.id.my_data).setOnClickListener(this);
        //其他APP
        view.findViewById(R.id.en_qs).setOnClickListener(this);
        view.findViewById(R.id.fr_qs).setOnClickListener(this);
        view.findViewById(R.id.gx_qs).setOnClickListener(this);
        view.findViewById(R.id.my_about_us).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vip_note:
                // Reads the flag written by initIsVip; it is false if nothing was stored yet, for
                // example when the tap comes before that request has answered.
                boolean isVip = (boolean)preferencesUtil.getParam("isVip",false);
                if (isVip){
                    startActivity(new Intent(getActivity(),MyDepositeActivity.class));
                }else{
                    startActivity(new Intent(getActivity(),VipActivity.class));
                }
                break;
            case R.id.my_feedback:
                startActivity(new Intent(getActivity(),FeedbackActivity.class));
                break;
            case R.id.my_common_question:
                startActivity(new Intent(getActivity(),CommonQuestionActivity.class));
                break;
            case R.id.my_data:
                // Request code 273 ties this launch to the check in onActivityResult.
                startActivityForResult(new Intent(getActivity(),AmendActivity.class),273);
                break;
            case R.id.en_qs:
                // Unlike the other two app entries, this one only shows a toast saying it is the
                // current app.
                ToastTool.toastByTag(getActivity(),"已是当前应用");
                break;
            case R.id.fr_qs:
                // Uses the same open-or-market pattern as the recommendation click, but with a
                // fixed package name.
                if (MarketTool.hasPackage(getActivity(),"fr.daldanix.com")){
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("fr.daldanix.com");
                    startActivity(intent);
                }else{
                    MarketTool.goToMarket(getActivity(),"fr.daldanix.com");
                }
                break;
            case R.id.gx_qs:
                if (MarketTool.hasPackage(getActivity(),"ch.daldanix.com")){
                    Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("ch.daldanix.com");
                    startActivity(intent);
                }else{
                    MarketTool.goToMarket(getActivity(),"ch.daldanix.com");
                }
                break;
            case R.id.my_about_us:
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 273. Any other result, such as a
        // cancel, leaves the header unchanged, while a match refetches the profile and refreshes
        // the header and the cached fields.
        if (requestCode == 273&&resultCode==273){
            Log.d("执行了", "onActivityResult: ");
            initData();
        }
    }
}
