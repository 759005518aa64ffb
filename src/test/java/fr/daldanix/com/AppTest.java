package fr.daldanix.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.eltavel.library.tool.DoubleClick;
import com.eltavel.library.util.PreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import quizserver.QuizApiServer;

/**
 * Shared by the tests: the stand-in server in this process, a signed-in user of its own for each
 * test, and waiting for the app's requests, which answer on the main looper.
 */
public abstract class AppTest {
    protected static QuizApiServer server;
    private static int users;

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts an activity through its whole start-up, as the system would. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Ends this test's activities, so that none of them answers a later test's events. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                controller.destroy();
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = QuizApiServer.start();
    }

    /** Signs a new user up through the server's sms and signup, and stores the login as the app does. */
    protected static String signIn() throws Exception {
        String phone = String.format("139%08d", (System.nanoTime() / 1000 + ++users) % 100000000);
        post("sms", "telephone=" + phone);
        post("signup", "telephone=" + phone + "&device_no=test&code=" + server.lastSms(phone));
        PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("phone", phone);
        prefs.saveParam("deviceId", "test");
        return phone;
    }

    protected static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.quizapp.example/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Answers a question as the given user, straight through the server's fr/answer. */
    protected static void answer(String phone, String id, String answer) throws Exception {
        post("fr/answer", "token=" + phone + ".test&question_id=" + id + "&answer=" + answer);
    }

    /** Orders a plan and has the server mark the order paid, as a payment would. */
    protected static void makeMember(String phone, String type) throws Exception {
        String order = post("fr/pay", "token=" + phone + ".test&type=" + type);
        String data = new Gson().fromJson(order, JsonObject.class).get("data").getAsString();
        server.markPaid(data.replaceAll(".*out_trade_no=(\\w+).*", "$1"));
    }

    /** Clicks a view and runs what the click queued on the main looper. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view guarded by DoubleClick, as a tap a while after the last one would be. */
    protected static void clickLater(View view) throws Exception {
        Field last = DoubleClick.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        click(view);
    }

    /** Clicks the row at a RecyclerView position once it is laid out. */
    protected static void clickRow(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForLayoutPosition(position) != null);
        click(list.findViewHolderForLayoutPosition(position).itemView);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
