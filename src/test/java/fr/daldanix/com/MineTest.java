/*
 * Robolectric tests of the account screens: the profile page with its recommended apps and links,
 * feedback and the help pages, choosing and paying for a plan, the opinion form after an unpaid
 * order, and the deposit record. Each test signs up its own user through AppTest, sets server-side
 * state such as answers or a paid plan by posting to the server directly, launches one activity
 * and waits until the replies show in views, toasts or preferences. Payment outcomes come from
 * PayTask.setResultForTest. What the pages send is checked by reading back the server's stored
 * feedback and opinion causes, or by posting to fr/budget.
 */
package fr.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.daldanix.com.entry.CateBean;
import fr.daldanix.com.ui.mine.AboutUsActivity;
import fr.daldanix.com.ui.mine.AmendActivity;
import fr.daldanix.com.ui.mine.CommonQuestionActivity;
import fr.daldanix.com.ui.mine.FeedbackActivity;
import fr.daldanix.com.ui.mine.MeActivity;
import fr.daldanix.com.ui.mine.MyDepositeActivity;
import fr.daldanix.com.ui.mine.OpinionCollectionActivity;
import fr.daldanix.com.ui.mine.VipActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 14 to 17: me, feedback and pages, membership purchase, opinions, deposit. */
@RunWith(RobolectricTestRunner.class)
public class MineTest extends AppTest {

    /**
     * Pops the next started intent and returns its target class name. Each call consumes one
     * intent, so consecutive calls check consecutive launches in order, and a missing launch fails
     * with a NullPointerException.
     */
    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void meShowsProfileRecommendedAppsAndLinks() throws Exception {
        String phone = signIn();
        MeActivity activity = launch(MeActivity.class);
        // The name shown is 用户 followed by the last four digits of the eleven-digit phone; for a
        // phone ending in 1234, substring(7) gives 1234.
        waitFor(() -> text(activity, R.id.my_name).equals("用户" + phone.substring(7)));
        RecyclerView apps = activity.findViewById(R.id.recommend_recyclerview);
        waitFor(() -> apps.getAdapter().getItemCount() == 3);

        clickRow(apps, 0);
        assertEquals("已是当前应用", ShadowToast.getTextOfLatestToast());
        clickRow(apps, 2);
        assertEquals("market://details?id=de.daldanix.com", nextStarted(activity).getData().toString());
        clickRow(apps, 1);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("英语题库", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        click(dialog.findViewById(R.id.versionchecklib_version_dialog_commit));
        waitFor(() -> new File(activity.getExternalCacheDir(), "en-quiz.apk").exists());

        // isVip is read with default true, so this wait ends only once the app has stored false.
        // After that, each link is checked against the next started activity.
        waitFor(() -> PreferencesUtil.getInstance(activity).getParam("isVip", true).equals(false));
        click(activity.findViewById(R.id.vip_price));
        assertEquals(VipActivity.class.getName(), started(activity));
        click(activity.findViewById(R.id.my_feedback));
        assertEquals(FeedbackActivity.class.getName(), started(activity));
        click(activity.findViewById(R.id.my_common_question));
        assertEquals(CommonQuestionActivity.class.getName(), started(activity));
        click(activity.findViewById(R.id.my_about_us));
        assertEquals(AboutUsActivity.class.getName(), started(activity));
        click(activity.findViewById(R.id.my_data));
        assertEquals(AmendActivity.class.getName(), started(activity));
    }

    @Test
    public void feedbackIsSubmittedAndPagesLoad() throws Exception {
        signIn();
        FeedbackActivity activity = launch(FeedbackActivity.class);
        assertEquals("http://web.quizapp.example/html/kefu",
                shadowOf((WebView) activity.findViewById(R.id.wb_feedback)).getLastLoadedUrl());
        // A commit with the field empty must only show a toast and keep the page open. The second
        // commit, with text, must finish the activity, and the server's latest stored feedback
        // must end with a colon, a space and that text.
        click(activity.findViewById(R.id.feedback_commit));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.feedback_edit)).setText("Plus de questions audio");
        click(activity.findViewById(R.id.feedback_commit));
        waitFor(activity::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().get(server.feedback().size() - 1).endsWith(": Plus de questions audio"));

