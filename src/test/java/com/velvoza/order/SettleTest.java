/*
 * Drives the settle screen, TableSettleActivity, under Robolectric against a FrontDeskServer that
 * is started before each test and stopped after it. The screen is reached through the table grid's
 * context menu, or through the bill list and the bill detail. Tests press its buttons, fill in and
 * confirm the dialogs those open, then check toasts, amount texts and what BillService reports for
 * the bill whose id the screen's intent carries under "id". The admin's main activity is logged in
 * at most once per test and kept in main. Each settleFromTable call builds a fresh table tab and
 * stores it in tableScreen and table, which a later step resumes to see the table's new status.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.order.activity.bill.BillActivity;
import com.velvoza.order.activity.table.TableActivity;
import com.velvoza.order.activity.table.TableSettleActivity;
import com.velvoza.stub.server.FrontDeskServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settlement: amounts, note, payments, terminal payment, discounts, pre-settle and check out. */
@RunWith(RobolectricTestRunner.class)
public class SettleTest {

    /**
     * Replaced in discountConfirmedWithoutSchemesClosesTheDialog, so stopServer stops whichever
     * server is current.
     */
    private FrontDeskServer server;
    /**
     * Cached by admin(), so repeated settle screens in one test share a single login.
     */
    private Activity main;
    /**
     * Set by settleFromTable, and held so a test can pause and resume the table screen to reload
     * it.
     */
    private ActivityController<TableActivity> tableScreen;
    private Activity table;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settleScreenShowsAmountsPaymentsAndTheButtonsWork() {
        // 大厅2 is the table whose bill holds 26.00 of dishes and is already sent.
        TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        List<String> texts = AppHost.visibleTexts(settle);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("菜品消费: 26.00", "应付金额:26.00",
                "待收金额:26.00", "已下单", "麻婆豆腐", "银行卡", "坤腾支付")));
        // Each fixed button opens its dialog; both check-out buttons offer the whole amount in cash.
        int[] buttons = {R.id.SettleXj, R.id.SettleYhj, R.id.SettleYj, R.id.SettleJzbdy, R.id.SettleJzdy, R.id.SettleZkfa};
        // Five titles for six buttons: the sixth, SettleZkfa, is checked by its scheme list
        // instead of a title.
        String[] titles = {"现金支付", "优惠券支付", "预  结", "现金支付", "现金支付"};
        for (int i = 0; i < buttons.length; i++) {
            AlertDialog dialog = click(settle, buttons[i]);
            if (i < titles.length) {
                assertEquals(titles[i], text(dialog, R.id.TitleWay));
            } else {
                assertEquals(2, ((ListView) dialog.findViewById(R.id.SettleZkfaLv)).getAdapter().getCount());
            }
            // Index 3 is SettleJzbdy; with nothing paid, its cash dialog is prefilled with the
            // full 26.00.
            if (i == 3) {
                assertEquals("26.00", text(dialog, R.id.SettleXjEdi));
            }
            // Each dialog is dismissed so the next click() sees a new latest dialog.
            dialog.dismiss();
        }
    }

    @Test
    public void settleScreenOpensFromTheBillListAndTheBillDetail() {
        // The bill tab is built from the main screen's tab intent rather than by switching tabs.
        Activity bills = Robolectric.buildActivity(BillActivity.class, tabIntent(admin(), "tab_bill")).setup().get();
        final ListView list = (ListView) bills.findViewById(R.id.list);
        // The list fills after loading, so this waits for a row whose status reads 已下单.
        AppHost.waitFor(() -> row(list, "已下单") != null);
        list.showContextMenuForChild(row(list, "已下单"));
        chooseItem(ShadowAlertDialog.getLatestAlertDialog(), "结账");
        final Activity fromList = AppHost.next(bills);
        // The settle screen is accepted once its payable amount has loaded.
        AppHost.waitFor(() -> text(fromList, R.id.settle_yingfujine).equals("应付金额:26.00"));
        list.showContextMenuForChild(row(list, "已下单"));
        chooseItem(ShadowAlertDialog.getLatestAlertDialog(), "已选菜肴");
        Activity detail = AppHost.next(bills);
        detail.findViewById(R.id.billDetail_jiezhangLL).performClick();
        final Activity fromDetail = AppHost.next(detail);
        AppHost.waitFor(() -> text(fromDetail, R.id.settle_yingfujine).equals("应付金额:26.00"));
    }

    @Test
    public void billNoteIsSavedAndShownAgain() {
        // Opening A01 gives it a fresh bill not yet sent, unlike 大厅2's.
        openTable("A01");   // a bill not yet sent to the kitchen, whose note can be edited
        TableSettleActivity settle = settleFromTable(admin(), "大厅1");
        ((EditText) settle.findViewById(R.id.settle_Beizhu)).setText("靠窗");
        settle.findViewById(R.id.settle_beizhuBtn).performClick();
        assertEquals("备注已保存", ShadowToast.getTextOfLatestToast());
        // A second settle screen reloads the bill, so the note must come back from the server.
        TableSettleActivity again = settleFromTable(admin(), "大厅1");
        assertEquals("靠窗", text(again, R.id.settle_Beizhu));
    }

    @Test
    public void paymentsByCashCouponAndOtherTypeAreRecorded() {
        final TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        // Worked example: 26 − 10 cash leaves 16.00, − 6 coupon leaves 10.00, − 5.5 bank card
        // leaves 4.50.
        pay(click(settle, R.id.SettleXj), "10");
        AppHost.waitFor(() -> text(settle, R.id.settle_daishoujine).equals("待收金额:16.00"));
        pay(click(settle, R.id.SettleYhj), "6");
        AppHost.waitFor(() -> text(settle, R.id.settle_daishoujine).equals("待收金额:10.00"));
        // The bank card button is generated from the payment types, so it is found by its label.
        findButton(settle, "银行卡").performClick();
        pay(ShadowAlertDialog.getLatestAlertDialog(), "5.5");
        AppHost.waitFor(() -> text(settle, R.id.settle_daishoujine).equals("待收金额:4.50"));
        assertEquals("现金:10.00 优惠券:6.00 银行卡:5.50", text(settle, R.id.settle_xianjin));
    }

    @Test
    public void terminalPaymentSendsEncryptedDataAndAnUnpaidAnswerRecordsNothing() {
        TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        findButton(settle, "坤腾支付").performClick();
        // The payment is handed to another app by an activity started for a result, whose intent
        // is checked here.
        Intent sent = shadowOf(settle).getNextStartedActivityForResult().intent;
        assertEquals("kt.org.entry", sent.getAction());
        // The money extra decodes to exactly 128 bytes, and the data extra to a whole multiple of
        // 128.
        assertEquals(128, Base64.decode(sent.getStringExtra("money"), 0).length);
        assertEquals(0, Base64.decode(sent.getStringExtra("data"), 0).length % 128);
        // The terminal app answers as a payment stand-in: not paid.
        shadowOf(settle).receiveResult(sent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        // With RESULT_CANCELED, neither the amount still due nor the bill's stored payments
        // change.
        assertEquals("待收金额:26.00", text(settle, R.id.settle_daishoujine));
        assertEquals("", BillService.showDetail(Collections.singletonMap("id", billId(settle)), true).getPayments());
    }

    @Test
    public void discountSchemeChangesTheAmountsAndRemovedRestoresThem() {
        final TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        AlertDialog schemes = click(settle, R.id.SettleZkfa);
        // Confirming without picking a row applies the default scheme 九折.
        schemes.findViewById(R.id.SettleZkfaOK).performClick();
        assertEquals("九折", ShadowToast.getTextOfLatestToast());
        // Worked example: 26.00 × 0.9 = 23.40 payable, and the difference 2.60 is shown as the
        // discount.
        AppHost.waitFor(() -> text(settle, R.id.settle_yingfujine).equals("应付金额:23.40"));
        assertEquals("折扣方案: 九折", text(settle, R.id.settle_zhekoufangan));
        assertEquals("折扣优惠:2.60", text(settle, R.id.settle_zhekouyouhui));
        // The scheme dialog's cancel removes the scheme and brings the payable amount back to
        // 26.00.
        click(settle, R.id.SettleZkfa).findViewById(R.id.SettleZkfaCancel).performClick();
        AppHost.waitFor(() -> text(settle, R.id.settle_yingfujine).equals("应付金额:26.00"));
        assertEquals("折扣方案: ", text(settle, R.id.settle_zhekoufangan));
    }

    @Test
    public void preSettleSucceeds() {
        TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        // The pre-settle dialog shows its question in SettleJine, and its OK button is SettleXjOK.
        assertEquals("您确定要预结该账单吗？", text(click(settle, R.id.SettleYj), R.id.SettleJine));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.SettleXjOK).performClick();
        assertEquals("预结成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkOutOfAPaidBillSettlesBillAndTable() {
        final TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        // Paying the full 26 leaves 0.00 due, so checking out needs no extra dialog.
        pay(click(settle, R.id.SettleXj), "26");
        AppHost.waitFor(() -> text(settle, R.id.settle_daishoujine).equals("待收金额:0.00"));
        settle.findViewById(R.id.SettleJzbdy).performClick();
        assertEquals("结账成功", ShadowToast.getTextOfLatestToast());
        assertTrue(settle.isFinishing());
        // Status "3" is what BillService reports for a bill that is checked out.
        assertEquals("3", BillService.getBillStatus(billId(settle)));
        // Pausing and resuming reloads the table grid, which should then show 大厅2 as 已结账.
        tableScreen.pause().resume();   // back on the table screen
        final GridView grid = (GridView) table.findViewById(R.id.gridview);
        AppHost.waitFor(() -> cell(grid, "大厅2") != null && "已结账".equals(text(cell(grid, "大厅2"), R.id.table_status)));
    }

    @Test
    public void checkOutBranches() {
        // Nothing paid: the whole amount is paid in cash, then the bill is settled (with printing).
        TableSettleActivity settle = settleFromTable(admin(), "大厅2");
        // SettleJzdy with nothing paid opens a cash dialog prefilled with the whole 26.00.
        AlertDialog cash = click(settle, R.id.SettleJzdy);
        assertEquals("26.00", text(cash, R.id.SettleXjEdi));
        cash.findViewById(R.id.SettleXjOK).performClick();
        assertEquals("结账成功!", ShadowToast.getTextOfLatestToast());
        Bill paid = BillService.showDetail(Collections.singletonMap("id", billId(settle)), true);
        assertEquals("现金:26.00", paid.getPayments());
        assertEquals("3", paid.getBillStatus());
        // A bill that was settled meanwhile.
        openTable("A03");
        settle = settleFromTable(admin(), "大厅3");
        // The bill is paid through the service behind the screen's back, so the screen's check-out
        // meets an already settled bill.
        BillService.pay(billId(settle), "false", "true");
        settle.findViewById(R.id.SettleJzbdy).performClick();
        assertEquals("账单已经结账了！", ShadowToast.getTextOfLatestToast());
        // Below the minimum charge of V01: confirm, then settle.
        openTable("V01");
        settle = settleFromTable(admin(), "包间1");
        // 包间1's new bill is empty, so it falls below V01's minimum charge and a confirmation
        // follows the cash dialog.
        click(settle, R.id.SettleJzdy).findViewById(R.id.SettleXjOK).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前账单消费金额不满足最低消费金额，确认结账吗？", text(confirm, R.id.SettleJine));
        confirm.findViewById(R.id.SettleXjOK).performClick();
        assertEquals("结账成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("3", BillService.getBillStatus(billId(settle)));
    }

    @Test
    public void underpaidCheckOutAsksToForceOnlyWhoMayForce() {
        // The waiter pays 20 of 26, leaving 6.00, and lacks the right to force a check-out, so no
        // dialog opens.
        final TableSettleActivity waiter = settleFromTable(AppHost.login("waiter", "123456"), "大厅2");
        pay(click(waiter, R.id.SettleXj), "20");
        AppHost.waitFor(() -> text(waiter, R.id.settle_daishoujine).equals("待收金额:6.00"));
        waiter.findViewById(R.id.SettleJzbdy).performClick();
        assertEquals("您没有强制结账权限，请联系管理员申请！", ShadowToast.getTextOfLatestToast());
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isAutoLogin", false); // the waiter's switch was off
        TableSettleActivity admin = settleFromTable(admin(), "大厅2");
        // The admin may force, so the same shortfall opens a dialog offering a forced check-out.
        AlertDialog force = click(admin, R.id.SettleJzbdy);
        assertEquals("支付金额不足,请补齐差额后结账,您也可以强制结账", text(force, R.id.SettleJine));
        force.findViewById(R.id.SettleXjOK).performClick();
        assertEquals("部分结账成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", BillService.getBillStatus(billId(admin)));
    }

    @Test
    public void checkOutOfABillCancelledMeanwhileShowsTheRefusal() {
        openTable("A03");
        TableSettleActivity settle = settleFromTable(admin(), "大厅3");
        // The dialog is opened while nothing is paid, then kept open while the bill changes on the
        // server.
        AlertDialog cash = click(settle, R.id.SettleJzdy);   // nothing paid: the whole amount in cash
        BillService.saveMoneyPayment(billId(settle), "1");
        BillService.chedan(billId(settle), "CB01");   // the front desk cancels the bill
        // Both the check-out button and the dialog opened earlier meet the cancelled bill and show
        // the same refusal.
        settle.findViewById(R.id.SettleJzbdy).performClick();   // now paid in full
        assertEquals("账单撤单，不能再修改", ShadowToast.getTextOfLatestToast());
        cash.findViewById(R.id.SettleXjOK).performClick();
        assertEquals("账单撤单，不能再修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkOutWhileTheServerIsUnreachableSaysItFailed() {
        final TableSettleActivity underpaid = settleFromTable(admin(), "大厅2");
        pay(click(underpaid, R.id.SettleXj), "20");
        AppHost.waitFor(() -> text(underpaid, R.id.settle_daishoujine).equals("待收金额:6.00"));
        // All four confirmation dialogs are opened while the server still answers; only their OK
        // clicks happen after it stops.
        AlertDialog force = click(underpaid, R.id.SettleJzbdy), forcePrinted = click(underpaid, R.id.SettleJzdy);
        openTable("V01");
        TableSettleActivity unpaid = settleFromTable(admin(), "包间1");
        AlertDialog cash = click(unpaid, R.id.SettleJzbdy);
        click(unpaid, R.id.SettleJzdy).findViewById(R.id.SettleXjOK).performClick();
        AlertDialog belowMinimum = ShadowAlertDialog.getLatestAlertDialog();
        server.stop();
        for (AlertDialog dialog : new AlertDialog[] {force, forcePrinted, cash, belowMinimum}) {
            // Clearing the toasts makes sure each assertion sees the toast from this click only.
            ShadowToast.reset();
            dialog.findViewById(R.id.SettleXjOK).performClick();
            assertEquals("结账失败!", ShadowToast.getTextOfLatestToast());
        }
        // Both settle screens close after a failed check-out.
        assertTrue(underpaid.isFinishing() && unpaid.isFinishing());
    }

    @Test
    public void discountConfirmedWithoutSchemesClosesTheDialog() throws Exception {
        server.stop();
        // With no cash discount schemes, confirming the scheme dialog just closes it.
        server = AppHost.startServerWithout("cashDiscounts");
        AlertDialog schemes = click(settleFromTable(admin(), "大厅2"), R.id.SettleZkfa);
        schemes.findViewById(R.id.SettleZkfaOK).performClick();
        assertFalse(schemes.isShowing());
    }

    @Test
    public void refusedDiscountsAndPreSettle() {
        // V02 forbids discounts, so the scheme button shows a toast and no dialog opens.
        openTable("V02");   // a table that allows no discount
        TableSettleActivity settle = settleFromTable(admin(), "包间2");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        settle.findViewById(R.id.SettleZkfa).performClick();
        assertEquals("该餐台不支持折扣!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
        // An empty bill cannot be pre-settled: the server's message, and the screen closes.
        click(settle, R.id.SettleYj).findViewById(R.id.SettleXjOK).performClick();
        assertEquals("账单没有菜品，不能预结", ShadowToast.getTextOfLatestToast());
        assertTrue(settle.isFinishing());
        // A members-only scheme picked from the list is refused by the server.
        settle = settleFromTable(admin(), "大厅2");
        AlertDialog schemes = click(settle, R.id.SettleZkfa);
        // The scheme list's rows must be laid out before one can be clicked.
        AppHost.settle();   // the list lays out its rows
        // Row 1 is the members-only scheme, which the server refuses for this bill.
        shadowOf((ListView) schemes.findViewById(R.id.SettleZkfaLv)).performItemClick(1);
        schemes.findViewById(R.id.SettleZkfaOK).performClick();
        assertEquals("会员八八折仅限会员使用", ShadowToast.getTextOfLatestToast());
        assertTrue(settle.isFinishing());
    }

    private Activity admin() {
        // Logs in as admin only on first use, and returns the cached main screen after that.
        return main != null ? main : (main = AppHost.login("admin", "admin123"));
    }

    /** Opens the table through the app's service, as the open-table screen does. */
    private void openTable(String tabNo) {
        // Ensures a login has happened before the service call.
        admin();
        DinerBill bill = new DinerBill();
        bill.setPeopleNum(2);
        bill.setTabNo(tabNo);
        // The open must succeed, or the settle screen would not find a fresh bill on the table.
        assertEquals("开台成功", TableService.openTable(bill, SoftTypeEnum.ORDER.getCode()).getMessage());
    }

    private static String billId(Activity settle) {
        return settle.getIntent().getStringExtra("id");
    }

    /** Clicks a view of the screen and returns the dialog it opened. */
    private static AlertDialog click(Activity screen, int id) {
        // The latest dialog from before the click is kept so a newly opened one can be told apart.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when the click opened no new dialog, or the new one is not showing.
        assertTrue("no dialog", dialog != before && dialog.isShowing());
        return dialog;
    }

    /** Types the amount into a payment dialog and confirms it. */
    private static void pay(AlertDialog dialog, String amount) {
        ((EditText) dialog.findViewById(R.id.SettleXjEdi)).setText(amount);
        dialog.findViewById(R.id.SettleXjOK).performClick();
        // A payment dialog closes on an accepted amount, so a still showing dialog means it was
        // refused.
        assertFalse(dialog.isShowing());
    }

    private static String text(Object in, int id) {
        // Looks the view up in an activity, a dialog or a view; any other object is cast to View.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof AlertDialog ? ((AlertDialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static View findButton(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT also picks up views whose text merely contains the label, so only
        // the first Button is returned.
        screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button) {
                return v;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Long-presses the table's cell on the table tab and picks 结账 in its menu. */
    private TableSettleActivity settleFromTable(Activity main, String tabName) {
        // A new table screen is built on each call, so the grid reflects the current table states.
        tableScreen = Robolectric.buildActivity(TableActivity.class, tabIntent(main, "tab_table")).setup();
        table = tableScreen.get();
        final GridView grid = (GridView) table.findViewById(R.id.gridview);
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        // Rows off screen have no child view, so the grid is scrolled one position at a time until
        // the cell appears or every position has been tried.
        for (int i = 0; i < grid.getCount() && cell(grid, tabName) == null; i++) {
            grid.setSelection(i);   // scrolls down to the table
            AppHost.settle();
        }
        grid.showContextMenuForChild(cell(grid, tabName));
        chooseItem(ShadowAlertDialog.getLatestAlertDialog(), "结账");
        // The screen started from the menu's 结账 item is the settle screen.
        final TableSettleActivity settle = (TableSettleActivity) AppHost.next(table);
        // The screen counts as ready once its payable amount text is shown.
        AppHost.waitFor(() -> AppHost.visibleTexts(settle).toString().contains("应付金额:"));
        return settle;
    }

    /** The intent of a tab of the main screen, which the host starts when the tab is shown. */
    private static Intent tabIntent(Activity main, String tag) {
        // The host's tab spec holds the intent that would start the tab, so tests can build that
        // activity directly.
        return shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    private static View row(ListView list, String status) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Rows without a status view are skipped; null is returned while no laid-out row has
            // the status, so callers can wait on it.
            if (r.findViewById(R.id.billStatus_textView) != null && status.equals(text(r, R.id.billStatus_textView))) {
                return r;
            }
        }
        return null;
    }

    private static View cell(GridView grid, String tabName) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            // Only laid-out cells are searched, so a table scrolled out of view yields null.
            if (tabName.equals(((TextView) c.findViewById(R.id.table_no)).getText().toString())) {
                return c;
            }
        }
        return null;
    }

    private static void chooseItem(AlertDialog menu, String item) {
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString, so the menu label must match exactly.
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                shadowOf(list).performItemClick(i);
                // Lets the click's effects, such as starting a screen, finish before the caller
                // continues.
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }
}
