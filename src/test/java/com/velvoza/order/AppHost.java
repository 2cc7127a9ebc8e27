package com.velvoza.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.activity.GuideTransition;
import com.velvoza.order.activity.login.LogoActivity;
import com.velvoza.order.message.MessageNativeService;
import com.velvoza.stub.server.FrontDeskServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: does the host's part of starting the app and waits for its worker threads. */
public final class AppHost {

    private AppHost() {
    }

    /** Launches the app as the launcher does and returns the login screen, following the first-run guide when it is shown. */
    public static Activity start() {
        Activity screen = splash();
        if (screen instanceof GuideTransition) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            screen = next(screen);
        }
        return screen;
    }

    /** Launches the launcher screen, lets its splash run out and starts the screen it hands over to. */
    public static Activity splash() {
        // the device's card is mounted, where Constants.FILE_BASE_PATH (read once) expects it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILE_BASE_PATH).getParentFile().toPath());
        // The host decodes the app's raw sounds (Robolectric's media player knows no media unless told).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(logo);
    }

    /** Starts a fresh stand-in server on a free port and points the app's settings at it. */
    public static FrontDeskServer startServer() throws java.io.IOException {
        return pointAt(new FrontDeskServer("127.0.0.1", 0).start());
    }

    /** Starts a fresh stand-in server whose seed has the list under key emptied, and points the app's settings at it. */
    public static FrontDeskServer startServerWithout(String key) throws java.io.IOException {
        ObjectNode seed = (ObjectNode) new ObjectMapper().readTree(FrontDeskServer.class.getResourceAsStream("seed.json"));
        seed.putArray(key);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        return pointAt(new FrontDeskServer("127.0.0.1", 0, file.toPath()).start());
    }

    private static FrontDeskServer pointAt(FrontDeskServer server) {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_ip", "127.0.0.1");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_port", String.valueOf(server.getPort()));
        return server;
    }

    /** Starts the app and logs in on its login screen; returns the screen the login hands over to. */
    public static Activity login(String user, String password) {
        final Activity login = start();
        // the screen's own auto-login attempt ends first: its wait dialog closes, or it hands over
        waitFor(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        if (!login.isFinishing()) {
            ((EditText) login.findViewById(R.id.user_name)).setText(user);
            ((EditText) login.findViewById(R.id.pwd)).setText(password);
            login.findViewById(R.id.btn_login).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        hostMessageService();
        return next(login);
    }

    /** Does the host's part of binding the message service: creates it and hands its binder over. */
    public static MessageNativeService hostMessageService() {
        MessageNativeService service = Robolectric.buildService(MessageNativeService.class).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNativeService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), MessageNativeService.class), service.onBind(intent));
        return service;
    }

    /** Starts the activity that the given one asked for last, as the host would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return started;
    }

    /** Clicks a tab button of the main screen and starts that tab's activity, as the host's TabHost would. */
    public static Activity tab(Activity main, int button) {
        main.findViewById(button).performClick();
        return tab((TabActivity) main);
    }

    /** Starts the activity of the host's current tab and makes it the current one, as the tab host would (Robolectric's starts none). */
    public static Activity tab(TabActivity host) {
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        Activity started;
        try {
            started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        shadowOf((ActivityGroup) host).setCurrentActivity(started);
        settle();
        return started;
    }

    /**
     * Holds a finger on the view until its long press has started a stepping thread of the adapter
     * and run a moment, then ends the gesture with the given action (up, or cancel when the list
     * takes the gesture over) and waits for that thread to end.
     */
    public static void longPress(View view, int endAction, Class<?> adapter) {
        Callable<Boolean> stepping = () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getClass().getName().startsWith(adapter.getName() + "$"));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        waitFor(stepping);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, endAction, 1, 1, 0));
        waitFor(() -> !stepping.call());
    }

    /** Runs the main looper for a moment, so that worker threads can post their results. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Polls the condition, running the main looper between tries, for up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                shadowOf(Looper.getMainLooper()).idle();
                sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the visible text views of the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add(hint.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
