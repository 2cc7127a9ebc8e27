/*
 * Robolectric tests of the bill detail screen and the screens it opens, run against a local
 * FrontDeskServer. Each test starts a fresh server and logs in, then builds a bill through the
 * app's own services (openBill, BillService, DishService) so the screen has known lines. It then
 * opens BillDetailActivity and drives it with clicks, typed counts and sensor events. Results are
 * checked on screen, through visible texts, rows and toasts, and on the server, by reading the
 * bill's lines back with lines(). Because screens load on worker threads, each step that changes
 * data is followed by AppHost.settle or waitFor before anything is asserted.
 */
package com.velvoza.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.DishService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.Table;
import com.velvoza.order.activity.CancelDishActivity;
import com.velvoza.order.activity.DishSetReplaceDialog;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.activity.bill.BillDetailOrderActivity;
import com.velvoza.order.activity.bill.BillDetailRemarkActivity;
import com.velvoza.order.activity.bill.BillUrgeDishActivity;
import com.velvoza.order.adapter.BillDishesAdapter;
import com.velvoza.stub.server.FrontDeskServer;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** One bill's detail: lines, quantities, set changes, remarks, order, serve, return, urge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BillDetailTest {

    /**
     * A new server is started for each test, so no test sees another test's bills.
     */
    private FrontDeskServer server;

    @Before
    public void setUp() throws Exception {
        // The server starts first because pointAt writes its port into the app's settings before
        // login reads them.
        server = AppHost.startServer();
        AppHost.login("admin", "admin123");
    }

    @After
    public void tearDown() {
        // Stopping frees the port and drops this test's bills.
        server.stop();
    }

    @Test
    public void detailShowsLinesByStatusTotalsFooterAndReloadsOnShake() {
        // D001 ×2 and D004 ×1 are placed. Then the D004 line is served, one D001 portion is
        // returned, and D006 is ordered but not placed, giving one row for each line status.
        String billId = openBill("T01", "D001", "2", "D004", "1");
        BillService.xiadan(billId, SoftTypeEnum.ORDER.getCode());
        BillService.huacai(lines(billId).get(1).getDishesId(), "0");
        BillService.cancelDish(lines(billId).get(0).getDishesId(), "R01", "1", false, "0", "");
        DishService.orderDish(billId, "D006", "1", "1");
        // The accelerometer has to exist before the screen opens, because a ShakeListener
        // registers in its constructor and does nothing when there is no such sensor.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        Activity detail = detail(billId);
        List<String> texts = AppHost.visibleTexts(detail);
        // The count 3.0 is 2 − 1 returned + 1 served + 1 pending; the returned portion is left out
        // of it.
        assertTrue(texts.toString(), texts.containsAll(List.of("账单明细 部分下单", "A01", "数量:3.0份", "总价:52.00元")));
        assertRow(detail, 0, "宫保鸡丁", "划菜", true);
        assertRow(detail, 1, "宫保鸡丁", "已退", false);
        // The returned row's name is drawn struck through.
        assertTrue((name(detail, 1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertRow(detail, 2, "拍黄瓜", "划菜", false);
        // The served line shows its served image, and its button is disabled.
        assertEquals(View.VISIBLE, row(detail, 2).findViewById(R.id.bill_detail_item_huacaiImg).getVisibility());
        assertRow(detail, 3, "米饭", "删", true);
        // A partly placed bill keeps all three footer items clickable.
        for (int footer : new int[] {R.id.billDetail_qxxgLL, R.id.billDetail_prbzLL, R.id.billDetail_xiadanLL}) {
            assertTrue(detail.findViewById(footer).isClickable());
        }

        // This dish is ordered after the screen has loaded, so 可乐 can only appear through a
        // reload.
        DishService.orderDish(billId, "D008", "1", "1");
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // For the reading {30, 0, 9.8}, |a| = √(900 + 96.04) ≈ 31.6, which is about 3.2 g at
        // 9.80665, above the 2.5 g threshold of ShakeListener. The first shake also passes the
        // 1500 ms check, since lastShakeTime starts at 0.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 9.8f}).build());
        AppHost.waitFor(() -> AppHost.visibleTexts(detail).contains("可乐"));
        assertEquals("摇晃更新账单详情", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billScreensSayWhenTheBillCannotBeLoaded() {
        String billId = openBill("T01", "D001", "1");
        Activity detail = detail(billId);
        // The server stops after the screen has loaded, so the next load fails.
        server.stop();
        // Reloading from this footer item now finds no bill and says so in a toast.
        detail.findViewById(R.id.billDetail_qxxgLL).performClick();
        AppHost.settle();
        assertEquals("无账单数据", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next assert can only pass on a toast from the order screen.
        ShadowToast.reset();
        Robolectric.buildActivity(BillDetailOrderActivity.class, new Intent().putExtra("id", billId)).setup();
        AppHost.settle();
        assertEquals("无账单数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedBillTakesNoQuickOrder() {
        String billId = openBill("T01");
        // chedan with CB01 ends the bill, so the quick-order footer item must no longer be
        // clickable.
        BillService.chedan(billId, "CB01");
        Activity detail = detail(billId);
        assertTrue(AppHost.visibleTexts(detail).contains("账单明细 已完结"));
        assertFalse(detail.findViewById(R.id.billDetail_ksdcLL).isClickable());
    }

    @Test
    public void quantityOfPendingLineFollowsPlusMinusTypedAndDelete() {
        String billId = openBill("T01", "D001", "1", "D004", "1");
        Activity detail = detail(billId);
        // Opens the row as a user taps it, before its controls are pressed.
        expand(detail, 0);

        // Each press changes the stored count by one, and the footer follows. The totals asserted
        // here give D001 at 38 and D004 at 12: 2 × 38 + 12 = 88 with 3.0 portions.
        row(detail, 0).findViewById(R.id.bill_detail_addImg).performClick();
        assertEquals(2f, lines(billId).get(0).getUnitNum(), 0f);
        assertTrue(AppHost.visibleTexts(detail).containsAll(List.of("2.0", "数量:3.0份", "总价:88.00元")));
        row(detail, 0).findViewById(R.id.bill_detail_reduceImg).performClick();
        assertEquals(1f, lines(billId).get(0).getUnitNum(), 0f);

        EditText count = (EditText) row(detail, 0).findViewById(R.id.custom_edittext_billdetail);
        // Non-numeric input is refused with a toast, and the field falls back to the stored count,
        // 1.0.
        count.setText("abc");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("数值错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0", count.getText().toString());
        count.setText("3");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 3 × 38 + 12 = 126. The total follows only after a reload, hence waitFor.
        assertEquals(3f, lines(billId).get(0).getUnitNum(), 0f);
        AppHost.waitFor(() -> AppHost.visibleTexts(detail).contains("总价:126.00元"));

        // Row 1 is the pending D004 line, and its action button deletes it, leaving 3 × 38 = 114.
        row(detail, 1).findViewById(R.id.dishOpt_button).performClick();
        assertEquals(1, lines(billId).size());
        AppHost.waitFor(() -> AppHost.visibleTexts(detail).containsAll(List.of("数量:3.0份", "总价:114.00元")));
        assertFalse(AppHost.visibleTexts(detail).contains("拍黄瓜"));
    }

    @Test
    public void longPressOnPlusRaisesThePendingLineUntilTheFingerLifts() {
        String billId = openBill("T01", "D001", "1");
        Activity detail = detail(billId);
        expand(detail, 0);
        // Held down, plus steps the count on a BillDishesAdapter thread, and ACTION_UP stops it.
        // Any count above 1 shows that at least one step was saved.
        AppHost.longPress(row(detail, 0).findViewById(R.id.bill_detail_addImg), MotionEvent.ACTION_UP, BillDishesAdapter.class);
        AppHost.settle();
        assertTrue(lines(billId).get(0).getUnitNum() > 1f);
    }

    @Test
    public void raisingAPendingLineBeyondStockAsksFirst() {
        // Four portions of D003 are ordered; raising them to 7 goes beyond the server's stock, so
        // the change waits for the warning to be confirmed.
        String billId = openBill("T01", "D003", "4");
        Activity detail = detail(billId);
        expand(detail, 0);
        EditText count = (EditText) row(detail, 0).findViewById(R.id.custom_edittext_billdetail);
        count.setText("7");
        count.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("原料不足！！！", ((TextView) warning.findViewById(R.id.TitleWay)).getText().toString());
        assertEquals(4f, lines(billId).get(0).getUnitNum(), 0f);

        // Confirming applies the count that was held back: 7 × 68 = 476.
        warning.findViewById(R.id.SettleXjOK).performClick();
        assertEquals(7f, lines(billId).get(0).getUnitNum(), 0f);
        assertFalse(warning.isShowing());
        AppHost.waitFor(() -> AppHost.visibleTexts(detail).contains("总价:476.00元"));
    }

    @Test
    public void replacingADishInAPendingSetIsSaved() throws Exception {
        String billId = openBill("T01");
        // S001 is a set that is ordered and left pending, so its dishes can still be replaced.
        DishService.orderDishSet(billId, "S001", "1", "1");
        Activity detail = detail(billId);

        // Tapping the name of the set line opens the replace dialog.
        name(detail, 0).performClick();
        Activity dialog = AppHost.next(detail);
        assertEquals(DishSetReplaceDialog.class, dialog.getClass());
        assertTrue(AppHost.visibleTexts(dialog).contains("麻婆豆腐"));
        // The first replacement is chosen and confirmed. It must be stored as the first entry of
        // the line's set JSON, with dishesId D002.
        clickItem((AdapterView<?>) dialog.findViewById(R.id.replace_dish_list_view), 0);
        dialog.findViewById(R.id.replace_confirm).performClick();

        assertEquals("替换成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isFinishing());
        String chosen = lines(billId).get(0).getDishSetDishes();
        assertEquals("D002", new ObjectMapper().readTree(chosen).get(0).path("dishesId").asText());
    }

    @Test
    public void aSetChangeConfirmedAfterAnEarlierOneIsSavedToo() throws Exception {
        String billId = openBill("T01");
        DishService.orderDishSet(billId, "S001", "1", "1");
        BillDetailActivity detail = (BillDetailActivity) detail(billId);
        // Opened through replaceDishSet directly. The first confirm changes nothing, and the
        // second, after a left-list pick and a dish pick, must still be saved.
        detail.replaceDishSet(lines(billId).get(0));
        Activity dialog = AppHost.next(detail);
        dialog.findViewById(R.id.replace_confirm).performClick();
        clickItem((AdapterView<?>) dialog.findViewById(R.id.replace_left_list_view), 0);
        clickItem((AdapterView<?>) dialog.findViewById(R.id.replace_dish_list_view), 0);
        dialog.findViewById(R.id.replace_confirm).performClick();
        String chosen = lines(billId).get(0).getDishSetDishes();
        assertEquals("D002", new ObjectMapper().readTree(chosen).get(0).path("dishesId").asText());
    }

    @Test
    public void remarkOfBillAndOfLineIsSavedAndShownAgain() {
        String billId = openBill("T01", "D001", "1");
        Activity detail = detail(billId);

        detail.findViewById(R.id.billDetail_prbzLL).performClick();
        Activity remark = AppHost.next(detail);
        // The 忌口 picker gets items 0 and 1, 口味 gets item 0 and 辣度 gets item 2. Reopening shows
        // each picked name followed by a comma, with 辣度 shown as a single name.
        choose(remark, R.id.bill_prbz_jikou_RL, 0, 1);
        choose(remark, R.id.bill_prbz_kouwei_RL, 0);
        choose(remark, R.id.bill_prbz_ladu_RL, 2);
        ((EditText) remark.findViewById(R.id.bill_prbz_beizhu_EditText)).setText("少放盐");
        remark.findViewById(R.id.bill_prbz_commit_text).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isFinishing());

        detail.findViewById(R.id.billDetail_prbzLL).performClick();
        List<String> shown = AppHost.visibleTexts(AppHost.next(detail));
        assertTrue(shown.toString(), shown.containsAll(List.of("忌口  : 葱,香菜,", "口味  : 酸,", "辣度  : 微辣", "少放盐")));

        // The line remark opens the same remark screen class from the row's cookNote_button and
        // keeps values apart from the bill remark.
        expand(detail, 0);
        row(detail, 0).findViewById(R.id.cookNote_button).performClick();
        remark = AppHost.next(detail);
        assertEquals(BillDetailRemarkActivity.class, remark.getClass());
        choose(remark, R.id.bill_prbz_kouwei_RL, 1);
        ((EditText) remark.findViewById(R.id.bill_prbz_beizhu_EditText)).setText("不要葱");
        remark.findViewById(R.id.bill_prbz_commit_text).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        row(detail, 0).findViewById(R.id.cookNote_button).performClick();
        shown = AppHost.visibleTexts(AppHost.next(detail));
        assertTrue(shown.toString(), shown.containsAll(List.of("口味  : 甜,", "不要葱")));
    }

    @Test
    public void remarkPickersTickWholeStoredIdsAndACancelledSpiceLevelIsNotSaved() {
        String billId = openBill("T01");
        // Stored as id and name strings with trailing commas, with spice level 2.
        BillService.savePrbz("bill", billId, "K011,", "咸,", "J011,", "韭菜,", 2, "", null);
        Activity detail = detail(billId);
        detail.findViewById(R.id.billDetail_prbzLL).performClick();
        Activity remark = AppHost.next(detail);
        for (int picker : new int[] {R.id.bill_prbz_jikou_RL, R.id.bill_prbz_kouwei_RL}) {
            remark.findViewById(picker).performClick();
            AppHost.settle();
            // No item may be ticked: an item counts as chosen only when its whole id is among the
            // stored ids.
            assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemCount());
        }
        remark.findViewById(R.id.bill_prbz_ladu_RL).performClick();
        AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 is clicked and then the dialog is cancelled, so committing must keep the stored
        // level 2.
        shadowOf(level).clickOnItem(4);
        level.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        remark.findViewById(R.id.bill_prbz_commit_text).performClick();
        assertEquals("2", BillService.getBillDetail(Collections.singletonMap("id", billId), false).getPungentLevel());
    }

    @Test
    public void placingTheOrderSendsPendingLinesOnce() {
        String billId = openBill("T01", "D001", "1");
        Activity detail = detail(billId);
        detail.findViewById(R.id.billDetail_xiadanLL).performClick();
        Activity order = AppHost.next(detail);
        assertEquals(BillDetailOrderActivity.class, order.getClass());
        assertTrue(AppHost.visibleTexts(order).containsAll(List.of("餐台号:A01", "宫保鸡丁")));

        View commit = order.findViewById(R.id.bill_xiadan_commit_text);
        // The first commit places the pending line (status 1) and hands over to MainActivity. A
        // second press of the same view is refused with a toast.
        commit.performClick();
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lines(billId).get(0).getDishesStatus());
        assertEquals(MainActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        commit.performClick();
        assertEquals("不能重复点击", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placingTheOrderOfABillWithoutDishesGoesBackToIt() {
        String billId = openBill("T01");
        Activity detail = detail(billId);
        detail.findViewById(R.id.billDetail_xiadanLL).performClick();
        Activity order = AppHost.next(detail);
        // With no lines, the commit only warns and starts the detail again with the same id.
        order.findViewById(R.id.bill_xiadan_commit_text).performClick();
        assertEquals("您还没有点餐", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(order).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(billId, back.getStringExtra("id"));
    }

    @Test
    public void servingAnOrderedLineMarksIt() {
        String billId = openBill("T01", "D001", "1");
        BillService.xiadan(billId, SoftTypeEnum.ORDER.getCode());
        Activity detail = detail(billId);
        assertTrue(AppHost.visibleTexts(detail).contains("账单明细 已下单"));
        // Once the order is placed, the settle footer item shows and the order item is no longer
        // clickable; urging is disabled for this newly placed line.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.billDetail_jiezhangLL).getVisibility());
        assertFalse(detail.findViewById(R.id.billDetail_xiadanLL).isClickable());
        expand(detail, 0);
        assertFalse(row(detail, 0).findViewById(R.id.cuicai_button).isEnabled());
        row(detail, 0).findViewById(R.id.dishOpt_button).performClick();
        // Confirming the serve question marks the line status 2 and shows its served image.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("2", lines(billId).get(0).getDishesStatus());
        assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.bill_detail_item_huacaiImg).getVisibility());
    }

    @Test
    public void returningAnOrderedLineChecksCountAndConsumption() {
        String billId = openBill("T01", "D001", "3");
        BillService.xiadan(billId, SoftTypeEnum.ORDER.getCode());
        BillDetailActivity detail = (BillDetailActivity) detail(billId);
        expand(detail, 0);
        row(detail, 0).findViewById(R.id.huacai_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // settle lets the dialog load its reason list before its rows are read.
        AppHost.settle();
        EditText count = (EditText) dialog.findViewById(R.id.tuicai_count);
        // The count starts at the whole line, 3.0; with an empty field, the plus button warns.
        assertEquals("3.0", count.getText().toString());
        Button ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        count.setText("");
        dialog.findViewById(R.id.add).performClick();
        assertEquals("数值错误，请重新输入！", ShadowToast.getTextOfLatestToast());

        // 4 is more than the 3 ordered and is refused. 2 passes the count check but then needs the
        // consumption choice.
        count.setText("4");
        ok.performClick();
        assertEquals("输入的数值不符合要求！！！", ShadowToast.getTextOfLatestToast());
        count.setText("2");
        ok.performClick();
        assertEquals("必须选择是否消耗原料", ShadowToast.getTextOfLatestToast());
        ListView reasons = (ListView) dialog.findViewById(R.id.select_listview);
        // Choosing the second reason row sets R02 on the screen.
        reasons.getChildAt(1).findViewById(R.id.dialogview_radio_btn).performClick();
        assertEquals("R02", detail.getReasonsId());
        ((RadioButton) dialog.findViewById(R.id.weixiaohaoyuanliao)).setChecked(true);
        ok.performClick();

        assertEquals("退菜成功", ShadowToast.getTextOfLatestToast());
        List<Dish> lines = lines(billId);
        // Returning 2 of 3 splits the line: 1 portion stays ordered, and a new line holds the 2
        // with status 3.
        assertEquals(1f, lines.get(0).getUnitNum(), 0f);
        assertEquals("3", lines.get(1).getDishesStatus());
        assertEquals(2f, lines.get(1).getUnitNum(), 0f);
        AppHost.waitFor(() -> AppHost.visibleTexts(detail).contains("已退"));
    }

    @Test
    public void cancelDishScreenReturnsOnePortionWithTheReasonChosen() {
        String billId = openBill("T01", "D001", "2");
        BillService.xiadan(billId, SoftTypeEnum.ORDER.getCode());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CancelDishActivity.class)
                .putExtra("id", lines(billId).get(0).getDishesId());
        Activity cancel = Robolectric.buildActivity(CancelDishActivity.class, intent).setup().get();
        AppHost.settle();

        // The second grid item is the reason 上菜太慢, and one portion of the 2 is returned.
        View reason = ((AdapterView<?>) cancel.findViewById(R.id.bill_canceldish_grid)).getChildAt(1);
        assertEquals("上菜太慢", ((TextView) reason.findViewById(R.id.bill_canceldish_item_name)).getText().toString());
        reason.findViewById(R.id.bill_canceldish_item_name).performClick();
        cancel.findViewById(R.id.bill_canceldish_commit_text).performClick();

        assertEquals("退菜成功", ShadowToast.getTextOfLatestToast());
        List<Dish> lines = lines(billId);
        assertEquals(1f, lines.get(0).getUnitNum(), 0f);
        assertEquals("3", lines.get(1).getDishesStatus());
    }

    @Test
    public void urgingAnOrderedLineStartsTheCountdown() {
        // A02 already has a bill in the server's data whose first line can be urged.
        String billId = null;
        for (Table t : TableService.getAllTables()) {
            if ("A02".equals(t.getTabNo())) {
                billId = t.getBillId();
            }
        }
        Activity detail = detail(billId);
        expand(detail, 0);
        View urge = row(detail, 0).findViewById(R.id.cuicai_button);
        assertTrue(urge.isEnabled());
        urge.performClick();
        Activity screen = AppHost.next(detail);
        assertEquals(BillUrgeDishActivity.class, screen.getClass());

        TextView commit = (TextView) screen.findViewById(R.id.bill_urgedish_commit);
        commit.performClick();
        assertEquals("催菜成功", ShadowToast.getTextOfLatestToast());
        assertFalse(lines(billId).get(0).getLastUrgeTime().isEmpty());
        // The label counting down to (58) shows the countdown has ticked, and the commit stays
        // disabled meanwhile.
        AppHost.waitFor(() -> commit.getText().toString().equals("确定催菜(58)"));
        assertFalse(commit.isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the table through the app's service and orders the given dishes (id, count, ...); returns the bill id. */
    private static String openBill(String tabId, String... dishAndCount) {
        // dishAndCount holds pairs, so an odd length throws at i + 1. The table opens for 2
        // people, and the returned object is the bill id.
        DinerBill diner = new DinerBill();
        Table table = new Table();
        table.setTabId(tabId);
        diner.setTable(table);
        diner.setPeopleNum(2);
        String billId = (String) TableService.openTable(diner, SoftTypeEnum.ORDER.getCode()).getObject();
        for (int i = 0; i < dishAndCount.length; i += 2) {
            DishService.orderDish(billId, dishAndCount[i], dishAndCount[i + 1], "1");
        }
        return billId;
    }

    /** The bill's lines as the stand-in holds them now. */
    private static List<Dish> lines(String billId) {
        // Read back from the server rather than the screen, so asserts see what was saved.
        return BillService.getBillDetail(Collections.singletonMap("id", billId), false).getDishes();
    }

    /** Starts the bill detail as the table, bill and order screens do. */
    private static Activity detail(String billId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class).putExtra("id", billId);
        // setup runs the activity through to resume, and settle lets its load thread post the
        // DESCRIBE message.
        Activity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
        AppHost.settle();
        return detail;
    }

    private static View row(Activity detail, int position) {
        ListView list = (ListView) detail.findViewById(R.id.disheslist);
        // ListView children cover only the visible rows, so the position is shifted by the first
        // visible one; an off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static TextView name(Activity detail, int position) {
        return (TextView) row(detail, position).findViewById(R.id.dishName_textView);
    }

    private static void expand(Activity detail, int position) {
        clickItem((AdapterView<?>) detail.findViewById(R.id.disheslist), position);
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The position also serves as the id, and settle lets any load started by the click
        // finish.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        AppHost.settle();
    }

    private static void assertRow(Activity detail, int position, String dish, String action, boolean enabled) {
        assertEquals(dish, name(detail, position).getText().toString());
        Button button = (Button) row(detail, position).findViewById(R.id.dishOpt_button);
        assertEquals(action, button.getText().toString());
        assertEquals(enabled, button.isEnabled());
    }

    /** Opens the picker behind the given row of the remark screen, ticks the items and confirms. */
    private static void choose(Activity remark, int pickerRow, int... items) {
        remark.findViewById(pickerRow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // settle runs before clicking so that the dialog's items are laid out.
        AppHost.settle();
        for (int item : items) {
            shadowOf(dialog).clickOnItem(item);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }
}
