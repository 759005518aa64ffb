/*
 * Robolectric tests of MainActivity against the QuizApiServer that AppTest starts once per class,
 * so each test signs up its own phone number before launching. A test stores a category and
 * launches the activity, then pumps the main looper with waitFor until the server's replies reach
 * views, toasts or preferences. The tests cover the fragment tabs and the answer counters in the
 * header, the two-press back exit, the update dialog and its download, the member flag and VIP
 * icon, and the redirect to RegisterActivity when no phone is stored.
 */
package fr.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eltavel.library.util.PreferencesUtil;

import fr.daldanix.com.ui.MainActivity;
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

import java.io.File;
import java.security.Permission;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: start, tabs, statistics, back twice, update check, member state. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Saves the category before launching, so the activity finds one at start-up, then keeps
     * running the main looper through waitFor on the user_number preference before handing the
     * activity back.
     */
    private MainActivity start() {
        saveCategory();
        MainActivity activity = launch(MainActivity.class);
        waitFor(() -> PreferencesUtil.getInstance(activity).getParam("user_number", "") != "");
        return activity;
    }

    /**
     * commit() writes synchronously, so the value is stored before launch reads it; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private static void saveCategory() {
        RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("category", "TCF").commit();
    }

    /**
     * Returns the first fragment that sits in the linearLayout_main container and is not hidden,
     * or null when none is; with null, the instanceof assertions that use it fail instead of
     * throwing.
     */
    private static Fragment visible(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.linearLayout_main && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void tabsSwitchFragmentsAndHeaderFollowsAnswers() throws Exception {
        String phone = signIn();
        MainActivity activity = start();
        assertTrue(visible(activity) instanceof NotAnsweredFragment);
        click(activity.findViewById(R.id.main_already));
        assertTrue(visible(activity) instanceof AlreadyAnsweredFragment);
        click(activity.findViewById(R.id.main_wrong));
        assertTrue(visible(activity) instanceof WrongAnsweredFragment);
        click(activity.findViewById(R.id.main_me));
        assertTrue(visible(activity) instanceof RankFragment);
        // The add button must start AnswerActivity with from set to 0. nextStarted pops the
        // intent, so a later call sees only launches made after this one.
        click(activity.findViewById(R.id.main_add));
        Intent answer = nextStarted(activity);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(0, answer.getIntExtra("from", -1));

        // The answers go straight to the server, not through the UI, and the test then relies on
        // the hasAnswer string posted on the default EventBus to refresh the header. Questions 1
        // and 2 are both answered A, and the test expects a total of 2, with 1 right, 1 wrong and
        // a score of 10.
        answer(phone, "1", "A");
        answer(phone, "2", "A");
        EventBus.getDefault().post("hasAnswer");
        TextView total = activity.findViewById(R.id.total_answer_count_main);
        waitFor(() -> "2".equals(total.getText().toString()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.correct_answer_count_main)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.wrong_answer_count_main)).getText().toString());
        assertEquals("10", ((TextView) activity.findViewById(R.id.score_answer_count_main)).getText().toString());
    }

    @Test
    public void backTwiceExits() throws Exception {
        signIn();
        MainActivity activity = start();
        // The first back press must only show the toast and leave the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The replacement SecurityManager allows every permission, so the runner keeps working. It
        // turns System.exit into a SecurityException whose message carries the status, so "exit 0"
        // shows that the second press called System.exit(0). The finally block restores the
        // previous manager so the override ends with this test.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second back press exits");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void oldVersionShowsUpdateDialogAndDownloads() throws Exception {
        signIn();
        // The package is reinstalled with versionName 0.9.0 before launch, so the app reads that
        // version at start-up.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionName = "0.9.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        saveCategory();
        MainActivity activity = launch(MainActivity.class);
        // The update dialog is recognised by its tv_msg view, since the latest dialog could be
        // another one. Clicking commit must then make fr-quiz-1.1.0.apk appear in the external
        // cache dir, and waitFor fails after ten seconds if it never does.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.updatecontent), ((TextView) dialog.findViewById(R.id.tv_msg)).getText());
        dialog.findViewById(R.id.versionchecklib_version_dialog_commit).performClick();
        File apk = new File(activity.getExternalCacheDir(), "fr-quiz-1.1.0.apk");
        waitFor(apk::exists);
    }

    @Test
    public void currentVersionShowsNoDialogAndNonMemberSeesVipIcon() throws Exception {
        signIn();
        MainActivity activity = start();
        // isVip is read with default true, so assertFalse passes only if the app explicitly stored
        // false. The dialog check accepts either no dialog or a latest dialog without tv_msg. Each
        // click then checks one started intent in turn.
        waitFor(() -> shown(activity.findViewById(R.id.iv_vip)));
        assertFalse((Boolean) PreferencesUtil.getInstance(activity).getParam("isVip", true));
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) == null);
        click(activity.findViewById(R.id.iv_vip));
        assertEquals(VipActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.user_reflect));
        assertEquals(FeedbackActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.ly_my_data));
        assertEquals(MeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void memberIsSavedAndVipIconHidden() throws Exception {
        // The Y plan is paid on the server before launch. Because the wait reads isVip with
        // default false, it ends only once the app has stored true.
        makeMember(signIn(), "Y");
        MainActivity activity = start();
        waitFor(() -> (Boolean) PreferencesUtil.getInstance(activity).getParam("isVip", false));
        assertFalse(shown(activity.findViewById(R.id.iv_vip)));
    }

    @Test
    public void userNotSignedInIsSentToRegister() {
        // The phone is stored as empty instead of calling signIn. The wait ends at the first
        // started activity, which must be RegisterActivity with the string extra from equal to
        // "1", and some toast must also have been shown.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("phone", "");
        MainActivity activity = launch(MainActivity.class);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent register = nextStarted(activity);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("1", register.getStringExtra("from"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
