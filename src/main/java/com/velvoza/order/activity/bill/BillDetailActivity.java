/*
 * Shows one bill's dishes, header and totals, and lets staff act on single dishes and on the whole
 * bill. onCreate reads the bill id and launch source from the Intent and builds the views.
 * loadData fetches the bill and the cancel reasons. describeView labels and enables everything
 * from the bill's status and type. Per-dish actions (urge, serve, cancel, add, remark, set
 * replacement) are public methods that call BillService or open another activity. Most of them,
 * and onResume, the shake listener and the edit button, go back through reInitCurrentView, which
 * refetches the bill via the shared params map.
 */
package com.velvoza.order.activity.bill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.enums.BillStatusEnum;
import com.velvoza.core.enums.DishesStatusEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CancelDishReason;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishCp;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.order.R;
import com.velvoza.order.activity.CancelDishActivity;
import com.velvoza.order.activity.DishSetReplaceDialog;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.MenuActivity;
import com.velvoza.order.activity.table.TableSettleActivity;
import com.velvoza.order.adapter.BillDishesAdapter;
import com.velvoza.order.adapter.TuicaiAdapter;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.hardware.ShakeListener;
import com.velvoza.order.hardware.ShakeListener.OnShakeListener;
import com.velvoza.order.widget.CustomBillDetail;
import com.velvoza.order.widget.CustomBillDetail.BilDetailListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillDetailActivity extends BaseActivity
{

    private Bill bill;

    private View mHeader;

    private View mFooter;

    private ListView listView;

    private BillDishesAdapter listAdapter;

    private ImageView backView;

    private TextView title_text;

    /**
     * 本单备注
     */
    private TextView bill_notes;

    private LinearLayout billDetail_Foot;

    /**
     * 退菜原因列表
     */
    private List<CancelDishReason> reasons;

    /**
     * 退菜原因Id
     */
    private String reasonsId;

    /**
     * Holds only the "id" put in onCreate; loadData, reLoadData, huacai and recheck all pass this
     * same map to BillService.getBillDetail, so the bill shown is always the one this activity was
     * launched for.
     */
    private Map<String, Object> params = new WeakHashMap<String, Object>();

    /**
     * Index of the highlighted list row, or -1 for none. dishItem_listener toggles it,
     * showDishPrbz forwards it, and reDescribeView scrolls back to it after a redraw.
     */
    private int focusItem = -1;

    /**
     * 是否首次创建视图，首次时为列表添加底部
     */
    protected boolean isNew = true;

    /**
     * 摇晃处理
     */
    ShakeListener shakeListener;

    /**
     * 催菜开关 true：开启 false：关闭
     */
    public static boolean cuicaiFlag = true;

    /**
     * 菜品清单-左边标题
     */
    private TextView billNoTitle;

    /**
     * 账单号或同步暗号
     */
    private TextView billNo;

    /**
     * 台 号
     */
    private TextView tabNo;

    /**
     * 服务信息
     */
    private TextView serviceInfo;

    private CustomBillDetail cBillDetail;

    private LinearLayout billGone;

    // 以下是底部按钮-开始
    /**
     * 底部-快速点菜
     */
    private LinearLayout linearLayout_ksdc;

    /**
     * 底部-选菜下单
     */
    private LinearLayout linearLayout_xiadan;

    /**
     * 底部-结账
     */
    private LinearLayout linearLayout_jiezhang;

    /**
     * 底部-菜牌
     */
    private LinearLayout linearLayout_menu;

    /**
     * 底部-备注
     */
    private LinearLayout linearLayout_prbz;

    /**
     * 底部-全选修改
     */
    private LinearLayout linearLayout_qxxg;

    // 以下是底部按钮-结束
    /**
     * 菜总数
     */
    private TextView dishTotalNum;

    /**
     * 菜总价
     */
    private TextView dishTotalPrice;

    public static int fixposition;

    // 启动来源
    private String from;

    /**
     * 点菜总数量
     */
    private float totalDisheNum;

    /**
     * 点菜总花费
     */
    private BigDecimal totalDishePrice;

    /**
     * Text of the quantity field when the cancel dialog opened, such as "3.0"; the confirm button
     * rejects any larger count.
     */
    private String initialCount;

    /**
     * Runs on the main thread, so layout changes requested from onChangeSize are applied on the UI
     * thread. Code 1 hides billGone and lets the list fill its parent; code 2 only shows billGone
     * again and leaves the list's fill-parent params in place.
     */
    Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            int keyboardChange = msg.getData().getInt("keyboardChange");
            switch (keyboardChange)
            {
            // 键盘出现
                case 1:
                    billGone.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT);
                    listView.setLayoutParams(params);
                    break;
                // 键盘消失
                case 2:
                    billGone.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The settle button starts hidden and is shown only when the bill's status equals
     * PLACE_ORDER's code. In that case the remark button is hidden instead, so the two never show
     * together after onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        setContentView(R.layout.bill_detail);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        // The map entry must be in place before any data load, since every getBillDetail call
        // reads it.
        params.put("id", intent.getStringExtra("id"));
        linearLayout_jiezhang = (LinearLayout) this.findViewById(R.id.billDetail_jiezhangLL);
        linearLayout_jiezhang.setVisibility(View.GONE);
        if (BillService.getBillStatus(intent.getStringExtra("id")).equals(BillStatusEnum.PLACE_ORDER.getCode()))
        {
            jiezhang_listener listener = new jiezhang_listener();
            linearLayout_prbz = (LinearLayout) this.findViewById(R.id.billDetail_prbzLL);
            linearLayout_prbz.setVisibility(View.GONE);
            linearLayout_jiezhang.setVisibility(View.VISIBLE);
            // Attached only here; in any other status the settle button stays hidden and has no
            // listener.
            linearLayout_jiezhang.setOnClickListener(listener);
        }
        this.initCurrentView();
    }

    /**
     * 动态调整高度
     */
    private void adaptHeight()
    {
        // 获取窗口的高度
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // 找到要调整高度的控件
        RelativeLayout rLToAdaptHeight = (RelativeLayout) findViewById(R.id.billDetailTitle);

        // UNSPECIFIED with size 0 lets each view report its natural size with no parent limit.
        int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // 量出调整高度的控件的高度
        rLToAdaptHeight.measure(width, height);
        int rLToAdaptHeightHeight = rLToAdaptHeight.getMeasuredHeight();

        // 找到占位需要的控件
        RelativeLayout rLSeatForPlace = (RelativeLayout) findViewById(R.id.billDetail_R2);
        rLSeatForPlace.measure(width, height);
        // This and the next two blocks read getHeight, the size from the last layout pass, not the
        // measured size. Their values therefore depend on whether layout has already run.
        int rLSeatForPlaceHeight = rLSeatForPlace.getHeight();

        // 找到占位需要的控件
        TextView tvSeatForPlace = (TextView) findViewById(R.id.billDetail_service);
        tvSeatForPlace.measure(width, height);
        int tvSeatForPlaceHeight = tvSeatForPlace.getHeight();

        // 找到占位需要的控件
        ImageView ivSeatForPlace = (ImageView) findViewById(R.id.billDetail_listHeader);
        ivSeatForPlace.measure(width, height);
        // Adds 10 pixels of spacing on top of the header image's height.
        int ivSeatForPlaceHeight = ivSeatForPlace.getHeight() + 10;

        // 找到占位
        billDetail_Foot = (LinearLayout) findViewById(R.id.billDetail_Foot);
        billDetail_Foot.measure(width, height);
        int billDetailFootHeight = billDetail_Foot.getMeasuredHeight();

        int sumHeight = rLToAdaptHeightHeight + rLSeatForPlaceHeight + tvSeatForPlaceHeight + ivSeatForPlaceHeight
                + billDetailFootHeight;

        // 需要调整控件的高度
        int adaptHeight = screenHeight - sumHeight - 50;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = adaptHeight;
        listView.setLayoutParams(params);
    }

    @Override
    protected void initCurrentView()
    {
        super.initCurrentView();
        // 界面发生更改时的布局
        billGone = (LinearLayout) this.findViewById(R.id.bill_gone);
        // 自定义View，尺寸变化时通知调整布局
        cBillDetail = (CustomBillDetail) this.findViewById(R.id.CustomBillDetail);
        cBillDetail.setBillDetailListner(new BilDetailListener()
        {
            @Override
            public void onChangeSize(int w, int h, int oldw, int oldh)
            {
                int keyboardChange;
                if (h < oldh)
                {
                    keyboardChange = 1;
                }
                else
                {
                    keyboardChange = 2;
                }
                // Layout changes are posted through the handler rather than applied inside the
                // size callback.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("keyboardChange", keyboardChange);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        
        listView = (ListView) findViewById(R.id.disheslist);

        // 菜品清单-底部
        mFooter = getLayoutInflater().inflate(R.layout.bill_deatail_footer, null);

        // 增加列表底部
        if (isNew)
        {
            // addFooterView comes before setAdapter in describeView.
            listView.addFooterView(mFooter);
        }

        listView.setDivider(getResources().getDrawable(R.drawable.billdetailline));
       
        backView = (ImageView) findViewById(R.id.go_back);
        title_text = (TextView) findViewById(R.id.title_text);
        billNoTitle = (TextView) findViewById(R.id.billDetail_billNo_title);
        billNo = (TextView) findViewById(R.id.billDetail_billNo);
        tabNo = (TextView) findViewById(R.id.billDetail_tabNo);
        serviceInfo = (TextView) findViewById(R.id.billDetail_service);

        linearLayout_qxxg = (LinearLayout) this.findViewById(R.id.billDetail_qxxgLL);
        linearLayout_prbz = (LinearLayout) this.findViewById(R.id.billDetail_prbzLL);
        linearLayout_ksdc = (LinearLayout) this.findViewById(R.id.billDetail_ksdcLL);
        linearLayout_xiadan = (LinearLayout) this.findViewById(R.id.billDetail_xiadanLL);
        linearLayout_jiezhang = (LinearLayout) this.findViewById(R.id.billDetail_jiezhangLL);

        dishTotalNum = (TextView) this.findViewById(R.id.billDetail_totalNum);
        dishTotalPrice = (TextView) this.findViewById(R.id.billDetail_totalPrice);

        findViewById(R.id.bill_xiadan_home).setOnClickListener(new OnClickListener()
        {
            // Sets the static MainActivity.billFlag before starting MainActivity so that screen
            // can read it on arrival.
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(BillDetailActivity.this, MainActivity.class);
                MainActivity.billFlag = true;
                startActivity(intent);
            }
        });
        // 初始化摇晃监听
        shakeListener = new ShakeListener(this);
        // Created here but started only in onResume and stopped in onPause, onStop and onDestroy.
        shakeListener.setOnShakeListener(new Shake());
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData()
    {
        // 清单详情
        bill = BillService.getBillDetail(params, false);
        // 退菜原因
        reasons = BillService.getTuiCaiYuanYin();
        // 计算总花费及总数量
        initTotal();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void describeView()
    {
        if (bill == null)
        {
            Toast.makeText(this, "无账单数据", Toast.LENGTH_SHORT).show();
            return;
        }
        listAdapter = new BillDishesAdapter(this, bill.getDishes(), bill);
        
        img_listener listener = new img_listener();
        backView.setOnClickListener(listener);
        String titleText = "账单明细";
        // The title suffix is chosen per status code: "1" not ordered, "2" or "4" ordered, "9"
        // partly ordered, "3", "8" or "10" finished. Any other code keeps the plain title.
        if (bill.getBillStatus().equals("1")){
            titleText = titleText + " 未下单";
        }
        if (bill.getBillStatus().equals("2")||bill.getBillStatus().equals("4")){
            titleText = titleText + " 已下单";
        }
        if (bill.getBillStatus().equals("9")){
            titleText = titleText + " 部分下单";
        }
        if (bill.getBillStatus().equals("3")||bill.getBillStatus().equals("8")||bill.getBillStatus().equals("10")){
            titleText = titleText + " 已完结";
            // For finished bills the whole list is disabled, so rows can no longer be selected.
            listView.setEnabled(false);
        }
        
        title_text.setText(titleText);
        if(bill.getBillType().equals("自助账单")){
            billNoTitle.setText("同步暗号:");
            tabNo.setText("未开台");
        }
        
        if (bill.getBillType().equals("普通账单")) {
        	billNoTitle.setText("账单号:");
            billNo.setText(bill.getBillNo());
            if(bill.getBillNo()==null||bill.getBillNo()==""){
            	tabNo.setVisibility(View.GONE);
            }else{
            	tabNo.setText(bill.getTabNo());
            }
            
        }
        if (bill.getBillType().equals("外卖账单")) {
            billNoTitle.setText("账单号:");
            billNo.setText(bill.getBillNo());
            tabNo.setText("外卖单");
        }
        if (bill.getTabNo() != null && bill.getTabNo() != "") {
            tabNo.setText(bill.getTabNo());
        }
        if (bill.getServiceStr() != null && bill.getServiceStr() != "")
        {
        	serviceInfo.setText(bill.getServiceStr());
        }
        
        dishItem_listener itemListener = new dishItem_listener();
        listView.setOnItemClickListener(itemListener);
        // Called before setAdapter, so it acts on an empty list; focus is restored later in
        // reDescribeView.
        listView.setSelection(1);
        listView.setAdapter(listAdapter);
        // 设置高度自适应
        adaptHeight();
        
        // 底部处理
        // 点击修改事件
        qxxg_listener qxxglistener = new qxxg_listener();
        // setOnClickListener makes a view clickable, so setClickable(false) must come after it for
        // the disable to hold; the same order is kept for every footer button.
        linearLayout_qxxg.setOnClickListener(qxxglistener);
        // 特定状态下此功能不可用
        if (bill.getBillStatus().equals("3") || bill.getBillStatus().equals("4") || bill.getBillStatus().equals("8") || bill.getBillStatus().equals("10"))
        {
            linearLayout_qxxg.setClickable(false);
            ImageView qxxg = (ImageView) linearLayout_qxxg.findViewById(R.id.billdetail_qxxg);
            qxxg.setImageResource(R.drawable.billdetail_qxxg);
        }

        prbz_listener prListener = new prbz_listener();
        linearLayout_prbz.setOnClickListener(prListener);
        // Bill remark is allowed only outside statuses 2, 3, 4, 8 and 10. The enabled and disabled
        // icons are different drawables.
        if (bill.getBillStatus().equals("2") || bill.getBillStatus().equals("3") || bill.getBillStatus().equals("4") || bill.getBillStatus().equals("8") || bill.getBillStatus().equals("10"))
        {
            linearLayout_prbz.setClickable(false);
            ImageView prbz = (ImageView) linearLayout_prbz.findViewById(R.id.billdetail_prbz);
            prbz.setImageResource(R.drawable.billdetail_prbz);
        }
        else
        {
            linearLayout_prbz.setClickable(true);
            ImageView prbz = (ImageView) linearLayout_prbz.findViewById(R.id.billdetail_prbz);
            prbz.setImageResource(R.drawable.bill_detail_prbz);
        }
        ksdc_listener ksdclistener = new ksdc_listener();
        linearLayout_ksdc.setOnClickListener(ksdclistener);
        // A finished bill or one without a table never takes quick orders; otherwise the button is
        // clickable exactly when isOnlinePayment is not TrueFalseEnum.TRUE's code. The same icon is
        // used in both branches.
        if (bill.getBillStatus().equals("3") || bill.getBillStatus().equals("10") || bill.getBillStatus().equals("8") || bill.getTabNo() == null || bill.getTabNo().equals(""))
        {
            linearLayout_ksdc.setClickable(false);
            ImageView ksdc = (ImageView) linearLayout_ksdc.findViewById(R.id.billdetail_ksdc);
            ksdc.setImageResource(R.drawable.billdetail_ksdc);
        }
        else
        {
            if(TrueFalseEnum.TRUE.getCode().equals(bill.getIsOnlinePayment())){
                linearLayout_ksdc.setClickable(false);
            }else{
                linearLayout_ksdc.setClickable(true);
            }
            ImageView ksdc = (ImageView) linearLayout_ksdc.findViewById(R.id.billdetail_ksdc);
            ksdc.setImageResource(R.drawable.billdetail_ksdc);
        }

        xiadan_listener xiadanListener = new xiadan_listener();
        linearLayout_xiadan.setOnClickListener(xiadanListener);
        // Select-and-order is blocked for statuses 2, 3 and 8 and allowed otherwise, with matching
        // icons.
        if (bill.getBillStatus().equals("2") || bill.getBillStatus().equals("3") || bill.getBillStatus().equals("8"))
        {
            linearLayout_xiadan.setClickable(false);
            ImageView xiadan = (ImageView) linearLayout_xiadan.findViewById(R.id.billdetail_xiadan);
            xiadan.setImageResource(R.drawable.billdetail_xiadan);
        }
        else
        {
            linearLayout_xiadan.setClickable(true);
            ImageView xiadan = (ImageView) linearLayout_xiadan.findViewById(R.id.billdetail_xiadan);
            xiadan.setImageResource(R.drawable.bill_detail_xiadan);
        }

        // 本单备注
        if (bill != null)
        {
            String tempNotes = "";
            // 忌口
            if (bill.getAvoidfoodNameArray() != null && !bill.getAvoidfoodNameArray().equals(""))
            {
                tempNotes += bill.getAvoidfoodNameArray();
            }
            // 口味
            if (bill.getTasteNameArray() != null && !bill.getTasteNameArray().equals(""))
            {
                tempNotes += bill.getTasteNameArray();
            }
            // 辣度
            if (bill.getPungentLevel() != null && !bill.getPungentLevel().equals(""))
            {
                String[] levels = new String[] { "默认辣度", "不辣", "微辣", "中辣", "辣", "特辣" };
                // The pungent level must be an integer string from 0 to 5 to index the labels.
                // Example: "2" appends "微辣,".
                tempNotes += levels[Integer.parseInt(bill.getPungentLevel())] + ",";
            }
            if (bill.getNotes() != null && !bill.getNotes().equals(""))
            {
                tempNotes += bill.getNotes();
            }
            bill_notes = (TextView) findViewById(R.id.bill_notes);

            if (tempNotes.length() > 0)
            {
                bill_notes.setText("整单备注：" + tempNotes);
            }
            else
            {
                bill_notes.setText("整单备注：无");
            }
        }

        // 设置点菜数量及价格
        this.dishTotalNum.setText(Html.fromHtml("<font color ='black'>数量:</font>" + "<font color = '#399000'>" + totalDisheNum + "份</font>"));
        this.dishTotalPrice.setText(Html.fromHtml("<font color ='black'>总价:</font>" + "<font color = '#399000'>" + totalDishePrice + "元</font>"));
    }

    /**
     * 计算总花费及总数量
     */
    public void initTotal()
    {
        totalDisheNum = 0;
        if (bill == null)
        {
            return;
        }
        List<Dish> dishes = bill.getDishes();
        if (dishes != null && dishes.size() > 0)
        {
            for (Dish dish : dishes)
            {
                if (!DishesStatusEnum.UNSERVE_CANCEL.getCode().equals(dish.getDishesStatus()) && !DishesStatusEnum.SERVED_CANCEL.getCode().equals(dish.getDishesStatus()))
                {
                    totalDisheNum += dish.getUnitNum();
                }
            }
        }
        this.totalDishePrice = bill.getOriCost();

    }

    /**
     * 价格和数量的累加
     * @param num
     * @param dish
     */
    public void changeTotal(float num, Dish dish)
    {
        totalDisheNum += num;
        BigDecimal price = dish.getRealUnitPrice().multiply(new BigDecimal(num));
        totalDishePrice = totalDishePrice.add(price);
        this.dishTotalNum.setText(Html.fromHtml("<font color ='black'>数量:</font>" + "<font color = '#399000'>" + totalDisheNum + "份</font>"));
        this.dishTotalPrice.setText(Html.fromHtml("<font color ='black'>总价:</font>" + "<font color = '#399000'>" + totalDishePrice + "元</font>"));
    }

    /**
     * 清单修改-取消修改按钮
     */
    public void reSetData()
    {
        // The server-side revert (quXiaoXG) happens first, so the rebuild shows the reverted bill.
        BillService.quXiaoXG(bill.getBillId());
        this.reInitCurrentView();
    }

    /**
     * 清单界面-催菜
     */
    public void cuicai(String dishId, String isSet)
    {
        cuicaiFlag = true;
        if (cuicaiFlag)
        {
            Intent intent = new Intent(BillDetailActivity.this, BillUrgeDishActivity.class);
            intent.putExtra("type", "dish");
            intent.putExtra("id", dishId);
            intent.putExtra("isSet", isSet);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(BillDetailActivity.this, "您刚刚已经催过菜了!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清单界面-退菜
     */
    @SuppressLint("ShowToast")
    public void tuicai(String id)
    {
        // Cancelling a dish requires the frontdesk_bill_tuicai:create permission; otherwise only a
        // toast is shown.
        if (UserService.getCurrentUserHasPermission("frontdesk_bill_tuicai:create"))
        {
            Intent intent = new Intent(BillDetailActivity.this, CancelDishActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, "您没有退菜权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清单界面-划菜
     */
    public void huacai(final String dishId, final String isSet)
    {
        // BillService.huacai runs only on the positive button. The bill is then refetched before
        // the adapter gets the new dishes, so the served state appears without a full view
        // rebuild.
        new AlertDialog.Builder(this).setTitle("确定划菜吗？？").setMessage("确定菜肴烹饪完成并已上桌得到客户的确认").setPositiveButton("确定",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        BillService.huacai(dishId, isSet);
                        bill = BillService.getBillDetail(params, false);
                        if (bill == null)
                        {
                            Toast.makeText(BillDetailActivity.this, "无账单数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listAdapter.setDishes(bill.getDishes(), bill);
                        listAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
        }).show();
    }

    /**
     * 清单界面-删菜
     */
    public void shancai(String dishId, String isSet)
    {
        // Only redraws the adapter with the data it already holds; the bill is not fetched again
        // here.
        BillService.shancai(bill.getBillId(), dishId, isSet);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 清单界面-加菜
     */
    public MobileRspResult jiacai(String dishId, String dishCount,String remark)
    {
        // The result is shown as a toast by orderDish and also returned so the caller can act on
        // the status code.
        MobileRspResult ret = BillService.updateDish(bill.getBillId(), dishId, dishCount,remark);
        orderDish(ret, dishId, dishCount,remark);
        return ret;
    }

    /**
     * 加菜结果提示
     */
    private void orderDish(MobileRspResult ret, String dishId, String dishCount, String remark)
    {
        // Status codes other than LOGIC_ERROR, SUCCESS and ERROR show nothing.
        if (StatusCodeEnum.LOGIC_ERROR.getCode().equals(ret.getStatusCode()))
        {
            Toast.makeText(this, ret.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else if (StatusCodeEnum.SUCCESS.getCode().equals(ret.getStatusCode()))
        {
            String stockMsg = "";
            // On success, the stock message is appended only when stockResult is "1"; otherwise
            // the toast ends with an empty line after the message.
            if ("1".equals((String) ret.getMap().get("stockResult")))
            {
                stockMsg = ret.getMap().get("stockMessage");
            }
            Toast.makeText(this, ret.getMessage() + "\n" + stockMsg, Toast.LENGTH_SHORT).show();
        }
        else if (StatusCodeEnum.ERROR.getCode().equals(ret.getStatusCode()))
        {
            Toast.makeText(this, ret.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清单界面-增加套餐
     */
    public MobileRspResult jiacaiSet(String dishId, String dishCount,String remark)
    {
        // Same flow as jiacai but through updateDishSet, with feedback from orderDishSet.
        MobileRspResult ret = BillService.updateDishSet(bill.getBillId(), dishId, dishCount, remark);
        orderDishSet(ret, dishId, dishCount, remark);
        return ret;
    }

    /**
     * 增加套餐结果提示
     */
    private void orderDishSet(MobileRspResult ret, String dishId, String dishCount, String remark)
    {
        if (StatusCodeEnum.LOGIC_ERROR.getCode().equals(ret.getStatusCode()))
        {
            Toast.makeText(this, ret.getMessage(), Toast.LENGTH_SHORT).show();
        }
        else if (StatusCodeEnum.SUCCESS.getCode().equals(ret.getStatusCode()))
        {
            String stockMsg = "";
            if ("1".equals((String) ret.getMap().get("stockResult")))
            {
                stockMsg = ret.getMap().get("stockMessage");
            }
            Toast.makeText(this, ret.getMessage() + "\n" + stockMsg, Toast.LENGTH_SHORT).show();
        }
        else if (StatusCodeEnum.ERROR.getCode().equals(ret.getStatusCode()))
        {
            Toast.makeText(this, ret.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清单界面-退菜原因选择
     */
    public void showtuicaiReason(final String dishId, final float saleNum, final String isSet)
    {
        // 退菜权限管控
        if (!UserService.getCurrentUserHasPermission("frontdesk_bill_tuicai:create"))
        {
            Toast toast = Toast.makeText(getApplicationContext(), "您没有退菜权限！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (reasons == null || reasons.size() <= 0)
        {
            Toast.makeText(this, "请在后台设置退菜原因！", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialogview, null);
        builder.setView(layout);
        // show() returns the dialog, kept so the confirm and cancel buttons can dismiss it.
        final AlertDialog alertDialog = builder.show();
        ImageView minus = (ImageView) layout.findViewById(R.id.minus);
        ImageView add = (ImageView) layout.findViewById(R.id.add);
        final EditText countEdit = (EditText) layout.findViewById(R.id.tuicai_count);
        // "" + saleNum prints the float form, so 3 becomes "3.0"; initialCount keeps that text as
        // the upper limit.
        countEdit.setText("" + saleNum);
        initialCount = countEdit.getText().toString();
        countEdit.setSelection(countEdit.getText().length());
        Button queding_button = (Button) layout.findViewById(R.id.dialog_button_ok);
        Button quxiao_button = (Button) layout.findViewById(R.id.dialog_button_cancel);
        final RadioButton Xhyuanliao_button = (RadioButton) layout.findViewById(R.id.yixiaohaoyuanliao);
        final RadioButton Wxhyuanliao_button = (RadioButton) layout.findViewById(R.id.weixiaohaoyuanliao);

        String[] text;
        text = new String[reasons.size()];
        for (int i = 0; i < reasons.size(); i++)
        {
            text[i] = reasons.get(i).getName();
        }
        // 默认选中第一项
        setReasonsId(reasons.get(0).getReaId());

        ListView listview = (ListView) layout.findViewById(R.id.select_listview);
        TuicaiAdapter adapter = new TuicaiAdapter(this, reasons);
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position maps straight to reasons because TuicaiAdapter is built on the same
                // list.
                setReasonsId(reasons.get(position).getReaId());

            }

        });

        minus.setOnClickListener(new OnClickListener()
        {
            // Keeps its own counter starting at saleNum instead of reading the field. It steps
            // down by 1 only while above 1, rounded to one decimal. Example: 2.5 gives 1.5, then
            // 0.5, then stays at 0.5.
            float tuicaicount = saleNum;

            public void onClick(View v)
            {
                if (tuicaicount > 1)
                {
                    tuicaicount = tuicaicount - 1;
                    tuicaicount = new BigDecimal(tuicaicount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                countEdit.setText("" + tuicaicount);
            }
        });

        add.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Reads the current field text and steps up by 1 only while the value is below
                // saleNum; text that is no number is handled as the confirm button does.
                float tuicaicount;
                try
                {
                    tuicaicount = Float.parseFloat(countEdit.getText().toString());
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(BillDetailActivity.this, "数值错误，请重新输入！", Toast.LENGTH_SHORT).show();
                    countEdit.setText("1.0");
                    return;
                }
                if (tuicaicount < saleNum)
                {
                    tuicaicount = tuicaicount + 1;
                }
                countEdit.setText("" + tuicaicount);
            }

        });

        queding_button.setOnClickListener(new OnClickListener()
        {
            private Float tuicaiCount;

            private boolean panduan;

            public void onClick(View v)
            {
                try
                {
                    // Parses and rounds half-up to one decimal, then writes it back. Example:
                    // "2.26" becomes 2.3. Any parse failure sets panduan to false.
                    tuicaiCount = Float.valueOf(countEdit.getText().toString());
                    tuicaiCount = new BigDecimal(tuicaiCount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    countEdit.setText(String.valueOf(tuicaiCount));
                    panduan = true;
                }
                catch (Exception e)
                {
                    panduan = false;
                }
                if (!panduan)
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "数值错误，请重新输入！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // 如果输入错误 输入值设置成1
                    countEdit.setText("1.0");
                }
                else if (tuicaiCount > Float.valueOf(initialCount))
                {
                    Toast toast = Toast.makeText(getApplicationContext(), "输入的数值不符合要求！！！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                else
                {
                    // 判断原料情况
                    if (!Xhyuanliao_button.isChecked() && !Wxhyuanliao_button.isChecked())
                    {
                        Toast.makeText(BillDetailActivity.this, "必须选择是否消耗原料", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The boolean sent to cancelDish is true when Wxhyuanliao_button is checked
                    // and false when Xhyuanliao_button is. The count sent is the rounded text
                    // written back above.
                    if (Wxhyuanliao_button.isChecked())
                    {
                        BillService.cancelDish(dishId, getReasonsId(), "" + countEdit.getText(), true, isSet, "");
                    }
                    else
                    {
                        BillService.cancelDish(dishId, getReasonsId(), "" + countEdit.getText(), false, isSet, "");
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), "退菜成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    alertDialog.dismiss();
                    // The rebuild picks up the reduced dish list and the new totals.
                    reInitCurrentView();
                }

            }
        });

        quxiao_button.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {

                // Only dismisses the dialog; nothing is sent.
                Toast toast = Toast.makeText(getApplicationContext(), "取消退菜", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 废弃的退菜原因选择
     * @param dishId
     * @param saleNum
     * @param isSet
     */
    @Deprecated
    private void recheck(final String dishId, final float saleNum, final String isSet)
    {
        if (reasons.size() <= 0)
        {
            return;
        }
        String[] text;
        text = new String[reasons.size()];
        for (int i = 0; i < reasons.size(); i++)
        {
            text[i] = reasons.get(i).getName();
        }
        // 默认选中第一项
        setReasonsId(reasons.get(0).getReaId());

        new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(text, 0, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                setReasonsId(reasons.get(which).getReaId());
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                BillService.cancelDish(dishId, getReasonsId(), "", false, isSet, "");
                Toast toast = Toast.makeText(getApplicationContext(), "退菜成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dialog.dismiss();

                bill = BillService.getBillDetail(params, false);
                listAdapter.setDishes(bill.getDishes(), bill);
                focusItem = -1;
                listAdapter.setFocusItem(focusItem);
                listAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 清单界面-菜品备注
     */
    public void showDishPrbz(String id, String isSet)
    {
        // Passes focusItem along with the dish id, the "dish" type and the isSet flag to the
        // remark screen.
        Intent intent = new Intent(BillDetailActivity.this, BillDetailRemarkActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("type", "dish");
        intent.putExtra("focusItem", this.focusItem);
        intent.putExtra("isSet", isSet);
        startActivity(intent);
    }

    /**
     * 按套餐原菜替换 替换套餐可替菜
     */
    public void replaceDishSet(Dish dish)
    {
        // 根据套餐Id获取替换套餐可替菜
        ArrayList<Dish> canReplace = BillService.findByRestIdAndDishesSet(dish.getDishSetId());
        Intent intent = new Intent(this, DishSetReplaceDialog.class);
        intent.putExtra("datas", canReplace);
        intent.putExtra("dish", dish);
        intent.putExtra("from", "replaceDishSet");
        startActivity(intent);
    }

    /**
     * 按套餐替换另一套餐
     */
    public void replaceDishSet2(Dish dish)
    {
        // 根据套餐Id获取替换套餐列表
        ArrayList<Dish> canReplaceDishSet = BillService.findByRestIdAndDishesSet(dish.getDishSetId());

        // 得到原套餐内菜的数组
        String dishesOfOriginalSet = dish.getDishSetDishes();
        ObjectMapper mapper = new ObjectMapper();
        ArrayList<DishCp> canReplace = new ArrayList<DishCp>();
        try
        {
            DishCp[] dishes = mapper.readValue(dishesOfOriginalSet, DishCp[].class);
            for (DishCp dishCp : dishes)
            {
                canReplace.add(dishCp);
            }
        }
        catch (JsonParseException e)
        {
            e.printStackTrace();
        }
        catch (JsonMappingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // 网络异常或者套餐内没菜肴
        if (canReplaceDishSet.size() <= 0)
        {
            Toast.makeText(this, "网络异常或套餐内没有菜肴", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, DishSetReplaceDialog.class);
        intent.putExtra("datas", canReplace);
        intent.putExtra("dish", dish);
        intent.putExtra("data", canReplaceDishSet);
        // Here "datas" carries the original set's dishes and "data" the replacement sets; the
        // "replaceDishSet2" mode tells them apart.
        intent.putExtra("from", "replaceDishSet2");
        startActivity(intent);
    }

    /**
     * 退菜原因Id
     */
    public String getReasonsId()
    {
        return reasonsId;
    }

    /**
     * 退菜原因Id
     */
    public void setReasonsId(String reasonsId)
    {
        this.reasonsId = reasonsId;
    }

    private void stopShakeListener()
    {
        if (this.shakeListener != null)
        {
            shakeListener.stop();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if (this.shakeListener != null)
        {
            shakeListener.start();
        }
        reInitCurrentView();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 不再添加列表底部
        this.isNew = false;
        // 停止摇晃监听
        stopShakeListener();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // 不再添加列表底部
        this.isNew = false;
        // 停止摇晃监听
        stopShakeListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 停止摇晃监听
        stopShakeListener();
    }

    /**
     * 重新加载数据
     */
    @Override
    protected void reLoadData()
    {
        // 清单详情
        bill = BillService.getBillDetail(params, false);
        // 计算总花费及总数量
        initTotal();
    }

    /**
     * 重新绘制
     */
    @Override
    protected void reDescribeView()
    {
        // 描绘视图
        describeView();
        if (this.focusItem != -1)
        {
            listView.setSelection(this.focusItem);
        }
    }

    /**
     * 清单明细-菜牌按钮
     */
    class MenuListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(BillDetailActivity.this, MenuActivity.class);
            intent.putExtra("id", bill.getBillId());
            startActivity(intent);
        }

    }

    /**
     * 清单明细-结账按钮
     */
    class jiezhang_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(BillDetailActivity.this.bill == null ||  BillDetailActivity.this.bill.getBillId() == null){
                Toast.makeText(BillDetailActivity.this, "无账单数据", Toast.LENGTH_SHORT).show();
                return;
            }
            if (UserService.getCurrentUserHasPermission("frontdesk_bill_payPage:create"))
            {
                Intent intent = new Intent(BillDetailActivity.this, TableSettleActivity.class);
                intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
                startActivity(intent);
            }
            else
            {
                Toast.makeText(BillDetailActivity.this, "您没有结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 清单明细-选菜下单按钮
     */
    class xiadan_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            if(BillDetailActivity.this.bill == null ||  BillDetailActivity.this.bill.getBillId() == null){
                Toast.makeText(BillDetailActivity.this, "无账单数据", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(BillDetailActivity.this, BillDetailOrderActivity.class);
            intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
            startActivity(intent);
        }
    }

    /**
     * 清单明细-备注按钮
     */
    class prbz_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Opens the remark screen with the bill id and type "bill", as opposed to "dish" in
            // showDishPrbz.
            Intent intent = new Intent(BillDetailActivity.this, BillDetailRemarkActivity.class);
            intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
            intent.putExtra("type", "bill");
            startActivity(intent);
        }
    }

    /**
     * 清单明细-快速点菜按钮
     */
    class ksdc_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            boolean flag = (Boolean) SharedPreferencesUtils.getParam(BillDetailActivity.this, "isInitDishInfo", false);
            if (!flag)
            {
                Toast.makeText(BillDetailActivity.this, "菜谱没有更新完成,请稍等或在<更多>中主动更新菜谱!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (BillDetailActivity.this.from != null)
            {
                if (BillDetailActivity.this.from.equals("menuOrder"))
                {
                    Intent intent = new Intent(BillDetailActivity.this, MenuActivity.class);
                    intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(BillDetailActivity.this, BillQuickOrderActivity.class);
                    intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
                    startActivity(intent);
                }
            }
            else
            {
                Intent intent = new Intent(BillDetailActivity.this, BillQuickOrderActivity.class);
                intent.putExtra("id", BillDetailActivity.this.bill.getBillId());
                startActivity(intent);
            }
        }

    }

    /**
     * 清单明细-修改按钮
     */
    class qxxg_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            reInitCurrentView();
        }
    }

    /**
     * 清单明细-摇晃监听
     */
    class Shake implements OnShakeListener
    {
        @Override
        public void onShake()
        {
            // The reload runs before the toast, so the toast appears once the rebuilt data is in
            // place.
            BillDetailActivity.this.reInitCurrentView();
            BillDetailActivity.super.showToast("摇晃更新账单详情");
        }
    }

    /**
     * 清单明细-列表项点击监听
     */
    class dishItem_listener implements OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // set selected position view background status
            if (focusItem == position)
            {
                focusItem = -1;
            }
            else
            {
                focusItem = position;
            }
            listAdapter.setFocusItem(focusItem);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 清单明细-返回按钮
     */
    class img_listener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Cleared before finish so the footer is not added again if initCurrentView runs
            // during teardown.
            isNew = false;
            finish();
            return;
        }
    }
}
