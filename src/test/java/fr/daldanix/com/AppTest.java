package fr.daldanix.com;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.eltavel.library.util.PreferencesUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowApplication;

import quizserver.QuizApiServer;

/**
 * Shared by the tests: the stand-in server in this process, a signed-in user of its own for each
 * test, and waiting for the app's requests, which answer on the main looper.
 */
public abstract class AppTest {
    protected static QuizApiServer server;
    private static int users;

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

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }
}
