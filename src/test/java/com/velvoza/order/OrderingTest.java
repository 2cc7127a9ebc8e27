/*
 * Tests menu sync and ordering in the order app under Robolectric against a FrontDeskServer: login
 * fills the local dish and category tables, quickOrder opens a table through TableService and
 * builds BillQuickOrderActivity for the new bill, and the tests add dishes by code keys, from
 * MenuActivity or as a set meal, then read the bill back through BillService. Each order tap is
 * followed by AppHost.waitFor on the toast that reports it, since the answer is not there when the
 * tap returns. The private helpers let the main looper lay out lists, tap rows by adapter position
 * and read the texts, groups and children the lists show. The last test writes straight into the
 * menu cache DAOs without any server.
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
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.repository.DishCategoryDAO;
import com.velvoza.core.repository.DishDao;
import com.velvoza.core.repository.MenuDishCategoryDAO;
import com.velvoza.core.repository.MenuDishDao;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.utils.DishUtil;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesCategory;
import com.velvoza.order.activity.DishSetDetailDialog;
import com.velvoza.order.activity.MenuActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.adapter.DishListAdapter;
import com.velvoza.order.adapter.OrderDishAdapter;
import com.velvoza.stub.server.FrontDeskServer;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

    @Test
    public void loginSyncsTheMenuIntoTheLocalDatabase() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        AppHost.login("admin", "admin123");
        // Login starts the menu sync; its completion toast marks the point where the local tables
        // are full.
        AppHost.waitFor(() -> "菜谱更新完成".equals(ShadowToast.getTextOfLatestToast()));
        // The local table must hold all eleven dishes, and the category DAO lists the six
        // categories in this order.
        assertEquals(11, DishDao.getInstance(RuntimeEnvironment.getApplication()).getDishesByParams(null).size());
        assertEquals("[全部菜肴, 热菜, 凉菜, 主食, 酒水, 套餐]",
                DishCategoryDAO.getInstance(RuntimeEnvironment.getApplication()).getDishesCategory().toString());
        server.stop();
    }

    @Test
    public void openingWaitsForTheMenuUntilMoreUpdatesIt() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        // A device that already holds the server's latest change time is not offered a sync at start.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "clientLastUpdateTimeStr", String.valueOf(Long.MAX_VALUE));
        // The cast is needed because AppHost.tab reads the current tab of a TabActivity.
        TabActivity main = (TabActivity) AppHost.login("admin", "admin123");
        Activity tables = AppHost.tab(main);
        tables.findViewById(R.id.open_table_button).performClick();
        Activity open = AppHost.next(tables);
        open.findViewById(R.id.open_table_done).performClick();
        // Without a finished menu sync, the open-table screen refuses with a toast instead of
        // going on.
        assertEquals("菜谱没有更新完成,请稍等或主动更新菜谱!", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.radio_button3).performClick();
        Activity more = AppHost.tab(main);
        // The update button on the More tab runs the sync by hand, which then sets isInitDishInfo.
        more.findViewById(R.id.btn_update_dish).performClick();
        AppHost.waitFor(() -> "菜谱更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Boolean.TRUE, SharedPreferencesUtils.getParam(more, "isInitDishInfo", false));
        server.stop();
    }

    @Test
    public void quickOrderAddsADishFoundByItsCode() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity quick = quickOrder("A01");
        ListView list = quick.findViewById(R.id.bill_quickorder_list);
        // Code key 4 lists two dishes; adding key 2 narrows the list to one.
        quick.findViewById(R.id.bill_quickorder_button4).performClick();
        layout();
        assertEquals(Arrays.asList("宫保鸡丁", "拍黄瓜"), texts(list, R.id.bill_quickorder_dishName));
        quick.findViewById(R.id.bill_quickorder_button2).performClick();
        layout();
        assertEquals(Arrays.asList("宫保鸡丁"), texts(list, R.id.bill_quickorder_dishName));
        View row = list.getChildAt(0);
        ((EditText) row.findViewById(R.id.custom_edittext)).setText("2");
        row.findViewById(R.id.bill_quickorder_commit).performClick();
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("宫保鸡丁 点菜成功"));
        // The summary shows two portions for 76.00, that is 38.00 each.
        assertEquals("2份\n ￥76.00", ((TextView) quick.findViewById(R.id.go_order)).getText().toString());
        // addDishMusicPlayer is private, so player reads it by reflection to check that the add
        // sound plays.
        assertTrue(player(quick, "addDishMusicPlayer").isPlaying());
        Dish line = bill(quick.getIntent().getStringExtra("id")).getDishes().get(0);
        // The bill line must hold the dish, status 5 and 2.0 units.
        assertEquals("宫保鸡丁 5 2.0", line.getDishesName() + " " + line.getDishesStatus() + " " + line.getUnitNum());
        server.stop();
    }

    @Test
    public void quickOrderRefusesBadQuantitiesAndAsksBeforeOrderingBeyondStock() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity quick = quickOrder("A01");
        // Keys 2, 9, 9 narrow the code list to a single dish.
        for (int key : new int[] {R.id.bill_quickorder_button2, R.id.bill_quickorder_button9, R.id.bill_quickorder_button9}) {
            quick.findViewById(key).performClick();
        }
        layout();
        View row = ((ListView) quick.findViewById(R.id.bill_quickorder_list)).getChildAt(0);
        EditText quantity = row.findViewById(R.id.custom_edittext);
        quantity.setText("");
        row.findViewById(R.id.bill_quickorder_commit).performClick();
        // A blank quantity and then zero are each refused with their own toast, with nothing
        // ordered.
        assertEquals("数值错误，请重新输入！", ShadowToast.getTextOfLatestToast());
        quantity.setText("0");
        row.findViewById(R.id.bill_quickorder_commit).performClick();
        assertEquals("数值不能为0", ShadowToast.getTextOfLatestToast());

        quantity.setText("6");
        // The previous dialog is kept so the wait below ends only on a dialog shown after this
        // commit.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        row.findViewById(R.id.bill_quickorder_commit).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog shortage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("原料不足！！！", ((TextView) shortage.findViewById(R.id.TitleWay)).getText().toString());
        // While the shortage dialog is open the bill is still empty: nothing is ordered before the
        // user confirms.
        assertTrue(bill(quick.getIntent().getStringExtra("id")).getDishes().isEmpty());
        shortage.findViewById(R.id.SettleXjOK).performClick();
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("白灼虾 点菜成功"));
        // 6 portions asked with 5 left: the success toast carries the shortage note on a second
        // line.
        assertEquals("白灼虾 点菜成功\n白灼虾原料不足，仅剩5份", ShadowToast.getTextOfLatestToast());
        // The full 6 is ordered, not trimmed to the 5 in stock.
        assertEquals(6.0, bill(quick.getIntent().getStringExtra("id")).getDishes().get(0).getUnitNum(), 0);
        server.stop();
    }

    @Test
    public void longPressStepsUntilTheFingerLiftsOrTheListTakesTheGestureOver() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity quick = quickOrder("A01");
        quick.findViewById(R.id.bill_quickorder_button2).performClick();
        layout();
        View row = ((ListView) quick.findViewById(R.id.bill_quickorder_list)).getChildAt(0);
        AppHost.longPress(row.findViewById(R.id.bill_quickorder_addImg), MotionEvent.ACTION_UP, OrderDishAdapter.class);
        // Holding the add button steps the quantity past its starting 1 until ACTION_UP ends the
        // press.
        assertTrue(Float.parseFloat(((EditText) row.findViewById(R.id.custom_edittext)).getText().toString()) > 1);

        quick.findViewById(R.id.btn_cpdc).performClick();
        MenuActivity menu = (MenuActivity) AppHost.next(quick);
        // 1100 ms of fake time let the menu screen load its lists before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        layout();
        // Here the press ends with ACTION_CANCEL, as when the list takes the gesture over; the
        // step passes when the long press ends without an error.
        AppHost.longPress(menu.dish_list_view.getChildAt(0).findViewById(R.id.bill_menu_addImg), MotionEvent.ACTION_CANCEL, DishListAdapter.class);
        server.stop();
    }

    @Test
    public void menuListsCategoriesSubCategoriesAndDishesAndAddsOne() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity quick = quickOrder("A01");
        quick.findViewById(R.id.btn_cpdc).performClick();
        MenuActivity menu = (MenuActivity) AppHost.next(quick);
        ExpandableListView categories = menu.findViewById(R.id.left_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("[全部菜肴, 热菜, 凉菜, 主食, 酒水, 套餐]", groups(categories).toString());
        // With no category chosen, the dish list shows all eleven dishes.
        assertEquals(11, menu.dish_list_view.getAdapter().getCount());
        // getFlatListPosition turns the packed group position into the row the list view shows,
        // which tap needs.
        tap(categories, categories.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)));
        assertEquals("[川菜, 粤菜]", children(categories, 1).toString());
        // Tapping child 0 of group 1 narrows the dishes to those of that sub-category.
        tap(categories, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)));
        layout();
        assertEquals(Arrays.asList("宫保鸡丁", "麻婆豆腐"), texts(menu.dish_list_view, R.id.bill_menu_dishName));
        menu.dish_list_view.getChildAt(1).findViewById(R.id.bill_menu_commit).performClick();
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("麻婆豆腐 点菜成功"));
        // One portion at 22.00, the price of the second dish tapped.
        assertEquals("1份\n ￥22.00", ((TextView) menu.findViewById(R.id.go_order)).getText().toString());
        assertTrue(player(menu, "addDishMusicPlayer").isPlaying());
        server.stop();
    }

    @Test
    public void setMealShowsItsDishesAndTheirReplacementsAndIsOrdered() throws Exception {
        FrontDeskServer server = AppHost.startServer();
        Activity quick = quickOrder("A01");
        // Keys 7, 7, 8 leave the set meal as the only row.
        for (int key : new int[] {R.id.bill_quickorder_button7, R.id.bill_quickorder_button7, R.id.bill_quickorder_button8}) {
            quick.findViewById(key).performClick();
        }
        layout();
        View row = ((ListView) quick.findViewById(R.id.bill_quickorder_list)).getChildAt(0);
        // Tapping the dish name, not the commit button, opens DishSetDetailDialog for the set.
        row.findViewById(R.id.bill_quickorder_dishNameLy).performClick();
        Activity set = AppHost.next(quick);
        assertEquals(DishSetDetailDialog.class, set.getClass());
        ListView dishes = set.findViewById(R.id.replace_left_list_view);
        layout();
        assertEquals(Arrays.asList("宫保鸡丁", "拍黄瓜", "米饭", "可乐"), texts(dishes, R.id.Replace_dsSet_Item));
        // Tapping the third dish of the set lists its possible replacements in the grid.
        tap(dishes, 2);
        GridView replacements = set.findViewById(R.id.replace_dish_list_view);
        assertEquals(Arrays.asList("炒饭"), texts(replacements, R.id.Replace_dsSet_Item));

        row.findViewById(R.id.bill_quickorder_commit).performClick();
        // The set is ordered off the UI thread: the tap returns before the answer is shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("双人套餐"));
        AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("双人套餐 点菜成功"));
        Dish line = bill(quick.getIntent().getStringExtra("id")).getDishes().get(0);
        // The bill line must be marked as a set, with isSet 1 and the set's id S001.
        assertEquals("双人套餐 1 S001", line.getDishesName() + " " + line.getIsSet() + " " + line.getDishSetId());
        server.stop();
    }

    @Test
    public void menuCacheFindsDishesByCodeAndReadsCategoriesWrittenOneByOne() {
        MenuDishDao dishes = MenuDishDao.getInstance(RuntimeEnvironment.getApplication());
        // The cache DAO is a singleton that outlives a test, so it is emptied first and only this
        // dish can match.
        dishes.clearDish();
        Dish dish = new Dish();
        dish.setDishesId("D001");
        dish.setDishesName("宫保鸡丁");
        dish.setDishesCode("GBJD");
        dish.setPrice(new BigDecimal(38));
        dish.setSaleNum(120);
        dish.setShowSeq(1);
        dish.setShowSeqRecommend(1);
        dishes.insert(dish, DishUtil.getInstance(RuntimeEnvironment.getApplication()), "dish");
        // BJ sits inside the code GBJD rather than at its start, and the search must still find
        // the dish.
        assertEquals("宫保鸡丁", dishes.searchBySearchCodes("BJ").get(0).getDishesName());

        MenuDishCategoryDAO categories = MenuDishCategoryDAO.getInstance(RuntimeEnvironment.getApplication());
        // The category cache is emptied too, so the single inserted category is all the reads can
        // return.
        categories.clearDishCategory();
        DishesCategory hot = new DishesCategory();
        hot.setCategoryId("C10");
        hot.setCategoryName("热菜");
        categories.insert(hot);
        // getAll and getsubDishesCategory(null) both return just 热菜, and C10 has level 1.
        assertEquals("[热菜] [热菜] 1", categories.getAll() + " " + categories.getsubDishesCategory(null) + " "
                + categories.getCategoryLevel(RuntimeEnvironment.getApplication(), "C10"));
    }

    /**
     * Logs in, waits for the menu sync, opens the table through the app's table service and starts quick
     * order for the new bill with the extras the open-table screen gives it.
     */
    private static Activity quickOrder(String tabNo) {
        AppHost.login("admin", "admin123");
        // The menu sync has to finish first, or table opening is refused as in the test above.
        AppHost.waitFor(() -> "菜谱更新完成".equals(ShadowToast.getTextOfLatestToast()));
        DinerBill bill = new DinerBill();
        bill.setTabNo(tabNo);
        bill.setPeopleNum(2);
        // openTable returns a result whose object is the new bill's id, the key every later bill
        // lookup uses.
        String billId = (String) TableService.openTable(bill, SoftTypeEnum.ORDER.getCode()).getObject();
        // The extras copy what the open-table screen passes: a new bill with no cost and no dishes
        // yet.
        Activity quick = Robolectric.buildActivity(BillQuickOrderActivity.class, new Intent()
                .putExtra("from", "openTable").putExtra("id", billId).putExtra("oriCost", "0").putExtra("totalDishesCount", "0"))
                .setup().get();
        AppHost.settle();
        return quick;
    }

    private static Bill bill(String billId) {
        // The bill is read back from the server by id, so the assertions see what was really
        // ordered.
        return BillService.getBillDetail(Collections.singletonMap("id", billId), false);
    }

    private static MediaPlayer player(Activity activity, String field) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so the field must be declared
        // there, not on a superclass.
        java.lang.reflect.Field f = activity.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (MediaPlayer) f.get(activity);
    }

    /** Lets the screens lay out their lists. */
    private static void layout() {
        // 100 ms of fake time on the main looper let pending layout and adapter updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the list's row at the given position, scrolled into view. */
    private static void tap(AbsListView list, int position) {
        // setSelection scrolls the row into view; layout then creates its child view.
        list.setSelection(position);
        layout();
        // Children are indexed from the first visible row: position 2 with row 0 first visible is
        // child 2; the id comes from the adapter.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        layout();
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group is read through its toString, which is what the tests compare against.
            out.add(list.getExpandableListAdapter().getGroup(i).toString());
        }
        return out;
    }

    private static List<String> children(ExpandableListView list, int group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
            out.add(list.getExpandableListAdapter().getChild(group, i).toString());
        }
        return out;
    }

    private static List<String> texts(android.view.ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off the screen are not in the result,
        // and each child must contain the id view.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }
}
