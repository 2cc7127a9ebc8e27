/*
 * Robolectric tests that drive the Bills tab, the bill search screen and the bill action menu
 * against a stub front-desk server started before each test and stopped after it. Bills are seeded
 * through the app's own services (opening, cancelling, discounting, paying), then the screens are
 * opened through AppHost and polled until the list shows the expected rows. Context menus are read
 * from the latest alert dialog and clicked by index. Each click's effect is captured as the next
 * started intent, rendered as the simple class name followed by its sorted extras.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.order.activity.bill.BillActionMenuActivity;
import com.velvoza.stub.server.FrontDeskServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Bills tab: list by status, bill amounts, search, cancelling a bill and the bill action menu. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * Started in setUp and stopped in tearDown; one test also stops it midway to make the list's
     * load fail.
     */
    private FrontDeskServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because every helper and screen reaches bills through this
        // server.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the table with the app's own service; returns the new bill's id. */
    private static String open(String tabNo) {
        // Two diners on the given table; the table number is what the list rows and searches later
        // show.
        DinerBill bill = new DinerBill();
        bill.setTabNo(tabNo);
        bill.setPeopleNum(2);
        // The result object is cast to String, so openTable is expected to carry the new bill id
        // there.
        return (String) TableService.openTable(bill, SoftTypeEnum.ORDER.getCode()).getObject();
    }

    /** The id of the bill of the table, from the app's own bill search. */
    private static String billOf(String tabNo) {
        // Takes the first hit of a keyword search, so it needs exactly one matching bill, such as
        // the seeded A02; with no hit, get(0) throws and the test fails.
        return BillService.searchbill(Collections.singletonMap("keyword", tabNo)).getDataList().get(0).getBillId();
    }

    /** Table and status of each bill row of the list, e.g. "A02 已下单". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // The null-adapter guard yields an empty list before the screen has loaded, so waitFor
        // conditions can poll safely. Footer rows such as "更多" are counted by the adapter but
        // subtracted here.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Bill bill = (Bill) list.getAdapter().getItem(i);
            // The status is whatever the adapter's Bill holds: the Bills tab gives words like
            // "已下单", while search results give codes like "1".
            rows.add(bill.getTabNo() + " " + bill.getBillStatus());
        }
        return rows;
    }

    /** Long-presses the row at the position and returns the context menu that comes up. */
    private static AlertDialog menu(ListView list, int position) {
        // Settling first lets the list lay out its children, which getChildAt below needs.
        AppHost.settle();
        // getChildAt indexes visible children only, hence the shift by the first visible position;
        // the assert checks that a long-click listener took the press.
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog menu) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            // String.valueOf gives each entry's label as it is shown in the menu.
            items.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        }
        return items;
    }

    /** Runs the click; returns the screen that it opened with the extras it got, e.g. "BillDetailShowActivity id=BL000001". */
    private static String opens(Activity from, Runnable click) {
        // Drains intents queued by earlier clicks, so the read after the click sees only what this
        // click started; the empty body is enough.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens asked for before
        }
        click.run();
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // No screen was started, as happens with entries that only show a dialog or are
            // refused for the bill's status.
            return null;
        }
        // The regex strips everything up to the last dot, e.g. ".activity.bill.BillDetailActivity"
        // becomes "BillDetailActivity".
        StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Sorting the keys keeps the string stable, e.g. "id=… oriCost=0.00 totalDishesCount=0".
        for (String key : new TreeSet<String>(intent.getExtras().keySet())) {
            s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return s.toString();
    }

    /** Chooses the entry of the context menu the row brings up; returns the screen that it opened. */
    private static String choose(Activity screen, ListView list, int position, int item) {
        AlertDialog menu = menu(list, position);
        // The menu is fetched before the click, so the lambda clicks the dialog that this
        // long-press raised.
        return opens(screen, () -> shadowOf(menu).clickOnItem(item));
    }

    /**
     * Sends a down, a halfway move and an up within 20 ms from (150, 300). For example, dx 0 and
     * dy -300 moves to (150, 150) and lifts at (150, 0), a fast upward swipe.
     */
    private static void fling(Activity screen, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 300 + dy / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150 + dx, 300 + dy, 0));
    }

    @Test
    public void billListShowsEachStatusAndPages() {
        Activity main = AppHost.login("admin", "admin123");
        Activity bills = billsTabWithTwelveBills(main);
        final ListView list = (ListView) bills.findViewById(R.id.list);
        TextView more = (TextView) bills.findViewById(R.id.bill_footer_text);
        // With 12 bills and 10 on the first page, the footer still offers more.
        assertEquals("更多", more.getText().toString());
        ((View) more.getParent()).performClick();
        AppHost.waitFor(() -> rows(list).size() == 12);
        // Newest first: A03, opened last, heads the list, the ten cancelled A01 bills follow, and
        // the seeded A02 comes last at index 11.
        assertEquals(Arrays.asList("A03 未下单", "A01 撤单", "A02 已下单"), Arrays.asList(rows(list).get(0), rows(list).get(1), rows(list).get(11)));
        ((View) more.getParent()).performClick();
        // A second load with nothing left turns the footer into the no-more-data message.
        assertEquals("没有数据可以加载啦！", more.getText().toString());

        // Each status bar filters the list: unordered shows only A03, ordered only A02, and
        // completed the ten cancelled A01 bills.
        bills.findViewById(R.id.tv_bar_bill_unorder).performClick();
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A03 未下单")));
        bills.findViewById(R.id.tv_bar_bill_ordered).performClick();
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A02 已下单")));
        bills.findViewById(R.id.tv_bar_bill_completed).performClick();
        AppHost.waitFor(() -> rows(list).equals(Collections.nCopies(10, "A01 撤单")));
    }

    /** Ten cancelled bills on A01 and an unordered one on A03 beside the seeded A02; the Bills tab shows its first page. */
    private Activity billsTabWithTwelveBills(Activity main) {
        // Each pass opens A01 and cancels the new bill at once with reason CB01, leaving ten
        // cancelled bills on A01.
        for (int i = 0; i < 10; i++) {
            BillService.chedan(open("A01"), "CB01");
        }
        open("A03");
        Activity bills = AppHost.tab(main, R.id.radio_button1);
        final ListView list = (ListView) bills.findViewById(R.id.list);
        // Ten rows is one full first page of the 12 bills.
        AppHost.waitFor(() -> rows(list).size() == 10);
        return bills;
    }

    @Test
    public void swipeUpAfterTheListFailedToLoadSaysThereIsNoMore() {
        Activity bills = billsTabWithTwelveBills(AppHost.login("admin", "admin123"));
        final ListView list = (ListView) bills.findViewById(R.id.list);
        // With the server down, the next load fails.
        server.stop();
        bills.findViewById(R.id.tv_bar_bill_unorder).performClick();
        // The failed load leaves the list empty instead of keeping the old rows.
        AppHost.waitFor(() -> rows(list).isEmpty());
        // An upward swipe asks for more, and after the failure the footer reports that there is
        // none.
        fling(bills, 0, -300);
        assertEquals("没有数据可以加载啦！", ((TextView) bills.findViewById(R.id.bill_footer_text)).getText().toString());
    }

    @Test
    public void swipesMoveAlongTheTabsAndLoadMoreAndAShakeReloads() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the screens are built, so getDefaultSensor below finds an
        // accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity main = AppHost.login("admin", "admin123");
        Activity bills = billsTabWithTwelveBills(main);
        final ListView list = (ListView) bills.findViewById(R.id.list);
        // An upward swipe loads the next page the same way the footer does.
        fling(bills, 0, -300);
        AppHost.waitFor(() -> rows(list).size() == 12);
        // Rightward swipes step through the status tabs (all, unordered, ordered), and a leftward
        // swipe steps back.
        fling(bills, 300, 0);
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A03 未下单")));
        fling(bills, 300, 0);
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A02 已下单")));
        fling(bills, -300, 0);
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A03 未下单")));

        // The host leaves the tab and comes back; then a new bill is opened elsewhere and the waiter shakes.
        new Instrumentation().callActivityOnPause(bills);
        new Instrumentation().callActivityOnResume(bills);
        // Opened through the service, not the screen, so only a reload can bring A04 into the
        // list.
        open("A04");
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30, 0, 0}).build());
        // The reload keeps the unordered filter and puts the newer A04 before A03.
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A04 未下单", "A03 未下单")));
        // The shake also shows this toast.
        assertEquals("摇晃更新订单数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billListMenuOffersWhatTheStatusAllows() {
        Activity main = AppHost.login("admin", "admin123");
        String cancelled = open("A01");
        BillService.chedan(cancelled, "CB01");
        String unordered = open("A03");
        String ordered = billOf("A02");
        Activity bills = AppHost.tab(main, R.id.radio_button1);
        final ListView list = (ListView) bills.findViewById(R.id.list);
        AppHost.waitFor(() -> rows(list).equals(Arrays.asList("A03 未下单", "A01 撤单", "A02 已下单")));

        // An unordered bill offers five entries; indices 0 to 4 below pick each of them in turn.
        assertEquals(Arrays.asList("已选菜肴", "点餐", "烹饪备注", "查看账单", "结账"), items(menu(list, 0)));
        assertEquals("BillDetailActivity id=" + unordered, choose(bills, list, 0, 0));
        // Quick order carries the bill's running totals, which are zero for a bill with no dishes.
        assertEquals("BillQuickOrderActivity id=" + unordered + " oriCost=0.00 totalDishesCount=0", choose(bills, list, 0, 1));
        assertEquals("BillDetailRemarkActivity id=" + unordered + " type=bill", choose(bills, list, 0, 2));
        assertEquals("BillDetailShowActivity id=" + unordered, choose(bills, list, 0, 3));
        assertEquals("TableSettleActivity id=" + unordered, choose(bills, list, 0, 4));

        // A cancelled bill offers only two entries; index 1 views the bill.
        assertEquals(Arrays.asList("已选菜肴", "查看账单"), items(menu(list, 1)));
        assertEquals("BillDetailShowActivity id=" + cancelled, choose(bills, list, 1, 1));
        // An ordered bill offers three entries; index 2 goes to settlement.
        assertEquals(Arrays.asList("已选菜肴", "查看账单", "结账"), items(menu(list, 2)));
        assertEquals("BillDetailActivity id=" + ordered, choose(bills, list, 2, 0));
        assertEquals("TableSettleActivity id=" + ordered, choose(bills, list, 2, 2));
    }

    @Test
    public void billAmountsAreThoseTheServerComputed() {
        Activity main = AppHost.login("admin", "admin123");
        String bill = billOf("A02");
        // The discount and payment are recorded on the server before the screen opens, so the
        // amounts below come from it.
        BillService.saveCashDiscount("CD01", bill);
        BillService.savePaymentByType(bill, "P03", null, null, null, "10", "2", null);
        Activity bills = AppHost.tab(main, R.id.radio_button1);
        final ListView list = (ListView) bills.findViewById(R.id.list);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity show = AppHost.next(bills);
        // Waits on the paid amount, the last of the figures to arrive.
        AppHost.waitFor(() -> AppHost.visibleTexts(show).contains("实付金额:10.00"));
        List<String> texts = AppHost.visibleTexts(show);
        // The figures trace through: dishes 26.00, times 0.9 gives 23.40 after discount, and 26.00
        // - 23.40 = 2.60 off.
        for (String amount : new String[] {"菜品消费: 26.00", "消费合计: 26.00", "折扣方案: 九折", "折后金额: 23.40",
                "折扣优惠:2.60", "应付金额:23.40", "已下单", "麻婆豆腐", "米饭"}) {
            assertTrue(amount + " in " + texts, texts.contains(amount));
        }
    }

    /** Starts the bill search from the Bills tab. */
    private static Activity search(Activity main) {
        Activity bills = AppHost.tab(main, R.id.radio_button1);
        bills.findViewById(R.id.bill_list_chaxun_text).performClick();
        return AppHost.next(bills);
    }

    @Test
    public void searchListsMatchingBillsAndOffersWhatTheStatusAllows() {
        Activity main = AppHost.login("admin", "admin123");
        String unordered = open("A03");
        String ordered = billOf("A02");
        Activity search = search(main);
        final ListView list = (ListView) search.findViewById(R.id.bill_search_result_list);
        EditText keyword = (EditText) search.findViewById(R.id.bill_search_code);
        keyword.setText("nothing");
        search.findViewById(R.id.bill_search_commit).performClick();
        // A keyword with no match gives a toast.
        assertEquals("没有符合条件的账单！", ShadowToast.getTextOfLatestToast());
        // Lower-case "a0" matches A03 and A02, so matching ignores case; the IME search action
        // runs the search just like the commit button.
        keyword.setText("a0");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("A03 1", "A02 2"), rows(list));

        AppHost.settle();
        // A plain tap on row 1, the ordered A02 bill, opens its dishes.
        assertEquals("BillDetailActivity id=" + ordered, opens(search, () -> list.performItemClick(list.getChildAt(1), 1, 1)));
        // Search rows carry their own menu of six entries for an unordered bill; index 4,
        // cancelling, shows a dialog and is covered in its own test.
        assertEquals(Arrays.asList("下单", "烹饪备注", "快速点餐", "催菜", "撤单", "查看账单"), items(menu(list, 0)));
        assertEquals("BillDetailOrderActivity id=" + unordered, choose(search, list, 0, 0));
        assertEquals("BillDetailRemarkActivity id=" + unordered + " type=bill", choose(search, list, 0, 1));
        assertEquals("BillQuickOrderActivity id=" + unordered, choose(search, list, 0, 2));
        assertEquals("BillUrgeDishActivity id=" + unordered + " type=bill", choose(search, list, 0, 3));
        assertEquals("BillDetailShowActivity id=" + unordered, choose(search, list, 0, 5));
        // An ordered bill found by search offers three entries.
        assertEquals(Arrays.asList("烹饪备注", "快速点餐", "查看账单"), items(menu(list, 1)));
    }

    @Test
    public void searchLoadsTheNextPageAndANewSearchStartsAtItsFirst() throws Exception {
        Activity bills = billsTabWithTwelveBills(AppHost.login("admin", "admin123"));
        bills.findViewById(R.id.bill_list_chaxun_text).performClick();
        Activity search = AppHost.next(bills);
        ListView list = (ListView) search.findViewById(R.id.bill_search_result_list);
        EditText keyword = (EditText) search.findViewById(R.id.bill_search_code);
        keyword.setText("a0");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        ((View) search.findViewById(R.id.bill_footer_text).getParent()).performClick();
        // The next page is fetched off the UI thread, which leaves the shown rows alone until it hands them over.
        Thread.sleep(500);
        // The main looper has not run yet, so the list still holds the first 10 rows.
        assertEquals(10, rows(list).size());
        // Idling the main looper delivers the fetched page: 10 + 2 = 12.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(12, rows(list).size());
        keyword.setText("A03");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new keyword replaces the rows with the first page of its own results.
        assertEquals(Arrays.asList("A03 1"), rows(list));
    }

    @Test
    public void cancellingABillFromTheSearchCancelsItOnTheServer() {
        Activity main = AppHost.login("admin", "admin123");
        String bill = open("A03");
        Activity search = search(main);
        ListView list = (ListView) search.findViewById(R.id.bill_search_result_list);
        ((EditText) search.findViewById(R.id.bill_search_code)).setText("A03");
        search.findViewById(R.id.bill_search_commit).performClick();
        // Entry 4 of an unordered bill's menu is cancelling, which asks for a reason.
        shadowOf(menu(list, 0)).clickOnItem(4);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择撤单原因", shadowOf(reasons).getTitle().toString());
        assertEquals(Arrays.asList("客人离开", "开错台"), Arrays.asList(shadowOf(reasons).getItems()));
        // Picks the second reason before confirming.
        shadowOf(reasons).clickOnItem(1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("撤单成功"));
        // Once cancelled, the server reports the bill's status as "8".
        assertEquals("8", BillService.getBillStatus(bill));
    }

    @Test
    public void actionMenuEntriesDoWhatTheyName() {
        AppHost.login("admin", "admin123");
        String bill = open("A03");
        // The menu screen is built directly for one bill from the billId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillActionMenuActivity.class).putExtra("billId", bill);
        Activity menu = Robolectric.buildActivity(BillActionMenuActivity.class, intent).setup().get();
        // Entries get their listeners only after the bill has loaded, so the test waits for one of
        // them.
        AppHost.waitFor(() -> menu.findViewById(R.id.bill_actionmenu_chedan).hasOnClickListeners());
        // The cancel entry is null here because it shows the reasons dialog instead of starting a
        // screen.
        String[] expected = {"BillDetailOrderActivity id=" + bill, "BillDetailRemarkActivity id=" + bill + " type=bill",
            "BillQuickOrderActivity id=" + bill, "BillUrgeDishActivity id=" + bill + " type=bill", null, "BillDetailShowActivity id=" + bill};
        int[] entries = {R.id.bill_actionmenu_xiadan, R.id.bill_actionmenu_peirenbz, R.id.bill_actionmenu_kuaisudc,
            R.id.bill_actionmenu_cuicai, R.id.bill_actionmenu_chedan, R.id.bill_actionmenu_chakanzd};
        for (int i = 0; i < entries.length; i++) {
            View entry = menu.findViewById(entries[i]);
            assertEquals(expected[i], opens(menu, () -> entry.performClick()));
        }
        // The reasons dialog raised by the cancel entry in the loop.
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择撤单原因", shadowOf(reasons).getTitle().toString());
        // A reason picked in a dialog that was cancelled is not the one the next dialog shows checked.
        shadowOf(reasons).clickOnItem(1);
        // Dismissing with the negative button must drop the pick, which the null reason id below
        // confirms.
        reasons.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        menu.findViewById(R.id.bill_actionmenu_chedan).performClick();
        reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(((BillActionMenuActivity) menu).getReasonsId());
        // Confirming with no reason chosen still cancels the bill.
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(ShadowToast.showedToast("撤单成功"));
        assertEquals("8", BillService.getBillStatus(bill));

        // An ordered bill can be neither ordered nor cancelled.
        intent.putExtra("billId", billOf("A02"));
        Activity ordered = Robolectric.buildActivity(BillActionMenuActivity.class, intent).setup().get();
        AppHost.waitFor(() -> ordered.findViewById(R.id.bill_actionmenu_chakanzd).hasOnClickListeners());
        // For an ordered bill the order entry starts nothing.
        assertNull(opens(ordered, () -> ordered.findViewById(R.id.bill_actionmenu_xiadan).performClick()));
        ordered.findViewById(R.id.bill_actionmenu_chedan).performClick();
        // The cancel entry raises no new dialog, so the latest one is still the earlier reasons
        // dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == reasons);
    }
}
