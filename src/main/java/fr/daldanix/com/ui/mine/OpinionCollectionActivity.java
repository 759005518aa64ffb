/*
 * Collects the reasons a user gives, shown as a selectable list loaded from the server.
 * getOpinionData turns the server's numbered reason object into OpinionEntry rows in mDataList,
 * which the adapter displays. The submit click joins the ids of the selected rows with commas and
 * posts them with the user number stored in preferences. On a 200 reply the screen closes.
 */
package fr.daldanix.com.ui.mine;

import android.util.Log;
import android.widget.TextView;

import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.CommonEntry;
import fr.daldanix.com.entry.OpinionEntry;
import fr.daldanix.com.ui.adapter.OpinionAdapter;
import fr.daldanix.com.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:意见收集
 */

public class OpinionCollectionActivity extends BaseActivity {
    @ViewById(R.id.opinionList)
    private MyListView datalist;
    /**
     * Shared with the adapter, which was given this same list in initView. Rows added here appear
     * after notifyDataSetChanged.
     */
    private List<OpinionEntry> mDataList;
    private OpinionAdapter mAdapter;
    private PreferencesUtil mPreference;


    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_opinioncollection);
    }

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("支付取消")
                .builder();
    }


    @Override
    protected void initView() {
        // A null divider removes the separator lines between rows.
        datalist.setDivider(null);
        mDataList = new ArrayList<>();
        mAdapter = new OpinionAdapter(mDataList, this);
        datalist.setAdapter(mAdapter);
        mPreference = PreferencesUtil.getInstance(this);
    }


    @Override
    protected void initData() {
        getOpinionData();
    }

    /**
     * 提交选中的意见
     */
    @OnClick(R.id.tv_summit)
    private void summitClick(TextView tv_summit) {
        String cause_id = "";
        // Collects each selected id with a trailing comma. For example, selecting ids 1 and 3
        // gives "1,3,", which the next step trims to "1,3".
        for (OpinionEntry bean : mAdapter.getSelectList()) {
            if (bean.isSelect())
                cause_id += bean.getOpinion_id() + ",";
        }
        if (!cause_id.isEmpty())
            cause_id = cause_id.substring(0, cause_id.length() - 1);
        // With nothing selected the string stays empty, so no request is sent and a toast asks the
        // user to choose.
        if (!cause_id.isEmpty())
            summitOpinion(cause_id);
        else
            ToastTool.toastByTag(this, "您还没有选中意见项");


    }


    /**
     * 获取意见
     */
    private void getOpinionData() {
        HttpUtils.with(this).post().url("http://api.quizbank.example/cause").execute(new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject bean = new JSONObject(result);
                    if (bean.getInt("code") == 200) {
                        JSONObject childer = bean.getJSONObject("data");
                        // Reasons are read under the keys "1" up to the number of keys. For data
                        // {"1":"a","2":"b"} this gives two rows with ids "1" and "2", none
                        // selected. A missing key throws JSONException, which stops the loop but
                        // keeps the rows added so far.
                        for (int i = 1; i <= childer.length(); i++) {
                            String item_content = childer.getString(i + "");
                            OpinionEntry mOpinion = new OpinionEntry();
                            mOpinion.setOpinion_id(i + "");
                            mOpinion.setSelect(false);
                            mOpinion.setItem_opinion(item_content);
                            mDataList.add(mOpinion);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so rows added before the failure are shown.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e, String result) {

            }
        });
    }

    /**
     * 提交意见
     */
    private void summitOpinion(String cause_id) {
        showDiaLog();
        Map<String, Object> params = new HashMap<>();
        // The user number comes from preferences and defaults to an empty string when none is
        // stored.
        params.put("user_no", mPreference.getParam("user_number", ""));
        params.put("cause_id", cause_id);
        Log.i("参数", params.toString());
        HttpUtils.with(this).post().addParams(params).url("http://api.quizbank.example/cause_submit").execute(new HttpCallBack<CommonEntry>() {
            @Override
            public void onSuccess(CommonEntry result) {
                cancelDialog();
                // Only a 200 reply shows the success toast and closes the screen. Any other code
                // or an error just dismisses the dialog, so the user can submit again.
                if (result.getCode()==200) {
                    ToastTool.toastByTag(OpinionCollectionActivity.this,"提交成功");
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String result) {
                cancelDialog();
            }
        });
    }
}
