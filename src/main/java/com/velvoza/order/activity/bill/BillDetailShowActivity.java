/*
 * Shows one bill's amounts, status and dishes. onCreate stores the "id" extra in params before
 * initCurrentView binds the text views. loadData fetches the bill with
 * BillService.showDetail(params, true). describeView then writes each amount only when its getter
 * is non-null, colors the status text, and gives the dish list a BillShowAdapter built from the
 * dishes and the bill. setListViewHeightBasedOnChildren can size a list so every row is visible.
 */
package com.velvoza.order.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvoza.core.enums.BillStatusEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.Bill;
import com.velvoza.order.R;
import com.velvoza.order.adapter.BillShowAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 查看账单
 * @ClassName: BillDetailShowActivity
 */
public class BillDetailShowActivity extends BaseActivity {

	private BillShowAdapter adapter;
	private Map<String, Object> params = new WeakHashMap<String, Object>();
	private ListView listView;
	/**
	 * Null until loadData succeeds. While it is null, describeView skips all filling and the
	 * layout keeps its own texts.
	 */
	private Bill bill;
	private ImageView backView;
	private String billId;
	
		private TextView dishxiaofei;
		private TextView fuwufei;
		private TextView xiaofeihj;
		private TextView huiyuanka;
		private TextView zhekoufangan;
		private TextView zhehoujine;
		private TextView jiushuidazhe;
		private TextView zhekouyouhui;
		private TextView moling;
		private TextView yufuyajin;
		private TextView yingfujine;
		private TextView billstatus;
		private TextView shifujine;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_show);
		Intent intent = getIntent();
		// Stored before initCurrentView, so any later loadData call finds the id in params.
		params.put("id", intent.getStringExtra("id"));
		
        //初始化UI
		initCurrentView();
	}
	
	
	@Override
	protected void loadData() {
		bill = BillService.showDetail(params,true);
	}

	@Override
	protected void reLoadData() {
		
	}

	@Override
	protected void reDescribeView() {
		
	}
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		dishxiaofei = (TextView)findViewById(R.id.dishxiaofei);
		fuwufei = (TextView)findViewById(R.id.fuwufei);
		xiaofeihj = (TextView)findViewById(R.id.xiaofeihj);
		huiyuanka = (TextView)findViewById(R.id.huiyuanka);
		zhekoufangan = (TextView)findViewById(R.id.zhekoufangan);
		zhehoujine = (TextView)findViewById(R.id.zhehoujine);
		jiushuidazhe = (TextView)findViewById(R.id.jiushuidazhe);
		zhekouyouhui = (TextView)findViewById(R.id.zhekouyouhui);
		
		moling = (TextView)findViewById(R.id.moling);
		yufuyajin = (TextView)findViewById(R.id.yufuyajin);
		yingfujine = (TextView)findViewById(R.id.yingfujine);
		
		billstatus = (TextView)findViewById(R.id.billstatus);
		shifujine = (TextView)findViewById(R.id.shifujine);
		
		listView = (ListView) findViewById(R.id.dishList);
		
	}

	@Override
	protected void describeView() {
		/* 返回 */
		backView = (ImageView) findViewById(R.id.go_back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Each label is set only when its value is non-null. The discounted amount is consume cost
		// minus saving, for example 120.00 minus 20.00 shows "折后金额: 100.00", and it needs both
		// values.
		if (bill != null) {
			//菜品消费
			if (bill.getOriCost() != null)
				dishxiaofei.setText("菜品消费: "+ bill.getOriCost());
			//服务费
			if (bill.getServiceChargeMoney() != null)
				fuwufei.setText("服务费: "+bill.getServiceChargeMoney());
			//消费合计
			if (bill.getConsumeCost() != null)
				xiaofeihj.setText("消费合计: "+bill.getConsumeCost());
			//会员卡
			if (bill.getCardNo() != null)
				huiyuanka.setText("会员卡卡号: "+bill.getCardNo());
			//折扣方案
			if (bill.getDiscountName() != null)
				zhekoufangan.setText("折扣方案: "+bill.getDiscountName());
			//折后金额
			if (bill.getSaveCost() != null && bill.getConsumeCost() != null)
				zhehoujine.setText("折后金额: "+bill.getConsumeCost().subtract(bill.getSaveCost()));
			//菜品折扣说明
			if (bill.getDishesTypeDiscountDesc() != null)
				jiushuidazhe.setText(bill.getDishesTypeDiscountDesc());
			//折扣优惠
			if (bill.getSaveCost() != null)
				zhekouyouhui.setText("折扣优惠:"+bill.getSaveCost());
			//抹零
			if (bill.getMolingModeCost() != null)
				moling.setText("抹零:"+bill.getMolingModeCost());
			//预付押金
			if (bill.getRateCost() != null)
				yufuyajin.setText("预付押金:" + bill.getRateCost());
			//应付金额
			if (bill.getPayableCost() != null) 
				yingfujine.setText("应付金额:"+bill.getPayableCost());
			//实付金额
			if (bill.getRealCost() != null)
				shifujine.setText("实付金额:"+bill.getRealCost());
			
			//账单状态
			String desc = BillStatusEnum.getDesc(bill.getBillStatus());
			// The color is chosen by matching the description text: 结账, 撤单 or 已并台 use bill_over;
			// 已下单, 反结账 or 部分下单 use bill_ordered; 未下单 uses bill_notordered. Any other text keeps
			// the default color.
			billstatus.setText(desc);
			
			if (desc.equals("结账")||desc.equals("撤单")||desc.equals("已并台"))
		    {
             billstatus.setTextColor(getResources().getColor(R.color.bill_over));
		    } 
			
			if (desc.equals("已下单")||desc.equals("反结账")||desc.equals("部分下单"))
		    {
             billstatus.setTextColor(getResources().getColor(R.color.bill_ordered));
		    } 
			
			if (desc.equals("未下单"))
		    {
             billstatus.setTextColor(getResources().getColor(R.color.bill_notordered));
		    } 
			
			
			
	        listView.setSelection(1);
			// The adapter receives both the dish list and the whole bill.
			adapter = new BillShowAdapter(this, bill.getDishes(),bill);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Each row is built through the adapter and measured with spec 0, which is unspecified mode,
	 * so it reports its natural height. Example: 3 rows of 50 px with a 2 px divider give 150 + 2
	 * × 2 = 154 px. Returns without change when the list has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
		return;
		}

		int totalHeight = 0;

		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
		View listItem = listAdapter.getView(i, null, listView);
		listItem.measure(0,0); // 计算子项View 的宽高

		totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
		+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

		}
	
}
