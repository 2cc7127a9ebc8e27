/*
 * Exercises MainActivity's tabs and the TableActivity grid under Robolectric against a
 * FrontDeskServer that is started before each test and stopped after it, always after a login
 * through AppHost. Tests act through clicks, long-press menus, swipes and accelerometer events.
 * Meanwhile open() and settle() change bills directly through TableService and BillService, as
 * another device would, so the screen has to refetch and most checks wait until the grid lists the
 * expected names. names(), table() and cell() read the grid's adapter and its laid-out cells. The
 * shared preference isInitDishInfo gates opening and ordering, so tablesTab() waits for it before
 * any table action.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.repository.MessageDAO;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Employee;
import com.velvoza.core.vo.Table;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.MessageCenterActivity;
import com.velvoza.order.activity.bill.BillActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.activity.more.MoreActivity;
import com.velvoza.order.activity.table.CombineTableActivity;
import com.velvoza.order.activity.table.OpenTableActivity;
import com.velvoza.order.activity.table.TableActivity;
import com.velvoza.order.activity.table.TransmitTableActivity;
import com.velvoza.stub.server.FrontDeskServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen and the Tables tab, against the stand-in server after a real login. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    /**
     * Menu of a table with an open, unpaid bill, in display order; tests click items by their
     * index in this list, so 点餐 is item 3.
     */
    private static final List<String> BUSY_MENU = Arrays.asList("修改开台信息", "转台", "并台", "点餐", "结账");

    private FrontDeskServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void mainScreenSwitchesTabsAndShowsTheUnreadCount() {
        MainActivity main = (MainActivity) AppHost.login("waiter", "123456");
        // Right after login the Tables tab is the current one.
        assertEquals(TableActivity.class, AppHost.tab(main).getClass());
        // Clicked in this order, each button must select the screen at the same index of screens;
        // the last click, on radio_button0, returns to the Tables tab. The tab content is an
        // Intent, so the check compares class names.
        int[] buttons = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button0};
        List<Class<?>> screens = Arrays.<Class<?>>asList(BillActivity.class, MessageCenterActivity.class, MoreActivity.class,
                TableActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens.get(i).getName(), currentTabIntent(main).getComponent().getClassName());
        }

        TextView badge = main.findViewById(R.id.message_count);
        // There are no unread messages yet, so the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
        MessageDAO messages = MessageDAO.getInstance(main);
        messages.insert(new String[] {"name", "serial_no"}, new String[] {"呼叫服务", "SC0001"});
        messages.insert(new String[] {"name", "serial_no"}, new String[] {"自助点餐", "SO0001"});
        // A pause and resume of the screen is what brings the two inserted rows into the badge as
        // 2; after deleteAllMessage the same cycle hides it again.
        leaveAndReturn(main);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        messages.deleteAllMessage();
        leaveAndReturn(main);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void tablesTabListsEachStatusSwipesShakesAndRefusesReservedTables() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before login, so the accelerometer already exists when the tables screen is
        // created.
        shadowOf(sensors).addSensor(accelerometer);
        TableActivity tables = tablesTab("admin", "admin123");
        assertEquals(Arrays.asList("大厅1", "大厅2", "大厅3", "大厅4", "大厅5", "大厅6", "包间1", "包间2"), names(tables));
        List<String> a02 = cellTexts(cell(tables, "大厅2"));
        // Index 2 is the time, which varies, so only name, people and status are compared.
        assertEquals(Arrays.asList("大厅2", "2/4", "已下单"), Arrays.asList(a02.get(0), a02.get(1), a02.get(3)));
        // After these two calls 大厅2 (A02) is checked out and 大厅1 (A01) is in use with 3 people,
        // which the tab filters below must reflect; 包间1, which is reserved, is missing from the
        // free list.
        settle(billOf("A02"));
        open("A01", 3);

        showTab(tables, R.id.tv_bar_table_in_use, "大厅1");
        showTab(tables, R.id.tv_bar_table_checkouted, "大厅2");
        showTab(tables, R.id.tv_bar_table_free, "大厅3", "大厅4", "大厅5", "大厅6", "包间2");
        // The cell now reads 3/4, whose first number follows the 3 people just opened.
        assertEquals(Arrays.asList("大厅1", "3/4", "未下单"), withoutTime(cellTexts(cell(showTab(tables, R.id.tv_bar_table_all,
                "大厅1", "大厅2", "大厅3", "大厅4", "大厅5", "大厅6", "包间1", "包间2"), "大厅1"))));

        // A 300 px swipe to the right leaves only 大厅1, as the in-use tab did; swiping back by 300
        // px restores all eight.
        swipe(tables, 300);
        waitForNames(tables, "大厅1");
        swipe(tables, -300);
        waitForNames(tables, "大厅1", "大厅2", "大厅3", "大厅4", "大厅5", "大厅6", "包间1", "包间2");

        // Shaking still reloads after the screen was left and came back.
        leaveAndReturn(tables);
        AppHost.waitFor(() -> names(tables).size() == 8);
        // Opened directly through the service, so only a reload can show 大厅3 as 未下单.
        open("A03", 2);
        // One accelerometer event with a large x value and a current timestamp; the screen must
        // answer with the shake toast and then reload the grid.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] {40f, 0f, 0f}).build());
        assertEquals("摇晃更新餐台数据", ShadowToast.getTextOfLatestToast());
        AppHost.waitFor(() -> "未下单".equals(table(tables, "大厅3").getOrderStatus()));

        GridView grid = tables.findViewById(R.id.gridview);
        // The click passes no view, only the adapter position of 包间1; the reserved table must show
        // a refusal dialog and start no screen.
        grid.performItemClick(null, names(tables).indexOf("包间1"), 0);
        assertEquals("餐台已经预定，无法开台", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(tables).getNextStartedActivity());
    }

    @Test
    public void tappingAFreeTableOpensItAndStartsTheQuickOrder() {
        TableActivity tables = tablesTab("waiter", "123456");
        GridView grid = tables.findViewById(R.id.gridview);
        // Tapping the free 大厅1 starts the open-table form with that table selected, the logged-in
        // user as salesman (the very same object) and 0 people.
        grid.performItemClick(cell(tables, "大厅1"), names(tables).indexOf("大厅1"), 0);
        OpenTableActivity form = (OpenTableActivity) AppHost.next(tables);
        final Spinner tableSpinner = form.findViewById(R.id.table_spinner);
        // The table spinner gets its adapter later, so the selection is checked only once the
        // adapter exists.
        AppHost.waitFor(() -> tableSpinner.getAdapter() != null);
        assertEquals("大厅1", ((Table) tableSpinner.getSelectedItem()).getTabName());
        Spinner salesman = form.findViewById(R.id.salesman_spinner);
        assertSame(KernalApplication.getInstance().getCurrentUser(), salesman.getSelectedItem());
        EditText people = form.findViewById(R.id.people_count);
        assertEquals("0", people.getText().toString());

        // For a non-numeric count the plus button toasts at once, while done reports its error
        // later, hence the wait.
        people.setText("两");
        form.findViewById(R.id.open_table_plus).performClick();
        assertEquals("请输入正确的数字！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.open_table_done).performClick();
        AppHost.waitFor(() -> "请输入正确的人数！".equals(ShadowToast.getTextOfLatestToast()));

        // With the menu sync flag cleared, done is refused at once even for a valid count; 2 plus
        // one press makes 3 people.
        SharedPreferencesUtils.setParam(form, "isInitDishInfo", false);
        people.setText("2");
        form.findViewById(R.id.open_table_plus).performClick();
        form.findViewById(R.id.open_table_done).performClick();
        assertEquals("菜谱没有更新完成,请稍等或主动更新菜谱!", ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtils.setParam(form, "isInitDishInfo", true);
        // With the flag set again, done opens the table and starts the quick order for A01's new
        // bill, looked up by billOf() after the opening; the in-use tab then lists 大厅1 with 3
        // people, next to 大厅2.
        form.findViewById(R.id.open_table_done).performClick();
        AppHost.waitFor(() -> "开台成功".equals(ShadowToast.getTextOfLatestToast()));

        Intent order = shadowOf(form).getNextStartedActivity();
        assertEquals(BillQuickOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(billOf("A01"), order.getStringExtra("id"));
        List<String> cell = withoutTime(cellTexts(cell(showTab(tables, R.id.tv_bar_table_in_use, "大厅1", "大厅2"), "大厅1")));
        assertEquals(Arrays.asList("大厅1", "3/4", "未下单"), cell);
    }

    @Test
    public void longPressChangesTheOpeningInfo() {
        TableActivity tables = tablesTab("admin", "admin123");
        // The edit form shows the current values of 大厅2 from the server: 2 people and salesman
        // 赵销售.
        OpenTableActivity form = (OpenTableActivity) pick(tables, "大厅2", "修改开台信息");
        final Spinner salesman = form.findViewById(R.id.salesman_spinner);
        AppHost.waitFor(() -> salesman.getAdapter() != null);
        assertEquals("修改开台", ((TextView) form.findViewById(R.id.open_table_text)).getText().toString());
        assertEquals("2", ((EditText) form.findViewById(R.id.people_count)).getText().toString());
        assertEquals("赵销售", ((Employee) salesman.getSelectedItem()).getName());

        // Plus raises the count to 3 and the spinner's third entry is chosen; settle() lets the
        // selection be processed before done is pressed. The flow then returns to MainActivity,
        // whose refetched grid holds 3 people and salesman E102.
        form.findViewById(R.id.open_table_plus).performClick();
        salesman.setSelection(2);
        AppHost.settle();
        form.findViewById(R.id.open_table_done).performClick();
        AppHost.waitFor(() -> "修改开台成功".equals(ShadowToast.getTextOfLatestToast()));
        tables = tablesTab((MainActivity) AppHost.next(form));
        assertEquals(3, table(tables, "大厅2").getPeopleCount());
        assertEquals("E102", table(tables, "大厅2").getSaleManId());
    }

    @Test
    public void longPressTransfersABillAndMergesItIntoAnotherTable() {
        TableActivity tables = tablesTab("admin", "admin123");
        // The bill of 大厅2 moves to 大厅3, so afterwards the in-use tab lists only 大厅3.
        TransmitTableActivity transfer = (TransmitTableActivity) pick(tables, "大厅2", "转台");
        clickRow(transfer, R.id.lvv, "大厅3");
        assertEquals("转台成功：大厅2 → 大厅3", ShadowToast.getTextOfLatestToast());
        tables = tablesTab((MainActivity) AppHost.next(transfer));
        showTab(tables, R.id.tv_bar_table_in_use, "大厅3");

        // 大厅1 is opened with 3 people and 大厅3 is then merged into it; the count becomes 5, the 3
        // just opened plus the 2 carried over from 大厅2.
        open("A01", 3);
        showTab(tables, R.id.tv_bar_table_in_use, "大厅1", "大厅3");
        CombineTableActivity merge = (CombineTableActivity) pick(tables, "大厅3", "并台");
        clickRow(merge, R.id.lv, "大厅1");
        assertEquals("并台成功：大厅3 并入 大厅1", ShadowToast.getTextOfLatestToast());
        tables = tablesTab((MainActivity) AppHost.next(merge));
        showTab(tables, R.id.tv_bar_table_in_use, "大厅1");
        assertEquals(5, table(tables, "大厅1").getPeopleCount());
    }

    @Test
    public void tappingACheckedOutTableCleansIt() {
        TableActivity tables = tablesTab("waiter", "123456");
        // Settling A02 leaves 大厅2 alone in the checked-out tab, so it is at position 0.
        settle(billOf("A02"));
        showTab(tables, R.id.tv_bar_table_checkouted, "大厅2");
        GridView grid = tables.findViewById(R.id.gridview);
        grid.performItemClick(cell(tables, "大厅2"), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定执行清台操作吗?", shadowOf(confirm).getMessage().toString());
        // After confirming, the checked-out tab becomes empty (waitForNames with no names) and 大厅2
        // is free again, listed with every table except 包间1.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> "清台成功".equals(ShadowToast.getTextOfLatestToast()));
        waitForNames(tables);
        showTab(tables, R.id.tv_bar_table_free, "大厅1", "大厅2", "大厅3", "大厅4", "大厅5", "大厅6", "包间2");
    }

    @Test
    public void longPressMenuFollowsTheTableStatusAndPayment() {
        TableActivity tables = tablesTab("admin", "admin123");
        // A free table offers only opening, and one with an unpaid bill offers BUSY_MENU.
        assertEquals(Collections.singletonList("开台"), menu(tables, "大厅1"));
        assertEquals(BUSY_MENU, menu(tables, "大厅2"));
        // A part payment makes the bill paid: only settling is left.
        assertEquals("现金支付10.00元", BillService.saveMoneyPayment(billOf("A02"), "10").getMessage());
        assertEquals(Collections.singletonList("结账"), menu(tables, "大厅2"));
        settle(billOf("A02"));
        // After settling, the all tab is reloaded, and the check waits until 大厅2's status cell
        // reads 已结账 before its menu must offer cleaning and viewing the bill.
        showTab(tables, R.id.tv_bar_table_all, "大厅1", "大厅2", "大厅3", "大厅4", "大厅5", "大厅6", "包间1", "包间2");
        AppHost.waitFor(() -> "已结账".equals(cellTexts(cell(tables, "大厅2")).get(3)));
        assertEquals(Arrays.asList("清台", "查看账单"), menu(tables, "大厅2"));
    }

    @Test
    public void longPressWhileAFailedRefetchIsNotYetShownOpensNoMenu() throws Exception {
        TableActivity tables = tablesTab("admin", "admin123");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With the server down, choosing the in-use tab starts a refetch on the screen's
        // loadDataThread, and the refetch fails. Joining that thread makes sure the failure has
        // happened before the long-press. The long-press must open no dialog, so the latest dialog
        // is still the one seen before.
        server.stop();
        tables.findViewById(R.id.tv_bar_table_in_use).performClick();
        ((Thread) ReflectionHelpers.getField(tables, "loadDataThread")).join();   // the grid still shows the old rows
        cell(tables, "大厅2").performLongClick();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void openingATableTakenMeanwhileAndOrderingBeforeTheMenuSyncAreRefused() {
        TableActivity tables = tablesTab("waiter", "123456");
        tables.findViewById(R.id.open_table_button).performClick();
        OpenTableActivity form = (OpenTableActivity) AppHost.next(tables);
        final Spinner tableSpinner = form.findViewById(R.id.table_spinner);
        AppHost.waitFor(() -> tableSpinner.getAdapter() != null);
        // Index 0 of the spinner is 大厅1; settle() lets the selection take effect.
        tableSpinner.setSelection(0);
        AppHost.settle();
        assertEquals("大厅1", ((Table) tableSpinner.getSelectedItem()).getTabName());
        // 大厅1 is opened through the service in the meantime, so done must fail with the not-free
        // toast. Intents started earlier are cleared so that the null check sees only what done
        // started.
        open("A01", 4);
        shadowOf(form).clearNextStartedActivities();
        form.findViewById(R.id.open_table_done).performClick();
        AppHost.waitFor(() -> "大厅1不是空闲状态，开台失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        // With the menu sync flag false, choosing 点餐 from the long-press menu is refused and
        // starts no screen.
        SharedPreferencesUtils.setParam(tables, "isInitDishInfo", false);
        cell(tables, "大厅2").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(BUSY_MENU.indexOf("点餐"));
        assertEquals("菜谱没有更新完成,请稍等或主动更新菜谱!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(tables).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, waits for the menu sync that MainActivity starts and shows the Tables tab. */
    private static TableActivity tablesTab(String user, String password) {
        MainActivity main = (MainActivity) AppHost.login(user, password);
        // The preference reads as false while it is missing.
        AppHost.waitFor(() -> (Boolean) SharedPreferencesUtils.getParam(main, "isInitDishInfo", false));
        AppHost.settle();
        return tablesTab(main);
    }

    private static TableActivity tablesTab(MainActivity main) {
        TableActivity tables = (TableActivity) AppHost.tab(main);
        // The server lists eight tables; waiting for all of them makes sure the first load has
        // reached the grid.
        AppHost.waitFor(() -> names(tables).size() == 8);
        return tables;
    }

    private static Intent currentTabIntent(MainActivity main) {
        // Robolectric's ShadowTabHost exposes the current tab spec, whose content here is an
        // Intent naming the tab's activity.
        ShadowTabHost host = Shadow.extract(main.getTabHost());
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(host.getCurrentTabSpec())).getContentAsIntent();
    }

    /** The user leaves the screen and comes back to it. */
    private static void leaveAndReturn(Activity screen) {
        // A plain Instrumentation calls onPause and then onResume, without stopping or recreating
        // the screen.
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnResume(screen);
        AppHost.settle();
    }

    private static void swipe(Activity screen, float dx) {
        // One gesture at a fixed y of 500: a down, four evenly spaced moves 10 ms apart and an up
        // at 50 ms. The start is shifted by half of dx so the path is centred on x 360; for dx 300
        // it runs 210, 285, 360, 435, 510.
        long t = SystemClock.uptimeMillis();
        float x = 360 - dx / 2;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 500, 0));
        for (int i = 1; i <= 4; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, 500, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 500, 0));
    }

    /**
     * Clicks a status tab and waits until the grid lists exactly these names, in order; returns
     * the same screen so calls can be chained.
     */
    private static TableActivity showTab(TableActivity tables, int tab, String... names) {
        tables.findViewById(tab).performClick();
        waitForNames(tables, names);
        return tables;
    }

    private static void waitForNames(TableActivity tables, String... names) {
        // The whole list is compared in order, so passing no names means waiting for an empty
        // grid.
        AppHost.waitFor(() -> names(tables).equals(Arrays.asList(names)));
        AppHost.settle();
    }

    /** The names of the tables the grid lists. */
    private static List<String> names(TableActivity tables) {
        GridView grid = tables.findViewById(R.id.gridview);
        List<String> names = new ArrayList<String>();
        // Reads the adapter rather than the views, so tables scrolled out of sight count too;
        // without an adapter the list is empty.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((Table) grid.getAdapter().getItem(i)).getTabName());
        }
        return names;
    }

    /** The listed table of that name. */
    private static Table table(TableActivity tables, String name) {
        GridView grid = tables.findViewById(R.id.gridview);
        // The position comes from names(), so it follows the adapter's order.
        return (Table) grid.getAdapter().getItem(names(tables).indexOf(name));
    }

    private static View cell(TableActivity tables, String name) {
        GridView grid = tables.findViewById(R.id.gridview);
        // Only the cells laid out at the moment are searched; a missing name fails with the names
        // the adapter does list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (name.equals(((TextView) cell.findViewById(R.id.table_no)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name + " in " + names(tables));
    }

    private static List<String> cellTexts(View cell) {
        List<String> texts = new ArrayList<String>();
        // Fixed order of name, people, time and status, so index 2 is the time and index 3 the
        // status.
        for (int id : new int[] {R.id.table_no, R.id.table_people_count, R.id.table_time, R.id.table_status}) {
            texts.add(((TextView) cell.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> withoutTime(List<String> cellTexts) {
        // The time cell must look like 12:05; the failure message shows what it held.
        assertTrue(cellTexts.get(2), cellTexts.get(2).matches("\\d\\d:\\d\\d"));
        return Arrays.asList(cellTexts.get(0), cellTexts.get(1), cellTexts.get(3));
    }

    /** Long-presses the table's cell and returns the items of the menu it shows. */
    private static List<String> menu(TableActivity tables, String name) {
        cell(tables, name).performLongClick();
        ListAdapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            items.add(((MenuItem) menu.getItem(i)).getTitle().toString());
        }
        // Dismissed so that the dialog of the next long-press becomes the latest one
        // ShadowAlertDialog reports.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return items;
    }

    /** Long-presses the table's cell, picks the menu item and starts the screen it asks for. */
    private static Activity pick(TableActivity tables, String name, String item) {
        // menu() finds the item's position and closes its dialog, so the cell is long-pressed a
        // second time for the click; an item not in the menu gives -1.
        int at = menu(tables, name).indexOf(item);
        cell(tables, name).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at);
        return AppHost.next(tables);
    }

    private static void clickRow(Activity screen, int list, String name) {
        final ListView rows = screen.findViewById(list);
        // The list is filled later, so rows are searched only once some are laid out; the position
        // is passed as the id too.
        AppHost.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.transmittableview_text)).getText().toString())) {
                rows.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String billOf(String tabNo) {
        // Matches on the table code, such as A02, not on the shown name.
        for (Table t : TableService.getAllTables()) {
            if (tabNo.equals(t.getTabNo())) {
                return t.getBillId();
            }
        }
        throw new AssertionError("no table " + tabNo);
    }

    /** Another waiter opens the table. */
    private static void open(String tabNo, int people) {
        // Only the table code and the people count are set.
        DinerBill bill = new DinerBill();
        bill.setTabNo(tabNo);
        bill.setPeopleNum(people);
        assertEquals("开台成功", TableService.openTable(bill, SoftTypeEnum.ORDER.getCode()).getMessage());
    }

    /** The front desk settles the bill. */
    private static void settle(String billId) {
        assertEquals("结账成功", BillService.pay(billId, "false", "true").getMessage());
    }
}
