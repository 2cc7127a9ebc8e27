/*
 * Drives the order app's start, server settings, login, auto-login, logout, More tab, update and
 * splash flows under Robolectric, mostly against a FrontDeskServer on a local port. AppHost starts
 * activities, returns the activity a screen started next and runs the main looper until a
 * condition holds. SharedPreferencesUtils carries the server address and the remembered login from
 * one step, or one start, to the next. Most tests start a server first and stop it before
 * returning. The private helpers type, click, logIn and toastOfLogin act on the screens as a user
 * would, then wait for what the app shows.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.order.activity.DishDetailActivity;
import com.velvoza.order.activity.GuideTransition;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.MessageActivity;
import com.velvoza.order.activity.login.LoginActivity;
import com.velvoza.order.activity.more.AboutUsActivity;
import com.velvoza.order.activity.more.ChangePasswordActivity;
import com.velvoza.order.activity.more.MoreActivity;
import com.velvoza.order.activity.more.SystemSettingsActivity;
import com.velvoza.stub.server.FrontDeskServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, server settings, log in and out, and the More tab. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void settingsSaveTheAddressThatTheNextLoginUses() throws Exception {
        // getPort later reports the port this server really listens on, and that value is what the
        // settings screen is given.
        FrontDeskServer server = new FrontDeskServer("127.0.0.1", 0).start();
        // The saved address deliberately points at a port nothing serves, so the final login can
        // only reach the server if the values typed on the settings screen are the ones saved and
        // used.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_ip", "localhost");
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_port", "1");
        Activity login = AppHost.start();
        login.findViewById(R.id.system_settings).performClick();
        // The settings button starts SystemSettingsActivity, which AppHost.next hands back as the
        // activity started by the login screen.
        PreferenceActivity settings = (PreferenceActivity) AppHost.next(login);
        assertEquals(SystemSettingsActivity.class, settings.getClass());
        // the public demo server on, then off again, brings back the port in use
        click(settings, "online_exp");
        click(settings, "online_exp");
        // The demo switch must not leave its own port behind: after on and off, the saved port is
        // still the "1" written above.
        assertEquals("1", SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "server_port", ""));

        // An address holding a colon is refused, and the refusal shows up as the latest toast.
        type(settings, "server_ip", "127.0.0.1:1");
        assertEquals("只能输入数字字母和点", ShadowToast.getTextOfLatestToast());
        // "8a" holds a letter, so the port field refuses it with a toast of its own.
        type(settings, "server_port", "8a");
        assertEquals("只能输入数字", ShadowToast.getTextOfLatestToast());
        type(settings, "server_ip", "127.0.0.1");
        type(settings, "server_port", String.valueOf(server.getPort()));
        // done saves and finishes the settings screen; the login below runs on the first login
        // screen, which is still open.
        settings.findViewById(R.id.done).performClick();
        assertTrue(settings.isFinishing());

        // Reaching MainActivity proves the typed address was used, and BASE_SERVIER_URL must then
        // match the server's base URL exactly.
        assertEquals(MainActivity.class, logIn(login, "admin", "admin123").getClass());
        assertEquals(server.getBaseUrl(), Constants.BASE_SERVIER_URL);
        server.stop();
    }

    @Test
    public void loginReachesTheMainScreen() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        // AppHost.login takes the app from start to the screen a successful login opens, which
        // must be MainActivity for this account.
        assertEquals(MainActivity.class, AppHost.login("waiter", "123456").getClass());
        server.stop();
    }

    @Test
    public void loginRefusesWhatItCannotUse() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity login = AppHost.start();
        // a first start tries to log in by itself, with no saved user name
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        // toastOfLogin returns whichever toast the click produced: here an empty password, then a
        // wrong one.
        assertEquals("请填写密码", toastOfLogin(login, "admin", ""));
        assertEquals("用户名或密码错误", toastOfLogin(login, "admin", "wrong"));
        // Enter in the password field (key down, then up) tries once, and its wait dialog closes
        int shown = ShadowToast.shownToastCount();
        EditText pwd = login.findViewById(R.id.pwd);
        // Giving the field window focus through the shadow lets the key events reach it as they
        // would on a device.
        shadowOf(login).setCurrentFocus(pwd);
        pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        pwd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
        // No shown dialog may still be showing, which means the wait dialog of the Enter attempt
        // was dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // the login is accepted but the current user cannot be had
        assertEquals("网络异常", toastOfLogin(login, "intern", "intern1"));
        server.stop();
        // With the server stopped, a valid account gets the same toast as the intern case above.
        assertEquals("网络异常", toastOfLogin(login, "admin", "admin123"));
    }

    @Test
    public void theNextStartLogsInByItselfOnlyWithTheSwitchOn() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity login = AppHost.start();
        // After this press and a login, the next start stays on the login screen with an empty
        // password, so the switch is off when this login saves it.
        login.findViewById(R.id.splitbutton).performClick();
        logIn(login, "admin", "admin123").finish();
        login = AppHost.start();
        // settle runs the looper long enough that an automatic login, if one were made, would have
        // started an activity.
        AppHost.settle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertEquals("", ((EditText) login.findViewById(R.id.pwd)).getText().toString());

        // Pressing the switch on this fresh screen turns it on, so the start after this login must
        // open MainActivity by itself.
        login.findViewById(R.id.splitbutton).performClick();
        logIn(login, "admin", "admin123").finish();
        Activity next = AppHost.start();
        // The automatic login answers asynchronously, so the test waits until the new screen has
        // started something.
        AppHost.waitFor(() -> shadowOf(next).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(next).peekNextStartedActivity().getComponent().getClassName());
        server.stop();
    }

    @Test
    public void logoutBringsBackTheLoginScreenWithoutPassword() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity main = AppHost.login("admin", "admin123");
        // radio_button3 is the More tab; AppHost.tab returns the activity that tab hosts.
        MoreActivity more = (MoreActivity) AppHost.tab(main, R.id.radio_button3);
        more.findViewById(R.id.btn_logout).performClick();
        Activity login = AppHost.next(more);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(more.isFinishing());
        // settle lets the new login screen fill its fields: the user name stays, the password is
        // cleared and no automatic login starts.
        AppHost.settle();
        assertEquals("admin", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.pwd)).getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
        server.stop();
    }

    @Test
    public void moreShowsTheCurrentUser() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity login = AppHost.start();
        login.findViewById(R.id.splitbutton).performClick();
        // admin logs in first with the switch on, so the saved login differs from the one that
        // follows.
        logIn(login, "admin", "admin123").finish();
        // another user logs in while the app is still running
        MoreActivity more = (MoreActivity) AppHost.tab(logIn(AppHost.start(), "waiter", "123456"), R.id.radio_button3);
        // The More tab must name waiter, the user of the latest login, not admin.
        assertEquals("当前登录：waiter", ((TextView) more.findViewById(R.id.tv_current_user)).getText().toString());
        more.findViewById(R.id.btn_system_settings).performClick();
        assertEquals(SystemSettingsActivity.class, AppHost.next(more).getClass());
        server.stop();
    }

    @Test
    public void changePasswordPointsToTheCloud() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        MoreActivity more = (MoreActivity) AppHost.tab(AppHost.login("admin", "admin123"), R.id.radio_button3);
        more.findViewById(R.id.btn_change_password).performClick();
        // The More button starts nothing; settle lets its toast appear.
        AppHost.settle();
        assertEquals("请去云端修改密码", ShadowToast.getTextOfLatestToast());
        // ChangePasswordActivity is built directly; its done button answers with a different
        // toast.
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        change.findViewById(R.id.done).performClick();
        AppHost.settle();
        assertEquals("请从示例云后台修改密码", ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    @Test
    public void aboutUsLoadsThePageFromTheAssets() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        MoreActivity more = (MoreActivity) AppHost.tab(AppHost.login("admin", "admin123"), R.id.radio_button3);
        more.findViewById(R.id.btn_about_us).performClick();
        Activity about = AppHost.next(more);
        assertEquals(AboutUsActivity.class, about.getClass());
        String url = shadowOf((android.webkit.WebView) about.findViewById(R.id.about_us_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/webview/html/about_us.html", url);
        // AssetManager.open throws when the asset is missing, so this line fails the test unless
        // the loaded page really ships in the assets.
        about.getAssets().open(url.substring("file:///android_asset/".length())).close();
        server.stop();
    }

    @Test
    public void updateCheckWithTheSameVersionSaysLatest() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        MoreActivity more = (MoreActivity) AppHost.tab(AppHost.login("admin", "admin123"), R.id.radio_button3);
        more.findViewById(R.id.btn_update_version).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The local server reports the same version as the app, so the check only shows a message
        // dialog.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("已是最新版,无需更新!"));
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        FrontDeskServer server = serverOfferingANewerVersion();
        Activity main = AppHost.login("admin", "admin123");
        // Login itself finds the newer version and shows the update dialog, so no button on the
        // More tab is needed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread; the test waits until an activity start is
        // recorded.
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The file name is fixed by the app, not taken from the offered apkName, and it must land
        // under FILE_BASE_PATH.
        assertEquals(new File(Constants.FILE_BASE_PATH, "canyin-order-newest.apk"), apk);
        // A non-empty file shows bytes were written, not just a path returned.
        assertTrue(apk.length() > 0);
        server.stop();
    }

    @Test
    public void aDownloadCutOffIsReportedAndNothingIsInstalled() throws Exception {
        FrontDeskServer server = serverOfferingANewerVersion();
        Activity main = AppHost.login("admin", "admin123");
        // Stopping the server only after the menu sync toast leaves the download as the request
        // that meets it closed.
        AppHost.waitFor(() -> "菜谱更新完成".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> ShadowToast.showedToast("新版本下载失败"));
        // getNextStartedActivity returns null, so the failed download handed nothing to an
        // installer.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Starts a stand-in that offers version 1.1 and points the app's settings at it. */
    private static FrontDeskServer serverOfferingANewerVersion() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // seed.json is read from the classpath next to FrontDeskServer and edited as a tree, so
        // other seed data stays as shipped.
        ObjectNode seed = (ObjectNode) mapper.readTree(FrontDeskServer.class.getResourceAsStream("seed.json"));
        ((ObjectNode) seed.get("version")).put("versionCode", "2").put("versionName", "1.1").put("apkName", "canyin-order-1.1.apk");
        Path seedFile = Files.createTempFile("seed", ".json");
        mapper.writeValue(seedFile.toFile(), seed);
        FrontDeskServer server = new FrontDeskServer("127.0.0.1", 0, seedFile).start();
        // The temp file is removed as soon as start returns, so the seed is expected to be read
        // while the server starts.
        Files.delete(seedFile);
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_ip", "127.0.0.1");
        // Writing the address into the preferences points the next login at this server.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "server_port", String.valueOf(server.getPort()));
        return server;
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginScreen() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        // On a first start the splash screen leads to GuideTransition.
        Activity guide = AppHost.splash();
        assertEquals(GuideTransition.class, guide.getClass());
        // Two seconds of fake time let the guide move on to the login screen by itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class, AppHost.next(guide).getClass());
        // a second start goes from the splash straight to the login screen
        assertEquals(LoginActivity.class, AppHost.splash().getClass());
        server.stop();
    }

    @Test
    public void placeholderScreensOpen() {
        // Both screens are built directly; setup runs them through create, start and resume.
        Activity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Activity dish = Robolectric.buildActivity(DishDetailActivity.class).setup().get();
        AppHost.settle();
        // The dish screen must show the text dishMenu once the looper has settled.
        assertTrue(AppHost.visibleTexts(dish).contains("dishMenu"));
        assertTrue(!message.isFinishing() && !dish.isFinishing());
    }

    /** Opens the preference of the settings screen, types the value and presses OK, as a user does. */
    private static void type(PreferenceActivity settings, String key, String value) {
        // click opens the preference's dialog, so its EditText and OK button exist from here on.
        EditTextPreference pref = (EditTextPreference) click(settings, key);
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the preference save and any refusal toast appear before the caller reads
        // them.
        AppHost.settle();
    }

    /** Clicks the row of the preference on the settings screen, as a user does. */
    private static Preference click(PreferenceActivity settings, String key) {
        // The row is found by identity in the list adapter; the loop has no upper bound, so the
        // key must be shown on the screen.
        Preference pref = settings.findPreference(key);
        ListView list = settings.getListView();
        int position = 0;
        while (list.getAdapter().getItem(position) != pref) {
            position++;
        }
        // A real row view is passed, with the position doubling as id, so the preference screen
        // handles it as a user tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return pref;
    }

    private static Activity logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // The login answers asynchronously, so the helper waits until the login screen has started
        // an activity.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        AppHost.hostMessageService();
        // The activity returned is the one the login started, normally MainActivity.
        return AppHost.next(login);
    }

    private static String toastOfLogin(Activity login, String user, String password) {
        // Counting first means a toast left over from an earlier step is never taken for this
        // attempt's answer.
        int shown = ShadowToast.shownToastCount();
        ((EditText) login.findViewById(R.id.user_name)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
