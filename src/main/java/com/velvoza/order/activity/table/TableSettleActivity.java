/*
 * Displays one bill and drives its settlement. The bill id arrives as the "id" intent extra and is
 * stored in params, which every BillService.showDetail call reads. The bill is loaded into the
 * shared bill field, and describeView copies its amounts into the summary TextViews, lists its
 * dishes and rebuilds the payment-type buttons. The click handlers work in one of two ways. Some
 * open dialogs that record a payment or discount and then call reInitCurrentView to reload. The
 * others run BillService.pay, treating a null result or status code "300" as failure and a rel of
 * "2" as a minimum-spend prompt that must be confirmed before a second pay call passes "true" as
 * its third argument.
 */
package com.velvoza.order.activity.table;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.BillStatusEnum;
import com.velvoza.core.enums.PaymentTypeEnum;
import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.Page;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CashDiscount;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DwzAjaxDone;
import com.velvoza.core.vo.Payment;
import com.velvoza.order.R;
import com.velvoza.order.adapter.BillShowAdapter;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.util.RsaUtils;
import com.velvoza.order.widget.CustomPopWindow;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class TableSettleActivity extends BaseActivity
{
    /**
     * Built in describeView over the bill's dish list and the bill itself, then set on listView.
     */
    private BillShowAdapter adapter;
    /**
     * Bill last fetched through showDetail. loadData replaces it, and so do the SettleJzbdy and
     * SettleJzdy clicks; every dialog handler reads amounts and the bill id from whatever value it
     * holds at click time.
     */
    private Bill bill;
    /**
     * Discount options returned by the last getCashDiscount call. ZkAdapter renders the list, and
     * the discount dialog's OK and cancel handlers index into it with currentPosition.
     */
    private ArrayList<CashDiscount> datas;
    private ImageView backView;
    private Button beizhuBtn;
    private EditText beizhu;
    /**
     * Dialog most recently opened by SettleDialog or SettleDialogPayment. Each opening overwrites
     * it, so the OK and cancel handlers dismiss whichever dialog was created last.
     */
    private AlertDialog alertDialog;
    /**
     * Container whose first two children come from the layout; addPaymentLayout keeps those two
     * and replaces everything after them on each call.
     */
    private LinearLayout paymentLayout;
    private Button SettleXj, SettleYhj, SettleZkfa, SettleYj, SettleJzbdy, SettleJzdy;
    private ListView listView;
    /**
     * pay result kept across calls, so the fully-paid branches of the settle flows can read its
     * rel again after once has blocked a repeat pay call.
     */
    private DwzAjaxDone ajax;
    /**
     * Adapter for the discount dialog's list; DealSettleZkfa recreates it each time the dialog
     * opens.
     */
    private ZkAdapter ZkLvadapter;
    private Page<CashDiscount> page;
    private String billId;
    private TextView billstatus, dishxiaofei, fuwufei, xiaofeihj, huiyuanka, zhekoufangan, zhehoujine,
            jiushuidazhe, zhekouyouhui, moling, yufuyajin, yingfujine, daishoujine, xianjin, shuaka, zhaoling;
    private TextView jiezhangchenggong, shifujine, bufenjiezhang, kuaisujiezhang;
    private View dialogView;
    /**
     * Set to true after a successful pay in the fully-paid branch of either settle flow. From then
     * on that branch skips pay and reuses the stored ajax result for the rest of the activity's
     * life.
     */
    private boolean once;
    /**
     * Request map for getCashDiscount; DealSettleZkfa puts the current bill id under "id" before
     * each query.
     */
    private Map<String, Object> param = new WeakHashMap<String, Object>();
    /**
     * Request map for showDetail, holding the "id" extra from the starting intent.
     */
    private Map<String, Object> params = new WeakHashMap<String, Object>();
    private CustomPopWindow popWindow, popWindowdayin;
    private String table_payment = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before initCurrentView looks up views, and the "id" entry must be
        // in params before any showDetail call reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_settle);
        Intent intent = this.getIntent();
        params.put("id", intent.getStringExtra("id"));
        table_payment = intent.getStringExtra("table_payment");
        initCurrentView();
    }

    /**
     * Index into datas of the chosen discount. DealSettleZkfa resets it to 0, so pressing OK or
     * cancel without tapping a row acts on the first discount.
     */
    private int currentPosition = 0;

    @Override
    protected void loadData()
    {
        // Any exception from showDetail is printed and swallowed. bill then keeps its previous
        // value, or stays null if no fetch has succeeded yet, and describeView skips rendering.
        try
        {
            bill = BillService.showDetail(params, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void initCurrentView()
    {
        // The superclass setup runs first; the lookups after it bind every summary view that
        // describeView fills in.
        super.initCurrentView();
        dishxiaofei = (TextView) findViewById(R.id.settle_dishxiaofei);
        fuwufei = (TextView) findViewById(R.id.settle_fuwufei);
        xiaofeihj = (TextView) findViewById(R.id.settle_xiaofeihj);
        huiyuanka = (TextView) findViewById(R.id.huiyuanka);
        zhekoufangan = (TextView) findViewById(R.id.settle_zhekoufangan);
        zhehoujine = (TextView) findViewById(R.id.settle_zhehoujine);
        jiushuidazhe = (TextView) findViewById(R.id.settle_jiushuidazhe);
        zhekouyouhui = (TextView) findViewById(R.id.settle_zhekouyouhui);
        moling = (TextView) findViewById(R.id.settle_moling);
        yufuyajin = (TextView) findViewById(R.id.settle_yufuyajin);
        yingfujine = (TextView) findViewById(R.id.settle_yingfujine);
        billstatus = (TextView) findViewById(R.id.settle_billstatus);
        daishoujine = (TextView) findViewById(R.id.settle_daishoujine);
        beizhu = (EditText) findViewById(R.id.settle_Beizhu);
        beizhuBtn = (Button) findViewById(R.id.settle_beizhuBtn);
        xianjin = (TextView) findViewById(R.id.settle_xianjin);
        shuaka = (TextView) findViewById(R.id.settle_shuaka);
        zhaoling = (TextView) findViewById(R.id.settle_zhaoling);
        paymentLayout = (LinearLayout) findViewById(R.id.paymentLayout);
        listView = (ListView) findViewById(R.id.settle_dishList);
        // Requesting disallow on each touch stops the enclosing ScrollView from taking vertical
        // drags, so the dish list can scroll inside it. Returning false still lets the list handle
        // the event itself.
        listView.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Disallow ScrollView to intercept touch events.
                ((ScrollView) findViewById(R.id.settle_scrollView)).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // These buttons are kept in fields so describeView can disable and grey out some of them
        // for online-paid bills.
        SettleXj = (Button) findViewById(R.id.SettleXj);
        SettleYhj = (Button) findViewById(R.id.SettleYhj);
        SettleZkfa = (Button) findViewById(R.id.SettleZkfa);
        SettleYj = (Button) findViewById(R.id.SettleYj);
        SettleJzbdy = (Button) findViewById(R.id.SettleJzbdy);
        SettleJzdy = (Button) findViewById(R.id.SettleJzdy);
    }

    @Override
    protected void describeView()
    {
        // The back arrow simply finishes the activity; it is wired even when bill is null.
        backView = (ImageView) findViewById(R.id.go_back);
        backView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TableSettleActivity.this.finish();
            }
        });
        // When the fetch failed, nothing below runs and the views keep their layout defaults.
        // Inside, each label is set only when its source value is non-null.
        if (bill != null)
        {

            if (bill.getOriCost() != null)
            {
                dishxiaofei.setText("菜品消费: " + bill.getOriCost());
            }
            if (bill.getServiceChargeMoney() != null)
            {

                // The service-charge type is appended straight after the amount with no separator.
                fuwufei.setText("服务费: " + bill.getServiceChargeMoney() + bill.getServiceChargeType());
            }
            if (bill.getConsumeCost() != null)
            {

                xiaofeihj.setText("消费合计: " + bill.getConsumeCost());
            }
            if (bill.getCardNo() != null)
            {
                huiyuanka.setText("会员卡卡号: " + bill.getCardNo());
            }
            if (bill.getDiscountName() != null)
            {

                zhekoufangan.setText("折扣方案: " + bill.getDiscountName());
            }
            if ((bill.getSaveCost() != null) && (bill.getConsumeCost() != null))
            {
                // Discounted amount = consumption total minus saved amount. For example, 120.00 -
                // 20.00 gives a label of 100.00.
                BigDecimal bg = bill.getConsumeCost().subtract(bill.getSaveCost());
                zhehoujine.setText("折后金额: " + bg);
            }
            if (bill.getDishesTypeDiscountDesc() != null)
            {
                jiushuidazhe.setText("服务描述:" + bill.getServiceStr());
            }
            // Shows the discount saving by itself, next to the discounted total computed above.
            if (bill.getSaveCost() != null)
            {
                zhekouyouhui.setText("折扣优惠:" + bill.getSaveCost());
            }
            if (bill.getMolingModeCost() != null)
            {
                moling.setText("抹零:" + bill.getMolingModeCost());
            }
            if (bill.getRateCost() != null)
            {
                yufuyajin.setText("预付押金:" + bill.getRateCost());
            }
            if (bill.getPayableCost() != null)
            {
                yingfujine.setText("应付金额:" + bill.getPayableCost());
            }
            if (bill.getRealCost() != null)
            {
                // Amount still to collect = payable minus already paid. For example, 100.00
                // payable with 60.00 paid shows 40.00.
                daishoujine.setText("待收金额:" + bill.getPayableCost().subtract(bill.getRealCost()));
            }

            // The status is matched by its description text, so these colour and button rules
            // depend on the exact strings that BillStatusEnum.getDesc returns.
            String status = BillStatusEnum.getDesc(bill.getBillStatus());
            billstatus.setText(status);
            // Closed states (settled, cancelled, merged into another table) get the bill_over
            // colour.
            if (status.equals("结账") || status.equals("撤单") || status.equals("已并台"))
            {
                billstatus.setTextColor(getResources().getColor(R.color.bill_over));
            }
            // Ordered, reverse-settled and partly-ordered bills get the bill_ordered colour, and
            // their notes button is disabled and greyed.
            if (status.equals("已下单") || status.equals("反结账") || status.equals("部分下单"))
            {
                beizhuBtn.setEnabled(false);
                beizhuBtn.setBackgroundResource(R.drawable.btn_grey_bg_single);
                billstatus.setTextColor(getResources().getColor(R.color.bill_ordered));
            }
            if (status.equals("未下单"))
            {
                billstatus.setTextColor(getResources().getColor(R.color.bill_notordered));
            }
            // The payments summary string is shown in the xianjin view exactly as returned.
            if (bill.getPayments() != null)
            {
                xianjin.setText(bill.getPayments());
            }

            // Change given back to the guest, shown only when the bill has a value for it.
            if (bill.getOddChange() != null)
            {
                zhaoling.setText("找零:" + bill.getOddChange());
            }
            if (bill.getNotes() != null)
            {

                beizhu.setText(bill.getNotes());
            }
            // Saves the typed notes for this bill, moves the cursor to the end, confirms with a
            // toast and reloads. The soft keyboard is hidden afterwards only if the input method
            // reports that it is active.
            beizhuBtn.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    String s = beizhu.getText().toString();
                    BillService.saveNotes(bill.getBillId(), s);
                    beizhu.setSelection(beizhu.getText().length());
                    Toast.makeText(TableSettleActivity.this, "备注已保存", Toast.LENGTH_SHORT).show();
                    reInitCurrentView();
                    /**
                     * 判断当前收键盘是否处于点亮状态
                     */
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager.isActive())
                    {
                        /**
                         * 参数1表示隐藏键盘的View
                         */
                        inputManager.hideSoftInputFromWindow(beizhu.getWindowToken(), 0);
                    }
                }
            });
            // 如果是线上支付，则不允许修改结算方式等信息
            if (TrueFalseEnum.TRUE.getCode().equals(bill.getIsOnlinePayment()))
            {
                // For online-paid bills the notes field and the SettleXj, SettleYhj and SettleZkfa
                // buttons are locked. SettleYj and both settle buttons stay enabled.
                beizhu.setCursorVisible(false);
                beizhu.setFocusable(false);
                beizhu.setFocusableInTouchMode(false);
                beizhuBtn.setEnabled(false);
                beizhuBtn.setBackgroundResource(R.drawable.btn_grey_bg_single);
                SettleXj.setEnabled(false);
                SettleXj.setBackgroundResource(R.drawable.btn_grey_bg_single);
                SettleYhj.setEnabled(false);
                SettleYhj.setBackgroundResource(R.drawable.btn_grey_bg_single);
                SettleZkfa.setEnabled(false);
                SettleZkfa.setBackgroundResource(R.drawable.btn_grey_bg_single);
            }
            listView.setSelection(1);
            // The adapter is rebuilt on every describeView, so a reload shows the refreshed dish
            // list.
            adapter = new BillShowAdapter(this, bill.getDishes(), bill);
            listView.setAdapter(adapter);
            // Payment buttons are regenerated on each render from the current list of payment
            // types.
            addPaymentLayout();
        }
    }

    /**
     * Sizes a ListView to show every row without scrolling. It inflates each item with a null
     * convertView, measures it with an UNSPECIFIED spec and adds the heights, then adds one
     * divider per gap. For example, 3 rows of 40px with a 1px divider give 40*3 + 1*2 = 122px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView)
    {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        if (listAdapter == null)
        {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        { // listAdapter.getCount()返回数据项的数目
            // Each row is created fresh rather than recycled, so measuring costs one inflation per
            // item.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There are count-1 dividers because a divider sits only between adjacent rows.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Dispatches a settlement button click by view id. The two settle buttons refetch the bill
     * first, so the already-settled check uses the server's current state rather than the copy
     * shown on screen. The other buttons open their dialog against the bill already held.
     */
    public void SettleonClick(View v)
    {
        switch (v.getId())
        {
            case R.id.SettleJzbdy:
                bill = BillService.showDetail(params, true);
                if (bill != null)
                {
                // Compares the raw status code with SETTLED's code. A settled bill stops here with
                // a toast, so pay is never sent twice from this screen for a finished bill.
                if (bill.getBillStatus()!= null && bill.getBillStatus().equals(BillStatusEnum.SETTLED.getCode()))
                {
                    Toast.makeText(this, "账单已经结账了！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // SettleJzbdy leads to initPopuptWindow, the flow that passes "false" as pay's
                // first argument in its first two branches.
                SettleDialog(R.id.SettleJzbdy);
            }
                else
                {
                    // A null bill means showDetail returned nothing, and no dialog opens.
                    Toast.makeText(this, "未获取到账单,请重新获取!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.SettleJzdy:
                bill = BillService.showDetail(params, true);
                if (bill != null)
                {
                if (bill.getBillStatus()!= null && bill.getBillStatus().equals(BillStatusEnum.SETTLED.getCode()))
                {
                    Toast.makeText(this, "账单已经结账了！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // SettleJzdy leads to initPopuptWindowdayin, which passes "true" as pay's first
                // argument in its first two branches.
                SettleDialog(R.id.SettleJzdy);
                }
                else
                {
                    Toast.makeText(this, "未获取到账单,请重新获取!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.SettleXj:
                // The SettleXj, SettleYhj, SettleYj and SettleZkfa dialogs use the bill already in
                // memory, without refetching it.
                SettleDialog(R.id.SettleXj);
                break;
            case R.id.SettleYhj:
                SettleDialog(R.id.SettleYhj);
                break;
            case R.id.SettleYj:
                SettleDialog(R.id.SettleYj);
                break;
            case R.id.SettleZkfa:
                SettleDialog(R.id.SettleZkfa);
                break;
            default:
                break;
        }

    }

    /**
     * Rebuilds the payment-type buttons below the two fixed children of paymentLayout. The buttons
     * are placed three per row in up to four rows, and each one either hands off to an external
     * activity (KUNTENG) or opens an amount dialog for its own payment type.
     */
    public void addPaymentLayout()
    {
        // 移除前两个子项之后的所有行
        for (int i = paymentLayout.getChildCount() - 1; i >= 2; i--)
        {
            paymentLayout.removeViewAt(i);
        }

        // All four rows share one MATCH_PARENT by WRAP_CONTENT params object.
        LinearLayout row1 = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        row1.setLayoutParams(lp);
        LinearLayout row2 = new LinearLayout(this);
        row2.setLayoutParams(lp);
        LinearLayout row3 = new LinearLayout(this);
        row3.setLayoutParams(lp);
        LinearLayout row4 = new LinearLayout(this);
        row4.setLayoutParams(lp);
        // When the list is null or empty, the four empty rows are still added below.
        List<Payment> paylist = TableService.getAllPaymentTypes();
        if (paylist != null && paylist.size() > 0)
        {
            int i = 0;
            for (final Payment payment : paylist)
            {
                // CASH and COUPON get no generated button because SettleXj and SettleYhj already
                // record those two types.
                if (payment.getPaymentType().equals(PaymentTypeEnum.CASH.getCode()))// 现金和优惠券不生成按钮
                    continue;
                if (payment.getPaymentType().equals(PaymentTypeEnum.COUPON.getCode()))
                    continue;
                Button button = new Button(this);
                // i counts only the buttons actually created, so ids run 0, 1, 2 … with no gaps
                // for the skipped types.
                button.setId(i);
                button.setText(payment.getPaymentName());
                button.setBackgroundResource(R.drawable.button_green_bg_single);
                // Zero width with weight 1 makes the buttons in a row share its width equally.
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                        0,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.setMargins(1, 2, 1, 2);
                lp2.weight = 1;
                button.setLayoutParams(lp2);
                button.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The KUNTENG type starts an external activity for result (request code 0)
                        // and settles in onActivityResult. Every other type opens an amount dialog
                        // through SettleDialogPayment.
                        if (payment.getPaymentType().equals(PaymentTypeEnum.KUNTENG.getCode()))
                        {
                            Intent intent = new Intent("kt.org.entry");

                            String printstr = "";
                            if (bill.getDishes() != null)
                            {
                                // Builds a JSON array of strings: a header row, then one row per
                                // dish from getPrintDisheStr. For example,
                                // ["header","line1","line2"]. Names are inserted as-is, without
                                // JSON escaping.
                                String jsonstr = "[\"菜名      单价    数量    小计\"";
                                for (Dish dish : bill.getDishes())
                                {
                                    jsonstr += ",\"" + getPrintDisheStr(dish) + "\"";
                                }
                                jsonstr = jsonstr + "]";
                                // The payload is {"key1":billId,"key2":billNo,"prints":[...]}. It
                                // stays an empty string when the bill has no dish list.
                                printstr = "{\"key1\":" + '"' + bill.getBillId() + '"' + ",\"key2\":" + '"' + bill.getBillNo() + '"' + ",\"prints\":" + jsonstr + "}";
                            }
                            try
                            {
                                intent.putExtra("appName", "YOUR_APP_NAME");
                                // Key text passed to RsaUtils.encryptByRSA as its first argument
                                // for both encrypted extras below.
                                String mstr = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCRFkj3bjJYpghjjqD+TYFUJzCCBoSPEEmVVixMjIYQwoMs9GE6Tk8EKBSt/rc7MxNUnxRtFraStAFOGtbpM1ti7kp1GHAkBaIJaeGbTAMqnnW7MFDwUUeYuN9eslLDqPdWCB1oEQzpq5oBfpWwu8Q8QRc4BYkLBv3ZTH6CWLsi8QIDAQAB";
                                // Both values are RSA-encrypted as UTF-8 bytes and then
                                // Base64-encoded with NO_WRAP, so no line breaks enter the extras.
                                // "money" is the outstanding amount, payable minus paid.
                                intent.putExtra("data", Base64.encodeToString(RsaUtils.encryptByRSA(mstr, printstr.getBytes("UTF-8")), Base64.NO_WRAP));
                                intent.putExtra("money", Base64.encodeToString(RsaUtils.encryptByRSA(mstr, String.valueOf(bill.getPayableCost().subtract(bill.getRealCost())).getBytes("UTF-8")), Base64.NO_WRAP));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
                            // The activity is started even when UTF-8 encoding threw and the
                            // extras were never set.
                            startActivityForResult(intent, 0);
                        }
                        else
                        {
                            SettleDialogPayment(payment.getCptId(), payment.getPaymentType(), payment.getPaymentName());
                        }
                    }

                });
                // Places buttons by their index: 0–2 in row1, 3–5 in row2, 6–8 in row3, and all
                // the rest in row4. For example, 11 buttons fill the rows 3, 3, 3 and 2.
                if (i >= 0 && i <= 2)
                {
                    row1.addView(button);
                }
                else if (i >= 3 && i <= 5)
                {
                    row2.addView(button);
                }
                else if (i >= 6 && i <= 8)
                {
                    row3.addView(button);
                }
                else
                {
                    row4.addView(button);
                }
                // The index advances only here, after a button is added, because the skipped types
                // continue before reaching this line.
                i++;
            }
        }
        // All four rows are added even when they are empty, because the generated buttons may not
        // fill every row.
        paymentLayout.addView(row1);
        paymentLayout.addView(row2);
        paymentLayout.addView(row3);
        paymentLayout.addView(row4);
    }

    /**
     * Formats one print line: the padded name, the unit price, the quantity and the subtotal
     * rounded HALF_UP to 2 places. For example, price 12.50 and quantity 3 give "12.50     3
     * 37.50" after the name.
     */
    private String getPrintDisheStr(Dish dish)
    {
        String disheStr = "";
        disheStr += getPrintDisheNameStr(dish.getDishesName());
        // The real unit price is used only when it differs from the list price and the bill is
        // flagged for special pricing. compareTo is used so that 12.5 and 12.50 count as equal.
        if (dish.getRealUnitPrice().compareTo(dish.getPrice()) != 0 && TrueFalseEnum.TRUE.getCode().equals(bill.getIsSpecialPrice()))
        {
            disheStr += dish.getRealUnitPrice() + "     ";
            disheStr += String.valueOf(dish.getUnitNum()) + "    ";
            disheStr += dish.getRealUnitPrice().multiply(BigDecimal.valueOf(dish.getUnitNum())).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        else
        {
            disheStr += dish.getPrice() + "     ";
            disheStr += String.valueOf(dish.getUnitNum()) + "    ";
            disheStr += dish.getPrice().multiply(BigDecimal.valueOf(dish.getUnitNum())).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return disheStr;
    }

    /**
     * Pads short names so the price column lines up. Names of length 1 get three spaces, length 2
     * two spaces, lengths 3 to 5 one space, and longer names are left unchanged. For example, a
     * one-character name becomes that character plus "   ".
     */
    private String getPrintDisheNameStr(String dishename)
    {
        // A null dish name throws here, since length() is called with no check.
        int len = dishename.length();
        if (len == 1)
        {
            dishename = dishename + "   ";
        }
        else if (len == 2)
        {
            dishename = dishename + "  ";
        }
        else if (len == 3)
        {
            dishename = dishename + " ";
        }
        else if (len == 4)
        {
            dishename = dishename + " ";
        }
        else if (len == 5)
        {
            dishename = dishename + " ";
        }
        return dishename;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 equals Activity.RESULT_CANCELED, so a cancelled external payment
        // records nothing.
        if (resultCode == 0)
        {
            return;
        }
        if (data == null)
        {
            return;
        }
        String str = "";
        String paytype = "";
        // money stays zero when no "money" extra arrives, and a zero amount is then saved.
        BigDecimal money = BigDecimal.ZERO;
        Bundle bundle = data.getExtras();
        // 获取集合中所有的键，payType对应支付方式的代码，money对应此次交易的金额
        Set<String> keys = bundle.keySet();
        StringBuilder strBuilder = new StringBuilder();
        for (String key : keys)
        {
            try
            {
                String mstr = "YOUR_RSA_PRIVATE_KEY";
                // Each extra is expected to be Base64 text (NO_WRAP) of RSA ciphertext, decrypted
                // with the key text above and read as UTF-8.
                byte[] decodeData = RsaUtils.decryptByRSA(mstr, Base64.decode(bundle.getString(key), Base64.NO_WRAP));
                String decryptData = new String(decodeData, "UTF-8");
                strBuilder.append(key + ":" + decryptData + "\n");

                // Only payType "0" sets paytype, so codes "1" to "3" and any unknown code are
                // recorded as KUNTENG below; they only change the toast label.
                if ("payType".equals(key))
                {
                    if ("0".equals(decryptData))
                    {
                        str += "现金";
                        paytype = PaymentTypeEnum.CASH.getCode();
                    }
                    else if ("1".equals(decryptData))
                    {
                        str += "银行卡";
                    }
                    else if ("2".equals(decryptData))
                    {
                        str += "支付宝";
                    }
                    else if ("3".equals(decryptData))
                    {
                        str += "微信 ";
                    }

                }
                if ("money".equals(key))
                {
                    str += "支付： " + decryptData + "￥";
                    // A non-numeric decrypted amount throws NumberFormatException, which the
                    // UnsupportedEncodingException catch below does not handle.
                    money = new BigDecimal(decryptData);
                }

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }
        // The saved type is CASH only when the external app reported "0"; every other result is
        // saved as KUNTENG.
        if (PaymentTypeEnum.CASH.getCode().equals(paytype))
        {
            BillService.savePaymentByType(bill.getBillId(), null, null, null, null, money.toString(), PaymentTypeEnum.CASH.getCode(), null);
        }
        else
        {
            BillService.savePaymentByType(bill.getBillId(), null, null, null, null, money.toString(), PaymentTypeEnum.KUNTENG.getCode(), null);
        }
        reInitCurrentView();
        // After recording the payment, the print-settle flow runs at once, so a fully covered bill
        // is settled without the user pressing a settle button.
        initPopuptWindowdayin();
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the dialog for a settlement button. The two settle ids go straight into their flows,
     * and the other ids inflate the shared settlexj or settlezkfa layout. The view is set before
     * show and the Deal* method runs after it, because each Deal* method looks up its buttons in
     * dialogView.
     */
    public void SettleDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        switch (id)
        {
            case R.id.SettleJzbdy:
                initPopuptWindow();
                break;
            case R.id.SettleJzdy:
                initPopuptWindowdayin();
                break;
            case R.id.SettleXj:
                dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                DealSettleXj(dialogView);
                break;
            case R.id.SettleYhj:
                // SettleYhj reuses the SettleXj layout with only the title changed, and its
                // handler saves COUPON instead of CASH.
                dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                ((TextView) dialogView.findViewById(R.id.TitleWay)).setText("优惠券支付");
                alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                DealSettleYhj(dialogView);
                break;
            case R.id.SettleYj:
                dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                ((TextView) dialogView.findViewById(R.id.TitleWay)).setText("预  结");
                // The pre-settle dialog hides the amount field and turns the amount label into a
                // yes/no question.
                dialogView.findViewById(R.id.SettleXjEdi).setVisibility(View.GONE);
                ((TextView) dialogView.findViewById(R.id.SettleJine)).setText("您确定要预结该账单吗？");
                alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                DealSettleYj(dialogView);
                break;
            case R.id.SettleZkfa:
                // Tables not marked as on sale get a toast and no discount dialog.
                if (bill.getIsOnSaleStr().equals(TrueFalseEnum.FALSE.getCode())) {
                    Toast.makeText(TableSettleActivity.this, "该餐台不支持折扣!", Toast.LENGTH_SHORT).show();
                    return;
                }
                dialogView = getLayoutInflater().inflate(R.layout.settlezkfa, null);
                alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                DealSettleZkfa(dialogView);
                break;
            default:
                break;
        }

    }

    /**
     * Shows the generic amount dialog for a payment type that has a generated button, titled with
     * that type's name. The type id and code are passed through so they are saved with the amount.
     */
    public void SettleDialogPayment(String cptId, String paymentType, String payName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
        dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
        ((TextView) dialogView.findViewById(R.id.TitleWay)).setText(payName);
        alertDialog = builder.create(); // 创建对话框
        alertDialog.setView(dialogView, 0, 0, 0, 0);
        alertDialog.show(); // 显示对话框
        DealSettlePayment(dialogView, cptId, paymentType);
    }

    /**
     * The amount field is prefilled with the outstanding balance. On OK the typed text is saved
     * as-is with the given type id and code, the dialog closes and the bill reloads; cancel only
     * closes it.
     */
    public void DealSettlePayment(View dialogView, final String cptId, final String paymentType)
    {
        Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
        Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
        final EditText SettleXjEdit = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
        // For example, 100.00 payable with 60.00 already paid prefills "40.00".
        SettleXjEdit.setText(String.valueOf(bill.getPayableCost().subtract(bill.getRealCost())));
        SettleXjOK.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String s = SettleXjEdit.getText().toString();
                BillService.savePaymentByType(bill.getBillId(), cptId, null, null, null, s, paymentType, null);
                alertDialog.dismiss();
                reInitCurrentView();
            }
        });
        SettleXjCancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Same flow as DealSettlePayment, but it saves the typed amount as CASH with no type id.
     */
    public void DealSettleXj(View dialogView)
    {
        Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
        Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
        final EditText SettleXjEdit = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
        // Prefilled with payable minus paid, so accepting unchanged pays off the rest.
        SettleXjEdit.setText(String.valueOf(bill.getPayableCost().subtract(bill.getRealCost())));
        SettleXjOK.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String s = SettleXjEdit.getText().toString();
                BillService.savePaymentByType(bill.getBillId(), null, null, null, null, s, PaymentTypeEnum.CASH.getCode(), null);
                alertDialog.dismiss();
                reInitCurrentView();
            }
        });
        SettleXjCancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Same flow as DealSettleXj, but the amount is saved as COUPON.
     */
    public void DealSettleYhj(View dialogView)
    {
        Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
        Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
        final EditText SettleXjEdit = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
        SettleXjEdit.setText(String.valueOf(bill.getPayableCost().subtract(bill.getRealCost())));
        SettleXjOK.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                String s = SettleXjEdit.getText().toString();
                BillService.savePaymentByType(bill.getBillId(), null, null, null, null, s, PaymentTypeEnum.COUPON.getCode(), null);
                alertDialog.dismiss();
                reInitCurrentView();
            }
        });
        SettleXjCancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Loads the discount plans available for this bill into a single-choice list. OK applies the
     * selected plan and cancel removes it. A "300" status from either call shows the server
     * message and closes the activity.
     */
    public void DealSettleZkfa(View dialogView)
    {
        currentPosition = 0;
        ListView zkfaLv = (ListView) dialogView.findViewById(R.id.SettleZkfaLv);
        Button SettleZkfaCancel = (Button) dialogView.findViewById(R.id.SettleZkfaCancel);
        Button SettleZkfaOK = (Button) dialogView.findViewById(R.id.SettleZkfaOK);
        // The map keeps the "id" entry between calls; it is overwritten with the current bill id
        // each time.
        param.put("id", bill.getBillId());
        Page<CashDiscount> page = BillService.getCashDiscount(param);
        datas = page.getDataList();
        ZkLvadapter = new ZkAdapter(datas, this);
        zkfaLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        zkfaLv.setAdapter(ZkLvadapter);
        zkfaLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The toggle is per listener, not per row, so it flips on each tap whatever row is
            // tapped. The adapter's redraw that follows resets every radio from currentPosition.
            private boolean isChecked;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.settleJkfaRadio);
                isChecked = !isChecked;
                radioButton.setChecked(isChecked);
                currentPosition = position;
                // Triggers notifyDataSetChanged, so only the tapped row shows as checked.
                ZkLvadapter.setCurrentPositon(position);
            }
        });
        SettleZkfaCancel.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                DwzAjaxDone done2 = null;
                // Cancelling calls cancleCashDiscount on the selected plan, which is the first
                // plan if none was tapped. An empty or null list skips the call.
                if (datas != null && datas.size() > 0 && datas.get(currentPosition) != null)
                {
                    try
                    {
                        done2 = BillService.cancleCashDiscount(datas.get(currentPosition).getCcdId(), bill.getBillId());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // A null result, from an exception or an empty list, is handled as success: the
                // dialog closes and the bill reloads.
                if (done2 != null && "300".equals(done2.getStatusCode()))
                {
                    Toast.makeText(TableSettleActivity.this, done2.getMessage(), Toast.LENGTH_SHORT).show();
                    TableSettleActivity.this.finish();
                }
                else
                {
                    alertDialog.dismiss();
                    reInitCurrentView();
                }
            }
        });
        SettleZkfaOK.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // With no plans listed, OK just closes the dialog.
                if (datas.size() == 0)
                {
                    alertDialog.dismiss();
                    return;
                }
                DwzAjaxDone done = BillService.saveCashDiscount(datas.get(currentPosition).getCcdId(), bill.getBillId());
                if (done != null && "300".equals(done.getStatusCode()))
                {
                    Toast.makeText(TableSettleActivity.this, done.getMessage(), Toast.LENGTH_SHORT).show();
                    TableSettleActivity.this.finish();
                }
                else
                {
                    // On success the chosen plan's name is shown as confirmation.
                    Toast.makeText(TableSettleActivity.this, datas.get(currentPosition).getDiscountName(), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                    reInitCurrentView();
                }
            }
        });
    }

    /**
     * Adapter for the discount dialog. It holds its own reference to the list and its own selected
     * index, which setCurrentPositon updates before asking the list to redraw.
     */
    class ZkAdapter extends BaseAdapter
    {
        public ArrayList<CashDiscount> datas;
        public Context context;

        public ZkAdapter(ArrayList<CashDiscount> datas, Context context)
        {
            super();
            this.datas = datas;
            this.context = context;
        }

        public int currentPosition = 0;

        public void setCurrentPositon(int currentPosition)
        {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            // Assumes a non-null list; getCashDiscount's data list is passed in directly.
            return datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Standard holder reuse: a fresh row stores its RadioButton in the tag, so recycled
            // rows skip the findViewById lookup.
            Holder holder = null;
            if (convertView == null)
            {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.settlejkfaitem, null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.settleJkfaRadio);
                convertView.setTag(holder);
            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            CashDiscount cashDiscount = datas.get(position);
            holder.radioButton.setText(cashDiscount.getDiscountName());
            // Recycled rows keep their old checked state, so each row is set explicitly. The
            // result is that only the row at currentPosition is checked.
            if (currentPosition != position)
            {
                holder.radioButton.setChecked(false);
            }
            else if (currentPosition == position)
            {
                holder.radioButton.setChecked(true);
            }
            return convertView;
        }

        class Holder
        {
            RadioButton radioButton;
        }
    }

    /**
     * Confirms a pre-settle through BillService.predict. A null result toasts failure, "300" shows
     * the server message and finishes, and any other result toasts success. The reload and dismiss
     * after that run in every branch.
     */
    public void DealSettleYj(View dialogView)
    {
        Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
        Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
        SettleXjOK.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DwzAjaxDone ajax = BillService.predict(bill.getBillId());
                if (ajax != null)
                {
                    if (ajax != null && "300".equals(ajax.getStatusCode()))
                    {
                        Toast.makeText(TableSettleActivity.this, ajax.getMessage(), Toast.LENGTH_SHORT).show();
                        TableSettleActivity.this.finish();
                    }
                    else
                    {
                        Toast.makeText(TableSettleActivity.this, "预结成功!", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(TableSettleActivity.this, "预结失败!", Toast.LENGTH_SHORT).show();
                }
                reInitCurrentView();
                alertDialog.dismiss();
            }
        });
        SettleXjCancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Settle flow that passes "false" as pay's first argument in its first two branches. It
     * refetches the bill and picks a case from its payments. An empty string means nothing has
     * been paid yet, so the full payable is recorded in one go. No balance left settles directly.
     * A balance still owed requires the force-pay permission. When payments is null, nothing
     * happens.
     */
    public void initPopuptWindow()
    {

        loadData();

        // A failed loadData leaves bill as it was. If no fetch ever succeeded, bill is null and
        // this line throws.
        if (bill.getPayments() != null)
        {
            if (bill.getPayments().equals(""))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                // The amount is read-only here because the saved amount is always the full
                // payable, not what the field shows.
                settleXjEdi.setClickable(false);
                settleXjEdi.setFocusable(false);
                settleXjEdi.setText(String.valueOf(bill.getPayableCost()));
                Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                final AlertDialog alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                SettleXjOK.setOnClickListener(new OnClickListener()
                {
                    // These listener fields guard against a second click. After one successful
                    // pay, once is true, the server calls are skipped, s stays "0" and the click
                    // ends with the success toast.
                    private boolean once;
                    private AlertDialog alertDialogs;

                    @Override
                    public void onClick(View v)
                    {
                        String s = "0";
                        if (!once)
                        {
                            // A null result from saveMoneyPayment counts as success here. Only
                            // "300" stops the flow before pay.
                            DwzAjaxDone ajax = BillService.saveMoneyPayment(bill.getBillId(), String.valueOf(bill.getPayableCost()));
                            if (ajax != null && "300".equals(ajax.getStatusCode()))
                            {
                                Toast.makeText(TableSettleActivity.this, ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                TableSettleActivity.this.finish();
                                return;
                            }
                            else
                            {
                                // The result goes into the activity field, so the fully-paid
                                // branch of a later call can reuse it.
                                TableSettleActivity.this.ajax = BillService.pay(bill.getBillId(), "false", "false");
                                if (TableSettleActivity.this.ajax == null || "300".equals(TableSettleActivity.this.ajax.getStatusCode()))
                                {
                                    Toast.makeText(TableSettleActivity.this, TableSettleActivity.this.ajax == null ? "结账失败!" : TableSettleActivity.this.ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                    TableSettleActivity.this.finish();
                                    return;
                                }
                                once = true;
                                // rel "2" means the server wants the minimum-spend confirmation.
                                // Any other rel value ends as settled.
                                s = TableSettleActivity.this.ajax.getRel();
                            }
                        }
                        // A confirmation dialog opens on top of the first one and asks whether to
                        // settle below the minimum spend.
                        if ("2".equals(s))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TableSettleActivity.this); // 先得到构造器
                            View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                            ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                            EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                            TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                            Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                            Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                            settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                            SettleXjOK.setText("确定");
                            settleXjEdi.setVisibility(View.GONE);
                            alertDialogs = builder.create(); // 创建对话框
                            alertDialogs.setView(dialogView, 0, 0, 0, 0);
                            alertDialogs.show(); // 显示对话框
                            SettleXjOK.setOnClickListener(new OnClickListener()
                            {

                                // This nested listener keeps its own once, so repeated taps on the
                                // confirmation send at most one successful pay.
                                private boolean once;

                                @Override
                                public void onClick(View v)
                                {
                                    if (!once)
                                    {
                                        // The third argument becomes "true" only after the user
                                        // has confirmed the minimum-spend prompt.
                                        DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "false", "true");
                                        if (ajax == null || "300".equals(ajax.getStatusCode()))
                                        {
                                            Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                            TableSettleActivity.this.finish();
                                        }
                                        else
                                        {
                                            once = true;
                                            Toast.makeText(TableSettleActivity.this, "结账成功!", Toast.LENGTH_SHORT).show();
                                            TableSettleActivity.this.finish();
                                        }
                                    }
                                }
                            });
                            SettleXjCancel.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Cancel closes both the confirmation and the amount dialog
                                    // under it.
                                    alertDialogs.dismiss();
                                    alertDialog.dismiss();
                                }
                            });
                        }
                        else
                        {
                            Toast.makeText(TableSettleActivity.this, "结账成功!", Toast.LENGTH_SHORT).show();
                            TableSettleActivity.this.finish();
                        }

                    }
                });
                SettleXjCancel.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertDialog.dismiss();
                    }
                });
            }
            else if (bill.getPayableCost().subtract(bill.getRealCost()).floatValue() <= 0)
            {
                // Uses the activity-wide once. After a successful pay here, a later visit skips
                // pay and reads rel from the stored ajax result.
                if (!once)
                {
                    ajax = BillService.pay(bill.getBillId(), "false", "false");
                    if (ajax == null || "300".equals(ajax.getStatusCode()))
                    {
                        Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    else
                    {
                        once = true;
                    }
                }
                // rel "2" asks for the minimum-spend confirmation; any other value finishes the
                // activity with a success toast.
                if (ajax.getRel().equals("2"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                    View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                    ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                    EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                    TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                    Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                    Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                    settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                    SettleXjOK.setText("确定");
                    settleXjEdi.setVisibility(View.GONE);
                    final AlertDialog alertDialog = builder.create(); // 创建对话框
                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                    alertDialog.show(); // 显示对话框
                    SettleXjOK.setOnClickListener(new OnClickListener()
                    {

                        private boolean once;

                        @Override
                        public void onClick(View v)
                        {
                            if (!once)
                            {
                                // Confirmed settle below the minimum spend, with the third
                                // argument "true".
                                DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "false", "true");
                                if (ajax == null || "300".equals(ajax.getStatusCode()))
                                {
                                    Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                    TableSettleActivity.this.finish();
                                }
                                else
                                {
                                    once = true;
                                    TableSettleActivity.this.finish();
                                    Toast.makeText(TableSettleActivity.this, "结账成功", Toast.LENGTH_SHORT).show();

                                }
                            }
                        }

                    });
                    SettleXjCancel.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                        }
                    });
                }
                else
                {
                    // The activity finishes first; the toast is built afterwards with the same
                    // context.
                    finish();
                    Toast.makeText(this, "结账成功", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Reached when something has been paid but a balance is still owed. Settling then
                // needs this permission, and without it only a toast is shown.
                if (UserService.getCurrentUserHasPermission("frontdesk_bill_forcePay:create"))// 强制结账权限
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                    View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                    EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                    TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                    Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                    Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                    settlejine.setText("支付金额不足,请补齐差额后结账,您也可以强制结账");
                    SettleXjOK.setText("强制结账");
                    settleXjEdi.setVisibility(View.GONE);
                    final AlertDialog alertDialog = builder.create(); // 创建对话框
                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                    alertDialog.show(); // 显示对话框
                    SettleXjOK.setOnClickListener(new OnClickListener()
                    {
                        private AlertDialog alertDialogs;
                        private boolean once;

                        @Override
                        public void onClick(View v)
                        {
                            // This outer force-pay listener has no once check, so each tap sends a
                            // fresh pay with both arguments "false".
                            DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "false", "false");
                            if (ajax == null || "300".equals(ajax.getStatusCode()))
                            {
                                Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                TableSettleActivity.this.finish();
                                return;
                            }
                            // When rel is "2", the second pay waits for the minimum-spend
                            // confirmation. Otherwise the else branch sends it straight away.
                            if (ajax.getRel().equals("2"))
                            {

                                AlertDialog.Builder builder = new AlertDialog.Builder(TableSettleActivity.this); // 先得到构造器
                                View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                                ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                                EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                                TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                                Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                                SettleXjOK.setText("确定");
                                settleXjEdi.setVisibility(View.GONE);
                                alertDialogs = builder.create(); // 创建对话框
                                alertDialogs.setView(dialogView, 0, 0, 0, 0);
                                alertDialogs.show(); // 显示对话框
                                SettleXjOK.setOnClickListener(new OnClickListener()
                                {

                                    private boolean once;

                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (!once)
                                        {
                                            // Confirmed force-pay below the minimum spend, with
                                            // the third argument "true".
                                            DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "false", "true");
                                            if (ajax == null || "300".equals(ajax.getStatusCode()))
                                            {
                                                Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                                TableSettleActivity.this.finish();
                                            }
                                            else
                                            {
                                                once = true;
                                                Toast.makeText(TableSettleActivity.this, "部分结账成功", Toast.LENGTH_SHORT).show();
                                                TableSettleActivity.this.finish();
                                            }
                                        }
                                    }

                                });
                                SettleXjCancel.setOnClickListener(new OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Closes both the confirmation and the force-pay dialog
                                        // under it.
                                        alertDialogs.dismiss();
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                // Without the minimum-spend prompt, a second pay with "true" as
                                // its third argument follows the first at once, and success is
                                // reported as a partial settle.
                                if (!once)
                                {
                                    DwzAjaxDone ajax1 = BillService.pay(bill.getBillId(), "false", "true");
                                    if (ajax1 == null || "300".equals(ajax1.getStatusCode()))
                                    {
                                        Toast.makeText(TableSettleActivity.this, ajax1 == null ? "结账失败!" : ajax1.getMessage(), Toast.LENGTH_SHORT).show();
                                        TableSettleActivity.this.finish();
                                    }
                                    else
                                    {
                                        once = true;
                                        Toast.makeText(TableSettleActivity.this, "部分结账成功", Toast.LENGTH_SHORT).show();
                                        TableSettleActivity.this.finish();
                                    }
                                }
                            }
                        }

                    });
                    SettleXjCancel.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                        }
                    });
                }
                else
                {
                    Toast.makeText(this, "您没有强制结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * The same three-case settle flow as initPopuptWindow, run by SettleJzdy and by
     * onActivityResult after an external payment. It differs in the first pay argument: "true" in
     * the no-payment and fully-paid branches and in the force-pay confirmation, and "false" only
     * in the first force-pay call.
     */
    public void initPopuptWindowdayin()
    {

        // Refetches, so a payment just saved by onActivityResult is included when the case is
        // picked.
        loadData();

        if (bill.getPayments() != null)
        {
            if (bill.getPayments().equals(""))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                settleXjEdi.setClickable(false);
                settleXjEdi.setFocusable(false);
                settleXjEdi.setText(String.valueOf(bill.getPayableCost()));
                Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                final AlertDialog alertDialog = builder.create(); // 创建对话框
                alertDialog.setView(dialogView, 0, 0, 0, 0);
                alertDialog.show(); // 显示对话框
                SettleXjOK.setOnClickListener(new OnClickListener()
                {

                    private AlertDialog alertDialogs;
                    private boolean once;

                    @Override
                    public void onClick(View v)
                    {
                        String s = "0";
                        if (!once)
                        {
                            // Records the full payable as a money payment before settling; only a
                            // "300" result stops the flow.
                            DwzAjaxDone ajax = BillService.saveMoneyPayment(bill.getBillId(), String.valueOf(bill.getPayableCost()));
                            if (ajax != null && "300".equals(ajax.getStatusCode()))
                            {
                                Toast.makeText(TableSettleActivity.this, ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                TableSettleActivity.this.finish();
                                return;
                            }
                            else
                            {
                                // Stored in the activity field like its counterpart in
                                // initPopuptWindow, but with "true" as the first argument.
                                TableSettleActivity.this.ajax = BillService.pay(bill.getBillId(), "true", "false");
                                if (TableSettleActivity.this.ajax == null || "300".equals(TableSettleActivity.this.ajax.getStatusCode()))
                                {
                                    Toast.makeText(TableSettleActivity.this, TableSettleActivity.this.ajax == null ? "结账失败!" : TableSettleActivity.this.ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                    TableSettleActivity.this.finish();
                                    return;
                                }
                                once = true;
                                // s keeps "0" on clicks after a success, so those clicks only
                                // toast and finish.
                                s = TableSettleActivity.this.ajax.getRel();
                            }
                        }
                        if ("2".equals(s))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TableSettleActivity.this); // 先得到构造器
                            View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                            ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                            EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                            TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                            Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                            Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                            settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                            SettleXjOK.setText("确定");
                            settleXjEdi.setVisibility(View.GONE);
                            alertDialogs = builder.create(); // 创建对话框
                            alertDialogs.setView(dialogView, 0, 0, 0, 0);
                            alertDialogs.show(); // 显示对话框
                            SettleXjOK.setOnClickListener(new OnClickListener()
                            {

                                private boolean once;

                                @Override
                                public void onClick(View v)
                                {
                                    if (!once)
                                    {
                                        // Confirmed below-minimum settle: both arguments are
                                        // "true".
                                        DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "true", "true");
                                        if (ajax == null || "300".equals(ajax.getStatusCode()))
                                        {
                                            Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                            TableSettleActivity.this.finish();
                                        }
                                        else
                                        {
                                            once = true;
                                            Toast.makeText(TableSettleActivity.this, "结账成功!", Toast.LENGTH_SHORT).show();
                                            TableSettleActivity.this.finish();
                                        }
                                    }
                                }
                            });
                            SettleXjCancel.setOnClickListener(new OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Closes both the confirmation and the amount dialog under it.
                                    alertDialogs.dismiss();
                                    alertDialog.dismiss();
                                }
                            });
                        }
                        else
                        {
                            Toast.makeText(TableSettleActivity.this, "结账成功!", Toast.LENGTH_SHORT).show();
                            TableSettleActivity.this.finish();
                        }

                    }
                });
                SettleXjCancel.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertDialog.dismiss();
                    }
                });
            }
            else if (bill.getPayableCost().subtract(bill.getRealCost()).floatValue() <= 0)
            {
                // Shares the activity-wide once and ajax with initPopuptWindow. A success in
                // either flow makes this branch skip pay and reuse the stored rel.
                if (!once)
                {
                    ajax = BillService.pay(bill.getBillId(), "true", "false");
                    if (ajax == null || "300".equals(ajax.getStatusCode()))
                    {
                        Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    else
                    {
                        once = true;
                    }
                }

                // rel "2" opens the confirmation; any other value finishes with a success toast.
                if (ajax.getRel().equals("2"))
                {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                    View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                    ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                    EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                    TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                    Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                    Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                    settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                    SettleXjOK.setText("确定");
                    settleXjEdi.setVisibility(View.GONE);
                    final AlertDialog alertDialog = builder.create(); // 创建对话框
                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                    alertDialog.show(); // 显示对话框
                    SettleXjOK.setOnClickListener(new OnClickListener()
                    {

                        private boolean once;

                        @Override
                        public void onClick(View v)
                        {
                            if (!once)
                            {
                                // Both arguments are "true" once the user confirms.
                                DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "true", "true");
                                if (ajax == null || "300".equals(ajax.getStatusCode()))
                                {
                                    Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                    TableSettleActivity.this.finish();
                                }
                                else
                                {
                                    once = true;
                                    TableSettleActivity.this.finish();
                                    Toast.makeText(TableSettleActivity.this, "结账成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    });
                    SettleXjCancel.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                        }
                    });
                }
                else
                {
                    finish();
                    Toast.makeText(this, "结账成功", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Balance still owed: force-pay needs the same permission as in initPopuptWindow.
                if (UserService.getCurrentUserHasPermission("frontdesk_bill_forcePay:create"))// 强制结账权限
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this); // 先得到构造器
                    View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                    EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                    TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                    Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                    Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                    settlejine.setText("支付金额不足,请补齐差额后结账,您也可以强制结账");
                    SettleXjOK.setText("强制结账");
                    settleXjEdi.setVisibility(View.GONE);
                    final AlertDialog alertDialog = builder.create(); // 创建对话框
                    alertDialog.setView(dialogView, 0, 0, 0, 0);
                    alertDialog.show(); // 显示对话框
                    SettleXjOK.setOnClickListener(new OnClickListener()
                    {
                        private AlertDialog alertDialogs;
                        private boolean once;

                        @Override
                        public void onClick(View v)
                        {
                            // This first force-pay call passes "false" as its first argument,
                            // unlike the other calls in this flow.
                            DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "false", "false");
                            if (ajax == null || "300".equals(ajax.getStatusCode()))
                            {
                                Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                TableSettleActivity.this.finish();
                                return;
                            }
                            if (ajax.getRel().equals("2"))
                            {

                                AlertDialog.Builder builder = new AlertDialog.Builder(TableSettleActivity.this); // 先得到构造器
                                View dialogView = getLayoutInflater().inflate(R.layout.settlexj, null);
                                ((TextView) dialogView.findViewById(R.id.TitleWay)).setVisibility(View.GONE);
                                EditText settleXjEdi = (EditText) dialogView.findViewById(R.id.SettleXjEdi);
                                TextView settlejine = (TextView) dialogView.findViewById(R.id.SettleJine);
                                Button SettleXjOK = (Button) dialogView.findViewById(R.id.SettleXjOK);
                                Button SettleXjCancel = (Button) dialogView.findViewById(R.id.SettleXjCancel);
                                settlejine.setText("当前账单消费金额不满足最低消费金额，确认结账吗？");
                                SettleXjOK.setText("确定");
                                settleXjEdi.setVisibility(View.GONE);
                                alertDialogs = builder.create(); // 创建对话框
                                alertDialogs.setView(dialogView, 0, 0, 0, 0);
                                alertDialogs.show(); // 显示对话框
                                SettleXjOK.setOnClickListener(new OnClickListener()
                                {

                                    private boolean once;

                                    @Override
                                    public void onClick(View v)
                                    {
                                        if (!once)
                                        {
                                            // The confirmed follow-up passes "true" for both
                                            // arguments.
                                            DwzAjaxDone ajax = BillService.pay(bill.getBillId(), "true", "true");
                                            if (ajax == null || "300".equals(ajax.getStatusCode()))
                                            {
                                                Toast.makeText(TableSettleActivity.this, ajax == null ? "结账失败!" : ajax.getMessage(), Toast.LENGTH_SHORT).show();
                                                TableSettleActivity.this.finish();
                                            }
                                            else
                                            {
                                                once = true;
                                                TableSettleActivity.this.finish();
                                                Toast.makeText(TableSettleActivity.this, "部分结账成功", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }

                                });
                                SettleXjCancel.setOnClickListener(new OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Closes both the confirmation and the force-pay dialog
                                        // under it.
                                        alertDialogs.dismiss();
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                            else
                            {
                                if (!once)
                                {
                                    // Without the minimum-spend prompt, a second pay with both
                                    // arguments "true" is sent straight away and reported as a
                                    // partial settle.
                                    DwzAjaxDone ajax1 = BillService.pay(bill.getBillId(), "true", "true");
                                    if (ajax1 == null || "300".equals(ajax1.getStatusCode()))
                                    {
                                        Toast.makeText(TableSettleActivity.this, ajax1 == null ? "结账失败!" : ajax1.getMessage(), Toast.LENGTH_SHORT).show();
                                        TableSettleActivity.this.finish();
                                    }
                                    else
                                    {
                                        once = true;
                                        TableSettleActivity.this.finish();
                                        Toast.makeText(TableSettleActivity.this, "部分结账成功", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    });
                    SettleXjCancel.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                        }
                    });
                }
                else
                {
                    Toast.makeText(this, "您没有强制结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Refetches the bill through loadData, so a reload picks up server-side changes such as saved
     * payments or discounts.
     */
    @Override
    protected void reLoadData()
    {
        loadData();
    }

    /**
     * Re-renders through describeView, which also re-creates the dish adapter, rewires the notes
     * button and rebuilds the payment buttons from the refreshed bill.
     */
    @Override
    protected void reDescribeView()
    {
        describeView();
    }

}
