/*
 * Robolectric tests that drive the account screens through their views: SMS-code sign-in on
 * RegisterActivity, field checks and links on LoginActivity, and avatar, nickname and logout on
 * AmendActivity. They rely on helpers inherited from AppTest, such as launch, click, waitFor,
 * nextStarted and post, and on a fake server whose sent codes are read back with server.lastSms.
 * Most flows end by asking the server, through post, whether the change took effect, with a token
 * made of the phone number, a dot and a device id or "test".
 */
package fr.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.eltavel.library.util.PreferencesUtil;

import fr.daldanix.com.ui.MainActivity;
import fr.daldanix.com.ui.login.ForgetPassActivity;
import fr.daldanix.com.ui.login.LoginActivity;
import fr.daldanix.com.ui.login.RegisterActivity;
import fr.daldanix.com.ui.login.UserAgreementActivity;
import fr.daldanix.com.ui.mine.AmendActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 11 and 13: sign-in by SMS, the login screen, and amending the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Sets the text of the EditText with that id; the cast throws if the id names another view
     * type.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private RegisterActivity register(String from) {
        // The from extra chooses where sign-in lands: "0" continues to MainActivity, "1" just
        // finishes back to the caller, as the tests below check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("from", from);
        return launch(RegisterActivity.class, intent);
    }

    /**
     * Full happy path: type the phone, request a code, wait for the server to record an SMS, type
     * that code and submit.
     */
    private static void signInWithCode(RegisterActivity activity, String phone) throws Exception {
        type(activity, R.id.register_phone, phone);
        click(activity.findViewById(R.id.register_code_button));
        // The code is sent asynchronously, so reading lastSms before it arrives would type null.
        waitFor(() -> server.lastSms(phone) != null);
        type(activity, R.id.register_code, server.lastSms(phone));
        click(activity.findViewById(R.id.register_register));
    }

    @Test
    public void smsCodeSignsInAndCountdownRuns() throws Exception {
        RegisterActivity activity = register("0");
        // Seven digits are rejected before any request, so the toast is checked at once without
        // waiting.
        type(activity, R.id.register_phone, "1380000");
        click(activity.findViewById(R.id.register_code_button));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        String phone = "13712345678";
        type(activity, R.id.register_phone, phone);
        click(activity.findViewById(R.id.register_code_button));
        // The button counts down from 60 and is not clickable meanwhile; idling the main looper 61
        // virtual seconds runs past the end, when the label changes back.
        assertEquals("60秒后重发", text(activity, R.id.register_code_button));
        assertFalse(activity.findViewById(R.id.register_code_button).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新验证", text(activity, R.id.register_code_button));
        waitFor(() -> server.lastSms(phone) != null);

        // A wrong code is judged by the server, so its toast appears asynchronously and is waited
        // for.
        type(activity, R.id.register_code, "abc");
        click(activity.findViewById(R.id.register_register));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        signInWithCode(activity, phone);
        PreferencesUtil prefs = PreferencesUtil.getInstance(activity);
        // Login is saved in preferences once the reply arrives: phone, isLogin true and a
        // non-empty deviceId.
        waitFor(() -> phone.equals(prefs.getParam("phone", "")));
        assertTrue((Boolean) prefs.getParam("isLogin", false));
        assertFalse(((String) prefs.getParam("deviceId", "")).isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The saved phone and deviceId form a token the server accepts, showing sign-in registered
        // this device.
        assertTrue(post("my", "token=" + phone + "." + prefs.getParam("deviceId", "")).contains("\"code\":200"));
    }

    @Test
    public void signInFromAScreenReturnsToItAndAgreementOpens() throws Exception {
        // With from "1" the screen returns to its caller, so no MainActivity start is expected
        // after it finishes.
        RegisterActivity activity = register("1");
        click(activity.findViewById(R.id.register_user_agreement));
        // The agreement link is checked first, before sign-in finishes the screen.
        assertEquals(UserAgreementActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        signInWithCode(activity, "13712345679");
        waitFor(activity::isFinishing);
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void loginChecksFieldsAndLinks() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        // Each missing field gives its own toast in order, phone first, then password; the login
        // button is tapped with clickLater.
        clickLater(activity.findViewById(R.id.login_button));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_phone, "13712345678");
        clickLater(activity.findViewById(R.id.login_button));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.login_password, "secret");
        clickLater(activity.findViewById(R.id.login_button));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // right_text_ in the title bar leads to registration, and the forget link to
        // ForgetPassActivity.
        click(activity.findViewById(R.id.right_text_));
        assertEquals(RegisterActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.login_forget_password));
        assertEquals(ForgetPassActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * Opens AmendActivity with camera and storage permissions already granted and storage mounted,
     * so tapping the avatar opens the photo dialog directly instead of a permission request.
     */
    private AmendActivity amend() throws Exception {
        // Each test has its own external storage folder; FileProvider keeps the first one it saw.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets the private static sCache map be read and cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return launch(AmendActivity.class);
    }

    /**
     * Taps the avatar and returns the newest dialog, asserting it is the gallery or camera
     * chooser.
     */
    private static Dialog photoDialog(AmendActivity activity) {
        click(activity.findViewById(R.id.amend_head));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.item_popupwindows_photo));
        return dialog;
    }

    /**
     * Writes a real 8x8 JPEG so decoding the picked or cropped image works; mkdirs creates the
     * folder first.
     */
    private static void writeImage(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void galleryPictureIsCroppedAndUploaded() throws Exception {
        // signIn returns the phone number, used below in the token.
        String phone = signIn();
        AmendActivity activity = amend();
        click(photoDialog(activity).findViewById(R.id.item_popupwindows_photo));
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        writeImage(picked);
        // Feeds the pick result back as a file Uri; the activity must answer with a crop request.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(activity);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Puts a cropped file where the activity reads it, before any crop result is delivered.
        writeImage(new File(Environment.getExternalStorageDirectory(), "IMAGE_CROP_NAME.jpg"));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop must not upload, so the latest dialog, if any, is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no upload, so no progress dialog
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String my = post("my", "token=" + phone + ".test");
        // The avatar must be a URL ending in word characters and .jpg, as the regex shows.
        assertTrue(my, my.matches(".*\"avatar\":\"http://api.quizapp.example/avatar/\\w+\\.jpg\".*"));
        // A second successful crop uploads again: two success toasts and a changed profile reply.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertNotEquals(my, post("my", "token=" + phone + ".test"));
    }

    @Test
    public void cameraPictureGoesToCrop() throws Exception {
        signIn();
        AmendActivity activity = amend();
        click(photoDialog(activity).findViewById(R.id.item_popupwindows_camera));
        Intent camera = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent must carry an output Uri for the photo.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts nothing.
        assertNull(nextStarted(activity));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(activity);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop source must use the content scheme, not a file path.
        assertEquals("content", crop.getData().getScheme());

        // A fresh instance gets the old capture intent's result; it must still find the photo and
        // start a crop.
        AmendActivity recreated = launch(AmendActivity.class); // the screen rebuilt while the camera ran
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", nextStarted(recreated).getAction());
    }

    @Test
    public void nicknameIsSavedAndServerErrorIsToasted() throws Exception {
        String phone = signIn();
        // Stores the current nickname so typing the same one is refused locally without a request.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveParam("userName", "Paul");
        AmendActivity activity = amend();
        type(activity, R.id.amend_name, "Paul");
        click(activity.findViewById(R.id.amend_name_commit));
        assertEquals("昵称一致无需修改", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.amend_name, "Julie");
        click(activity.findViewById(R.id.amend_name_commit));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(post("my", "token=" + phone + ".test").contains("\"username\":\"Julie\""));

        // Points plain HTTP at an unreachable local proxy, so the next request fails for clients
        // that read these JVM properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            type(activity, R.id.amend_name, "Jules");
            click(activity.findViewById(R.id.amend_name_commit));
            waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Cleared in finally so later tests reach the server even if the wait times out.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void logOutClearsLoginAndGoesToRegister() throws Exception {
        signIn();
        // Marks the user logged in so the logout can be seen clearing it.
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setLogin(true);
        AmendActivity activity = amend();
        click(activity.findViewById(R.id.exit_login));
        // The confirm button of the logout dialog uses the all_vip_to_pay id.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.all_vip_to_pay));
        assertFalse((Boolean) PreferencesUtil.getInstance(activity).getParam("isLogin", true));
        Intent register = nextStarted(activity);
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("0", register.getStringExtra("from"));
        assertTrue(activity.isFinishing());
        // After logout, opening MainActivity must lead to RegisterActivity; this is polled because
        // the check may run later.
        MainActivity main = launch(MainActivity.class);
        waitFor(() -> {
            Intent next = nextStarted(main);
            return next != null && RegisterActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndBack() throws Exception {
        signIn();
        // Unlike amend(), no permissions are granted, so tapping the avatar asks for two.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AmendActivity activity = launch(AmendActivity.class);
        click(activity.findViewById(R.id.amend_head));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // Both denied: the activity shows an AlertDialog whose positive button, labelled with
        // mine_setting, opens the app details settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        android.support.v7.app.AlertDialog settings = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mine_setting),
                settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(settings.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settingsIntent = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settingsIntent.getAction());

        // Granting while in settings and then returning must reopen the photo dialog.
        app().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_photo));
    }

    @Test
    public void clearIconEmptiesTheField() {
        RegisterActivity activity = register("0");
        EditText phone = activity.findViewById(R.id.register_phone);
        // Index 2 of getCompoundDrawables is the right-hand drawable: none while empty, the clear
        // icon once there is text.
        assertEquals(null, phone.getCompoundDrawables()[2]);
        phone.setText("13712345678");
        assertNotNull(phone.getCompoundDrawables()[2]);
        long now = android.os.SystemClock.uptimeMillis();
        // An ACTION_UP two pixels from the right edge at mid-height lands on the icon and empties
        // the field.
        phone.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP,
                phone.getWidth() - 2, phone.getHeight() / 2f, 0));
        assertEquals("", phone.getText().toString());
    }
}
