/*
 * Drives the reservation screens through Robolectric against a FrontDeskServer that is started
 * before each test and stopped after it. Each test reaches the reservation screen by logging in as
 * admin and tapping More's reservation button. From there it works on the current tab, the history
 * tab or the search screen, and checks list rows, toasts, dialogs and the records TableService
 * reads back. Helpers wait until list rows are laid out before clicking, and confirm the seat-now
 * dialog only after checking its message. Tables and reservations are looked up by table number or
 * guest name, and the lookup fails with an AssertionError when nothing matches.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Table;
import com.velvoza.core.vo.TableOrder;
import com.velvoza.order.activity.HistoryReserveActivity;
import com.velvoza.order.activity.NowReserveActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.activity.table.TableReserveDetail;
import com.velvoza.stub.server.FrontDeskServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Reservations from More's reservation button: current, seating, history, search, detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReserveTest.LayoutTabActivity.class)
public class ReserveTest {

    /**
     * Hands out the tab host of the screen's layout, as TabActivity does on a device (Robolectric's
     * own shadow hands out a bare one, on which TableReserveActivity's TabHost.setup fails).
     */
    @Implements(TabActivity.class)
    public static class LayoutTabActivity extends ShadowTabActivity {
        /**
         * Robolectric injects the TabActivity being shadowed, so its layout can be searched.
         */
        @RealObject
        private TabActivity real;

        @Implementation
        @Override
        protected TabHost getTabHost() {
            TabHost host = real.findViewById(android.R.id.tabhost);
            // Falls back to the shadow's own host when the layout has no view with
            // android.R.id.tabhost.
            return host != null ? host : super.getTabHost();
        }
    }

    /**
     * Reassigned by noReservationsAtAllSaysSo, so tearDown stops whichever server is current.
     */
    private FrontDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void currentReservationsListWaitingAndConfirmed() {
        Activity now = AppHost.tab(reservations());
        assertEquals(NowReserveActivity.class, now.getClass());
        // AppHost.visibleTexts only sees rows that are laid out, so this waits for them first.
        rows(now, R.id.nowReserveLv);
        List<String> texts = AppHost.visibleTexts(now);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张先生", "13800000001", "V01", "李女士", "A05")));
        // These three guests are the arrived, expired and cancelled reservations, which belong on
        // the history tab instead.
        assertFalse(texts.toString(), texts.contains("王先生") || texts.contains("陈小姐") || texts.contains("赵女士"));
    }

    @Test
    public void noReservationsAtAllSaysSo() throws Exception {
        server.stop();
        // A server without its "reservations" data leaves the current tab with nothing to show,
        // which the screen reports by toast.
        server = AppHost.startServerWithout("reservations");
        AppHost.tab(reservations());
        assertTrue(ShadowToast.showedToast("预定信息为空！"));
    }

    @Test
    public void seatingAnArrivedGuestOpensTheTableAndTheQuickOrder() {
        Activity now = AppHost.tab(reservations());
        ListView list = rows(now, R.id.nowReserveLv);
        // Row 0 is the first waiting reservation; the click asks for confirmation, and confirm()
        // accepts it.
        list.performItemClick(list.getChildAt(0), 0, 0);   // 张先生, V01
        confirm();
        Activity quick = AppHost.next(now);
        assertTrue(ShadowToast.showedToast("开台成功"));
        assertEquals(BillQuickOrderActivity.class, quick.getClass());
        Table v01 = table("V01");
        assertEquals("未下单", v01.getOrderStatus());
        assertEquals(v01.getBillId(), quick.getIntent().getStringExtra("id"));
        // Seating moves the reservation to status "4", and its row leaves the current list, so
        // only one row remains.
        assertEquals("4", reservation("张先生").getOrderStatus());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void seatingAtATableInUseIsRefused() {
        TabActivity reserve = reservations();
        DinerBill bill = new DinerBill();
        bill.setTabNo("A05");
        // Opening A05 through the service before the tab loads makes that table busy when 李女士's
        // row is clicked.
        TableService.openTable(bill, SoftTypeEnum.ORDER.getCode());
        Activity now = AppHost.tab(reserve);
        ListView list = rows(now, R.id.nowReserveLv);
        list.performItemClick(list.getChildAt(1), 1, 1);   // 李女士, A05
        assertTrue(ShadowToast.showedToast("餐台非空闲状态"));
        // A refused seating leaves the reservation's status unchanged.
        assertEquals("1", reservation("李女士").getOrderStatus());
    }

    @Test
    public void historyListsTodaysArrivedCancelledAndExpired() {
        TabActivity reserve = reservations();
        // The tab is switched before AppHost.tab, so the history activity is returned rather than
        // the current one.
        reserve.getTabHost().setCurrentTab(1);
        Activity history = AppHost.tab(reserve);
        assertEquals(HistoryReserveActivity.class, history.getClass());
        final ListView list = history.findViewById(R.id.nowReserveLv);
        // The adapter is only set once the history has loaded.
        AppHost.waitFor(() -> list.getAdapter() != null);
        // The seed's arrived, expired and cancelled reservations lie 150, 90 and 40 minutes back.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        List<String> expected = new ArrayList<String>();
        String[] names = {"王先生", "赵女士", "陈小姐"};
        int[] minutesBack = {150, 90, 40};
        for (int i = 0; i < names.length; i++) {
            // A guest is expected only if the reservation time still falls today. At 01:00, for
            // example, 150 and 90 minutes back lie before midnight, so only 陈小姐 is expected.
            if (System.currentTimeMillis() - minutesBack[i] * 60_000L > midnight.getTimeInMillis()) {
                expected.add(names[i]);
            }
        }
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(((TableOrder) list.getAdapter().getItem(i)).getOrderPeopleName());
        }
        // The order is checked as well, so the history must list the guests in the seed's order.
        assertEquals(expected, shown);
    }

    @Test
    public void searchFindsByNameInitialsOrPhoneAndSeatsTheGuest() {
        Activity search = search();
        ListView list = search.findViewById(R.id.bill_search_result_list);
        // Each keyword (a name character, name initials, a phone number) must match exactly one
        // reservation.
        for (String[] k : new String[][] {{"李", "李女士"}, {"wxs", "王先生"}, {"13800000001", "张先生"}}) {
            find(search, k[0]);
            assertEquals(k[1], ((TableOrder) list.getAdapter().getItem(0)).getOrderPeopleName());
            assertEquals(1, list.getAdapter().getCount());
        }
        // The last search leaves 张先生's row, which is seated once it has been laid out.
        rows(search, R.id.bill_search_result_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm();
        Activity quick = AppHost.next(search);
        assertTrue(ShadowToast.showedToast("开台成功"));
        assertEquals(BillQuickOrderActivity.class, quick.getClass());
        assertEquals(table("V01").getBillId(), quick.getIntent().getStringExtra("id"));
        assertEquals("4", reservation("张先生").getOrderStatus());
    }

    @Test
    public void searchTellsOfNoKeywordNoMatchAndAnExpiredReservation() {
        Activity search = search();
        // An empty keyword, then an unknown one, give two different toasts.
        find(search, "");
        assertTrue(ShadowToast.showedToast("您没有输入任何搜索条件！"));
        find(search, "nobody");
        assertTrue(ShadowToast.showedToast("没有符合条件的数据！"));
        find(search, "赵");
        ListView list = rows(search, R.id.bill_search_result_list);
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(ShadowToast.showedToast("此订单已经过期！"));
        // An expired reservation is refused by toast alone, with no confirmation dialog.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        server.stop();   // an unreachable server finds nothing either
        find(search, "李");
        // The adapter from the earlier search stays in place and now holds no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void longPressShowsTheReservationsDetail() {
        Activity now = AppHost.tab(reservations());
        ListView list = rows(now, R.id.nowReserveLv);
        // performLongPress is not public on AbsListView, so it is called by reflection to open the
        // long-press detail.
        ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "performLongPress",
                ClassParameter.from(View.class, list.getChildAt(0)), ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L));
        Activity detail = AppHost.next(now);
        assertEquals(TableReserveDetail.class, detail.getClass());
        List<String> texts = AppHost.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("订单号:YD0001", "餐桌:V01", "预订人:张先生", "人数:10",
                "联系电话:13800000001", "预付款:200", "预订方式:电话预订", "是否点餐:否", "状态:预订中", "生日宴")));
        // The reserve_detail view closes the detail screen.
        detail.findViewById(R.id.reserve_detail).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Logs in, opens the More tab and taps its reservation button; returns the reservation screen. */
    private TabActivity reservations() {
        // Each call logs in anew, so every test starts from a fresh main screen.
        TabActivity main = (TabActivity) AppHost.login("admin", "admin123");
        ((RadioButton) main.findViewById(R.id.radio_button3)).setChecked(true);
        Activity more = AppHost.tab(main);
        more.findViewById(R.id.btn_reserve_table).performClick();
        return (TabActivity) AppHost.next(more);
    }

    /** Opens the search screen from the reservation screen's search label. */
    private Activity search() {
        TabActivity reserve = reservations();
        // The search screen is entered from the reservation screen's search label.
        reserve.findViewById(R.id.reserve_list_chaxun_text).performClick();
        return AppHost.next(reserve);
    }

    /**
     * Types the keyword and presses commit; the results or a toast follow.
     */
    private static void find(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.bill_search_code)).setText(keyword);
        search.findViewById(R.id.bill_search_commit).performClick();
    }

    /** The screen's list, once its rows are laid out. */
    private static ListView rows(Activity screen, int listId) {
        final ListView list = screen.findViewById(listId);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static void confirm() {
        // Only the latest dialog is taken, so it must be the seat-now confirmation, as its message
        // check asserts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定预定的客人已经到店并立即开台吗？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the seating and the start of the quick order screen finish before the caller checks
        // them.
        AppHost.settle();
    }

    private static Table table(String tabNo) {
        // Reads the tables as the service sees them after the test's actions.
        for (Table t : TableService.getAllTables()) {
            if (t.getTabNo().equals(tabNo)) {
                return t;
            }
        }
        throw new AssertionError("no table " + tabNo);
    }

    private static TableOrder reservation(String name) {
        // An empty parameter map is passed, so the search is not narrowed by any filter entry.
        for (TableOrder o : TableService.getTableOrderList(new HashMap<String, Object>())) {
            if (o.getOrderPeopleName().equals(name)) {
                return o;
            }
        }
        throw new AssertionError("no reservation of " + name);
    }
}