        CommonQuestionActivity faq = launch(CommonQuestionActivity.class);
        assertEquals("http://web.quizapp.example/html/qa",
                shadowOf((WebView) faq.findViewById(R.id.feedback_webview)).getLastLoadedUrl());
        assertEquals("V 1.0.0", text(launch(AboutUsActivity.class), R.id.version));
    }

    /**
     * Sets the result PayTask will report, then presses pay through clickLater. clickLater resets
     * DoubleClick's last click time, so the repeated presses within one test are not dropped as
     * double taps.
     */
    private static VipActivity vip(VipActivity activity, String status) throws Exception {
        PayTask.setResultForTest(status);
        clickLater(activity.findViewById(R.id.confirm_to_pay));
        return activity;
    }

    @Test
    public void plansAreChosenAndPaymentResultsHandled() throws Exception {
        signIn();
        VipActivity activity = launch(VipActivity.class);
        ListView plans = activity.findViewById(R.id.vip_choice);
        // Three plans are expected with the first one selected. Clicking the third must move the
        // selection from the first to the third.
        waitFor(() -> plans.getAdapter().getCount() == 3);
        assertTrue(((CateBean) plans.getAdapter().getItem(0)).isSelect());
        shadowOf(plans).performItemClick(2);
        assertFalse(((CateBean) plans.getAdapter().getItem(0)).isSelect());
        assertTrue(((CateBean) plans.getAdapter().getItem(2)).isSelect());

        // Three statuses are tried in turn. With 4000 and 6002 the page stays open and shows the
        // asserted toasts. Only 9000 must finish it, show the success toast and store isVip as
        // true, which is read here with default false.
        vip(activity, "4000");
        waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        vip(activity, "6002");
        waitFor(() -> "网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
        vip(activity, "9000");
        waitFor(activity::isFinishing);
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) PreferencesUtil.getInstance(activity).getParam("isVip", false));
    }

    @Test
    public void unpaidOrderOpensOpinionCollection() throws Exception {
        String phone = signIn();
        VipActivity activity = launch(VipActivity.class);
        waitFor(() -> ((ListView) activity.findViewById(R.id.vip_choice)).getAdapter().getCount() == 3);
        // The pay press must finish the page and start OpinionCollectionActivity. The server's raw
        // fr/budget reply for this user is then matched by substring for code 201.
        clickLater(activity.findViewById(R.id.confirm_to_pay));
        waitFor(activity::isFinishing);
        assertEquals(OpinionCollectionActivity.class.getName(), started(activity));
        assertTrue(post("fr/budget", "token=" + phone + ".test").contains("\"code\":201"));
    }

    @Test
    public void checkedOpinionsAreSubmitted() throws Exception {
        String phone = signIn();
        // The user's number is read from the data object of the server's my reply and saved under
        // user_number. It is later used with server.causesOf to read back what the page submitted.
        String number = new Gson().fromJson(post("my", "token=" + phone + ".test"), JsonObject.class)
                .getAsJsonObject("data").get("number").getAsString();
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("user_number", number);
        OpinionCollectionActivity activity = launch(OpinionCollectionActivity.class);
        ListView reasons = activity.findViewById(R.id.opinionList);
        waitFor(() -> reasons.getAdapter().getCount() == 4);
        click(activity.findViewById(R.id.tv_summit));
        assertEquals("您还没有选中意见项", ShadowToast.getTextOfLatestToast());
        // populateItems lays out the ListView's children so that getChildAt returns rows. Checking
        // the first and third reasons, at positions 0 and 2, must be stored on the server as
        // "1,3".
        shadowOf(reasons).populateItems();
        click(reasons.getChildAt(0).findViewById(R.id.cb_check));
        click(reasons.getChildAt(2).findViewById(R.id.cb_check));
        assertTrue(((CheckBox) reasons.getChildAt(2).findViewById(R.id.cb_check)).isChecked());
        click(activity.findViewById(R.id.tv_summit));
        waitFor(activity::isFinishing);
        assertEquals("1,3", server.causesOf(number));
    }

    @Test
    public void depositRecordShowsPlanAndCountsAndRefunds() throws Exception {
        String phone = signIn();
        answer(phone, "1", "A");
        makeMember(phone, "B");
        MyDepositeActivity activity = launch(MyDepositeActivity.class);
        // Plan B, after one answered question, must show 99元, a question total of 1, a score of
        // 10, 3000题 in the end field and the refund button. Pressing that button through
        // clickLater must finish the page with the refund toast and leave fr/budget replying with
        // code 201.
        waitFor(() -> text(activity, R.id.vip_price).equals("99元") && text(activity, R.id.vip_question_total).equals("1"));
        assertEquals("3000题", text(activity, R.id.vip_end));
        assertEquals("我的法语题库VIP(押金制)", text(activity, R.id.title_vip_note));
        assertEquals("10", text(activity, R.id.vip_question_score));
        View giveBack = activity.findViewById(R.id.give_back);
        assertTrue(shown(giveBack));
        clickLater(giveBack);
        waitFor(activity::isFinishing);
        assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(post("fr/budget", "token=" + phone + ".test").contains("\"code\":201"));
    }

    @Test
    public void yearPlanEndsAYearLaterWithoutRefund() throws Exception {
        String phone = signIn();
        makeMember(phone, "Y");
        MyDepositeActivity activity = launch(MyDepositeActivity.class);
        // Plan Y must show 68元 and hide the refund button. Its end is derived from its start: the
        // first four characters are parsed as the year, one is added and the rest of the start
        // text is appended unchanged, so the two must differ only in the year.
        waitFor(() -> text(activity, R.id.vip_price).equals("68元"));
        assertFalse(shown(activity.findViewById(R.id.give_back)));
        String start = text(activity, R.id.vip_start_time);
        int year = Integer.parseInt(start.substring(0, 4));
        assertEquals((year + 1) + start.substring(4), text(activity, R.id.vip_end));
    }
}
