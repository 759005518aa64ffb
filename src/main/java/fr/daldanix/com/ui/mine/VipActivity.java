/*
 * Loads VIP plan options and explanatory notes from the server, shows the plans as a single-choice
 * list, and on confirmation requests an order string for the selected plan and hands it to the
 * Alipay SDK. The selected plan's type lives in toPayType, which is written by the load callback
 * and by list clicks, and read when the pay request is built. The load callback appends to
 * mCateBeanList and refreshes mVipAdapter, so both must already exist from initView. The SDK call
 * runs on a worker thread and its result returns through mHandler on the main thread.
 */
package fr.daldanix.com.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.eltavel.library.base.BaseActivity;
import com.eltavel.library.http.HttpUtils;
import com.eltavel.library.ioc.OnClick;
import com.eltavel.library.ioc.ViewById;
import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.tool.ToastTool;
import com.eltavel.library.util.PreferencesUtil;

import fr.daldanix.com.R;
import fr.daldanix.com.base.DefaultNavigationBar;
import fr.daldanix.com.call.HttpCallBack;
import fr.daldanix.com.entry.CateBean;
import fr.daldanix.com.entry.PayEntry;
import fr.daldanix.com.entry.PayResult;
import fr.daldanix.com.entry.VipEntry;
import fr.daldanix.com.ui.adapter.VipAdapter;
import fr.daldanix.com.ui.login.RegisterActivity;
import fr.daldanix.com.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Package fr.daldanix.com.ui.mine
 * @Description: VIP订阅页面
 */
public class VipActivity extends BaseActivity {

    /**
     * Message tag that routes the Alipay result from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @ViewById(R.id.vip_choice)
    private MyListView mVipChoice;
    @ViewById(R.id.note_for_vip)
    private TextView mNoteForVip;

    private List<CateBean> mCateBeanList;
    private VipAdapter mVipAdapter;
    /**
     * Type of the currently selected plan; it stays null until the plan list loads or an item is
     * clicked.
     */
    private String toPayType;

    @Override
    protected void initTitle() {
        new DefaultNavigationBar.Builder(this)
                .setTitle("VIP购买")
                .builder();
    }

    @Override
    protected void initData() {
        // The onError branch is empty, so a failed load leaves the list empty and the note text
        // unchanged.
        HttpUtils.with(this)
                .post()
                .url("http://api.quizapp.example/fr/vip")
                .execute(new HttpCallBack<VipEntry>() {

                    @Override
                    public void onError(Exception e, String result) {

                    }

                    @Override
                    public void onSuccess(VipEntry result) {
                        // Only code 200 updates the screen; any other code leaves the list and
                        // notes as they were.
                        if (result.getCode() == 200) {
                            List<CateBean> tempList = result.getData().getCate();
                            // The first plan is marked selected before it is added, so the adapter
                            // draws it checked and toPayType gets a default without any click.
                            if (tempList.size() > 0) {
                                tempList.get(0).setSelect(true);
                                mCateBeanList.addAll(tempList);
                                toPayType = mCateBeanList.get(0).getType();
                                mVipAdapter.notifyDataSetChanged();
                            }
                            List<String> mStringList = result.getData().getNote();
                            // Each note line is followed by a newline, so ["a", "b"] becomes
                            // "a\nb\n".
                            String note = "";
                            for (String s:mStringList) {
                                note += s + "\n";
                            }
                            mNoteForVip.setText(note);
                        }
                    }
                });
    }

    @Override
    protected void initView() {
        mCateBeanList = new ArrayList<>();
        mVipAdapter = new VipAdapter(this, mCateBeanList);
        mVipChoice.setAdapter(mVipAdapter);
        mVipChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps exactly one plan selected by clearing every flag before setting the
                // clicked one, then redrawing the list.
                for (CateBean bean : mCateBeanList) {
                    bean.setSelect(false);
                }
                mCateBeanList.get(position).setSelect(true);
                mVipAdapter.notifyDataSetChanged();
                toPayType = mCateBeanList.get(position).getType();
            }
        });
    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_vip);
    }

    @OnClick(R.id.confirm_to_pay)
    private void confirmToPayClick(TextView confirmToPay) {
        // Rapid repeat taps are ignored here, so one tap sends at most one order request.
        if (!DoubleClick.isFastDoubleClick()) {
            showDiaLog();
            // The request carries the selected plan type plus a fixed payment channel and source
            // value.
            Map<String, Object> params = new HashMap<>();
            params.put("type", toPayType);
            params.put("payType", "alipay");
            params.put("source", "A");
            Log.d("----", "onItemClick: " + toPayType);
            HttpUtils.with(this)
                    .post()
                    .url("http://api.quizapp.example/fr/pay")
                    .addParams(params)
                    .execute(new HttpCallBack<PayEntry>() {
                        @Override
                        public void onError(Exception e, String result) {
                            cancelDialog();
                        }

                        @Override
                        public void onSuccess(PayEntry result) {
                            // The progress dialog is dismissed on both success and error, before
                            // the response code is checked.
                            cancelDialog();
                            if (result.getCode() == 200) {
                                toAlipayPay(result.getData());
                            } else if (result.getCode() == 209) {
                                ToastTool.toastByTag(VipActivity.this, "请重新登录");
                                startActivity(new Intent(VipActivity.this, RegisterActivity.class)
                                .putExtra("from", "1"));
                            }
                        }
                    });
        }
    }

    private void toAlipayPay(String orderInfo) {
        // payV2 blocks until the Alipay flow returns, so it runs on a new thread rather than the
        // main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                // The result map is posted as a message because the toasts and navigation that
                // follow must run on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Status handling: 9000 stores isVip=true and closes the screen; 4000 and 6002
                    // show a toast and stay; 6001 closes the screen and opens
                    // OpinionCollectionActivity; any other value shows a generic failure toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipActivity.this, "订单支付成功", Toast.LENGTH_SHORT).show();
                        PreferencesUtil.getInstance(VipActivity.this).saveParam("isVip",true);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        Toast.makeText(VipActivity.this, "订单支付失败", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        // finish only schedules this activity to close, so the startActivity call
                        // after it still launches the next screen.
                        finish();
                        startActivity(OpinionCollectionActivity.class);
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        Toast.makeText(VipActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其它值判断为支付失败
                        Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
