/*
 * Tests the order app's messages under Robolectric: a polling alarm makes MessageNativeService
 * pull pending messages from a FrontDeskServer into MessageDAO, MessageCenterActivity lists them
 * by tab, and the dialogs for a message handle or ignore it against the server. The static helpers
 * make up the usual path: log in, open the message tab, fire the alarm, wait for an exact row
 * count, then tap a row or a view found by its text. MessageDAO is a singleton that outlives a
 * test, so noStoredMessages empties it before and after each one. The last three tests drive
 * MessageProcessClient against a MessageServer on a local socket, with no activity at all.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.message.MessageProcessClient;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.order.activity.MessageCenterActivity;
import com.velvoza.order.activity.SelfBillDialog;
import com.velvoza.order.activity.StockAlertActivity;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.message.MessageNativeService;
import com.velvoza.stub.message.MessageServer;
import com.velvoza.stub.server.FrontDeskServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** A fresh install has no stored messages; the app's database singletons outlive a test here. */
    @Before
    @After
    public void noStoredMessages() {
        MessageDAO.getInstance(RuntimeEnvironment.getApplication()).deleteAllMessage();
    }

    /** Lets the polling alarm go off and does the host's part: the bound service gets the start it asked for. */
    static void alarmGoesOff() {
        // 120 s of fake time on the main looper is what lets the alarm go off and its service
        // start reach the shadow application.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        KernalApplication app = (KernalApplication) RuntimeEnvironment.getApplication();
        // getNextStartedService takes the recorded intent off the queue, so each alarm step
        // consumes exactly one start.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MessageNativeService.class.getName(), start.getComponent().getClassName());
        ((MessageNativeService) app.getMessageNativeService()).onStartCommand(start, 0, 1);
    }

    /** Taps the message tab of the main screen and hosts the activity it shows, as TabHost would. */
    static MessageCenterActivity messageTab(Activity main) {
        return (MessageCenterActivity) AppHost.tab(main, R.id.radio_button2);
    }

    /** Logs in, opens the message tab and lets the alarm bring in the stand-in's three pending messages. */
    static MessageCenterActivity centerWithPendingMessages() {
        // The server holds three pending messages; after the alarm the list must show all three.
        MessageCenterActivity center = messageTab(AppHost.login("waiter", "123456"));
        alarmGoesOff();
        waitForRows(center, 3);
        return center;
    }

    static void waitForRows(MessageCenterActivity center, final int rows) {
        final ListView list = center.findViewById(R.id.list);
        // The adapter stays null until the first load, and the count must equal rows exactly, so a
        // wait for 0 only ends once the list has been emptied.
        AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // settle lets the list lay out its rows before a caller taps one.
        AppHost.settle();
    }

    /** Taps the first view on the screen that shows the text. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The message names the missing text, since a null here would otherwise fail later with no
        // hint.
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Only the whole text counts: a view whose text merely contains the wanted text is passed
        // over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and depth first, so the first matching view in layout
            // order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // null means nothing in this subtree shows the text.
        return null;
    }

    /** Taps a row of the message list, which opens the message's dialog. */
    static Activity tapRow(MessageCenterActivity center, int row) {
        // The shadow's performItemClick taps by position; the screen then starts the message's
        // dialog, which AppHost.next returns.
        shadowOf((ListView) center.findViewById(R.id.list)).performItemClick(row);
        return AppHost.next(center);
    }

    @Test
    public void alarmPullsPendingMessagesOnceAndTheCenterShowsThem() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            Activity main = AppHost.login("waiter", "123456");
            MessageCenterActivity center = messageTab(main);
            alarmGoesOff();
            waitForRows(center, 3);
            NotificationManager nm = (NotificationManager) center.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each pulled message raises one notification: three messages, three notifications.
            assertEquals(3, shadowOf(nm).size());
            // The badge on the main screen counts the same three unprocessed messages.
            assertEquals("3", ((TextView) main.findViewById(R.id.message_count)).getText().toString());
            alarmGoesOff();
            AppHost.settle();
            // A second alarm must not store the same messages again, so the unprocessed count
            // stays 3.
            assertEquals(3, MessageDAO.getInstance(center).countUnProcessMes());
        } finally {
            server.stop();
        }
    }

    @Test
    public void centerFiltersByTabListsHistoryAndClearsOnLongPress() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            MessageCenterActivity center = centerWithPendingMessages();
            center.findViewById(R.id.tv_bar_message_callservice).performClick();
            // The three rows split by tab: one on the callservice tab and two on the group tab.
            waitForRows(center, 1);
            center.findViewById(R.id.tv_bar_message_group).performClick();
            waitForRows(center, 2);

            // A long press on the title clears the stored messages; the list then empties and no
            // unprocessed message remains.
            center.findViewById(R.id.title_text).performLongClick();
            assertEquals("数据清理成功", ShadowToast.getTextOfLatestToast());
            waitForRows(center, 0);
            assertEquals(0, MessageDAO.getInstance(center).countUnProcessMes());

            center.findViewById(R.id.message_history_button).performClick();
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Choosing the second entry of the history popup lists one row, whose text must be the
            // A01 one.
            shadowOf((ListView) popup.findViewById(R.id.lv_dialog)).performItemClick(1);
            waitForRows(center, 1);
            assertTrue(AppHost.visibleTexts(center).contains("A01号桌呼叫结账"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void handlingASelfServiceOrderOpensItsBill() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            MessageCenterActivity center = centerWithPendingMessages();
            center.findViewById(R.id.tv_bar_message_callservice).performClick();
            waitForRows(center, 1);
            Activity dialog = tapRow(center, 0);
            // The single callservice row opens SelfBillDialog.
            assertEquals(SelfBillDialog.class, dialog.getClass());
            NotificationManager nm = (NotificationManager) center.getSystemService(Context.NOTIFICATION_SERVICE);
            // Opening the message takes its notification away: three became two.
            assertEquals(2, shadowOf(nm).size());
            final ListView dishes = dialog.findViewById(R.id.dishList);
            // The order's dish list loads asynchronously and must reach three rows before the test
            // handles it.
            AppHost.waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 3);

            tap(dialog, "处理");
            assertEquals("处理自助点餐 成功!", ShadowToast.getTextOfLatestToast());
            // Handling marks the message processed, so one of the three drops out of the
            // unprocessed count.
            assertEquals(2, MessageDAO.getInstance(center).countUnProcessMes());
            Activity bill = AppHost.next(dialog);
            assertEquals(BillDetailActivity.class, bill.getClass());
            // The bill screen opened after handling must show table A03; its visible texts are the
            // failure message if not.
            assertTrue(AppHost.visibleTexts(bill).toString(), AppHost.visibleTexts(bill).contains("A03"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aCallMessageIsIgnoredOrHandled() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            MessageCenterActivity center = centerWithPendingMessages();
            center.findViewById(R.id.tv_bar_message_group).performClick();
            waitForRows(center, 2);
            // Row 1 of the group tab is opened twice: ignoring only closes the dialog and leaves
            // the message in the list.
            Activity dialog = tapRow(center, 1);
            tap(dialog, "忽略");
            assertTrue(dialog.isFinishing());

            dialog = tapRow(center, 1);
            tap(dialog, "处理");
            assertEquals("处理 催菜呼叫 成功！", ShadowToast.getTextOfLatestToast());
            // Only the handle step marks the message processed, taking the count from 3 to 2.
            assertEquals(2, MessageDAO.getInstance(center).countUnProcessMes());
        } finally {
            server.stop();
        }
    }

    @Test
    public void handlingWithTheServerGoneSaysWhatFailed() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            MessageCenterActivity center = centerWithPendingMessages();
            center.findViewById(R.id.tv_bar_message_group).performClick();
            waitForRows(center, 2);
            Activity call = tapRow(center, 1);
            center.findViewById(R.id.tv_bar_message_callservice).performClick();
            waitForRows(center, 1);
            // Both dialogs are opened while the server runs, so their handle taps below are the
            // first requests to meet it stopped.
            Activity order = tapRow(center, 0);
            server.stop();
            tap(call, "处理");
            assertEquals("处理 催菜呼叫 失败！", ShadowToast.getTextOfLatestToast());
            tap(order, "处理");
            assertEquals("处理自助点餐 失败 !", ShadowToast.getTextOfLatestToast());
            // A failed handle leaves all three messages unprocessed.
            assertEquals(3, MessageDAO.getInstance(center).countUnProcessMes());
        } finally {
            server.stop();
        }
    }

    @Test
    public void stockAlertClosesAndHandlesTheOrder() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        try {
            MessageCenterActivity center = centerWithPendingMessages();
            Map<String, String> orders = new HashMap<String, String>();
            orders.put("type", "1");
            // The DAO query by type picks a stored message from the pulled three, which the alert
            // then receives as its messageVO extra.
            MessageVO order = MessageDAO.getInstance(center).getMessagesByParams(orders).get(0);
            Intent intent = new Intent(center, StockAlertActivity.class).putExtra("messageVO", order);

            Activity alert = Robolectric.buildActivity(StockAlertActivity.class, intent).setup().get();
            // Closing finishes the alert without handling anything; the same intent then builds a
            // second alert for the handle path.
            tap(alert, "关闭");
            assertTrue(alert.isFinishing());

            alert = Robolectric.buildActivity(StockAlertActivity.class, intent).setup().get();
            tap(alert, "处理");
            assertEquals("处理自助点餐 成功!", ShadowToast.getTextOfLatestToast());
            assertTrue(alert.isFinishing());
            // Handling from the alert has the same effect as from the dialog: one fewer
            // unprocessed message and the bill screen opens.
            assertEquals(2, MessageDAO.getInstance(center).countUnProcessMes());
            assertEquals(BillDetailActivity.class, AppHost.next(alert).getClass());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aStoredMessageIsFoundByASerialNumberWithUnderscoresAndAnEmptyColumn() throws Exception {
        // The DAO is used straight, with no server and no screen, on a message holding only a
        // serial number.
        MessageDAO dao = MessageDAO.getInstance(RuntimeEnvironment.getApplication());
        MessageVO mes = new MessageVO();
        mes.setSerialNo("SC_0004_1");
        dao.insertMessage(mes);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serial_no", "SC_0004_1");
        // A null value in the map stands for a column the lookup must still cope with while
        // matching on serial_no.
        params.put("call_type", null);
        assertEquals(1, dao.getMessagesByParams(params).size());
        // The same object is inserted again under a new serial, and the lookup must again return
        // exactly one row.
        mes.setSerialNo("SC_0005");
        dao.insertMessage(mes);
        params.put("serial_no", "SC_0005");
        assertEquals(1, dao.getMessagesByParams(params).size());
    }

    @Test
    public void messageClientSendsTwoMessagesAndReceivesTheEcho() throws Exception {
        MessageServer server = new MessageServer("127.0.0.1", 0).start();
        try {
            final List<Object> echoed = new CopyOnWriteArrayList<Object>();
            // The listener records each echoed message; a thread-safe list is used since the
            // client's thread adds to it while the test thread reads it.
            MessageProcessClient client = new MessageProcessClient("127.0.0.1", server.getPort(), e -> echoed.add(e.getMessage()));
            client.start();
            // start sends two messages; the server echoes both back, in the order the assertions
            // below expect.
            AppHost.waitFor(() -> echoed.size() == 2);
            assertEquals("abcd", ((MessageVO) echoed.get(0)).getName());
            assertEquals("hehe", ((MessageVO) echoed.get(1)).getDesc());
            client.stopQuitely();
            // stopQuitely must close the client's channel.
            assertFalse(client.channel.isOpen());
        } finally {
            server.stop();
        }
    }

    @Test(expected = IOException.class)
    public void messageClientReportsAConnectionThatFails() throws Exception {
        MessageServer server = new MessageServer("127.0.0.1", 0).start();
        int port = server.getPort();
        // The port is freed before the client connects, so start has nothing to reach and must
        // throw IOException.
        server.stop();
        new MessageProcessClient("127.0.0.1", port, e -> { }).start();
    }

    @Test
    public void messageClientDeliversItsWritesBeforeClosing() throws Exception {
        MessageServer server = new MessageServer("127.0.0.1", 0).start();
        try {
            MessageProcessClient client = new MessageProcessClient("127.0.0.1", server.getPort(), e -> { });
            client.start();
            // Stopping right after start must still flush both writes: the server has to record
            // two messages.
            client.stopQuitely();
            AppHost.waitFor(() -> server.getReceived().size() == 2);
        } finally {
            server.stop();
        }
    }
}
