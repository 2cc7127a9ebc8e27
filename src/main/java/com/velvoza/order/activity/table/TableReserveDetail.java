/*
 * Shows one reservation's details, taken from the serializable "tableorder" extra of the launching
 * intent. loadData stores the object and describeView writes each field into a labelled text view.
 * It picks fallback text for a missing head count, the ordered flag, the status code and empty
 * notes. Tapping the reserve_detail view closes the screen.
 */
package com.velvoza.order.activity.table;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvoza.core.vo.TableOrder;
import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

import java.text.SimpleDateFormat;

public class TableReserveDetail extends BaseActivity {
	private Intent intent;
	private TableOrder tableorder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure while creating the screen is printed and swallowed rather than thrown.
		try{
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, which is why this call sits
			// between super.onCreate and the layout.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.tablereservedetail);
			initCurrentView();//初始化当前view 
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();//调用基类方法初始化当前视图
		this.findViewById(R.id.reserve_detail).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	@Override
	protected void loadData() {
		intent = getIntent();
		// tableorder stays null if the extra is absent; describeView dereferences it, so the
		// launching intent must carry it.
		tableorder = (TableOrder) intent.getSerializableExtra("tableorder");
	}

	@Override
	protected void describeView() {
		((TextView) this.findViewById(R.id.reserve_dingdanhao)).setText("订单号:"+tableorder.getOrderNo());
		((TextView) this.findViewById(R.id.reserve_cantai)).setText("餐桌:"+tableorder.getTabNo());
		((TextView) this.findViewById(R.id.reserve_yudingren)).setText("预订人:"+tableorder.getOrderPeopleName());
		// A null head count shows the "no reserved head count" text instead of a number.
		if(tableorder.getPeopleNum()!=null){
			((TextView) this.findViewById(R.id.reserve_renshu)).setText("人数:"+tableorder.getPeopleNum().toString());
		}else{
			((TextView) this.findViewById(R.id.reserve_renshu)).setText("无预订人数");
		}		
		((TextView) this.findViewById(R.id.reserve_shoujihao)).setText("联系电话:"+tableorder.getTelphone());
		// The reservation time is shown as year-month-day with a 24-hour clock, so half past two
		// in the afternoon appears as 14:30.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		((TextView) this.findViewById(R.id.reserve_time)).setText("就餐时间:"+sdf.format(tableorder.getOrderTime()));
		((TextView) this.findViewById(R.id.reserve_yufukuan)).setText("预付款:"+tableorder.getPrepay().toString());
		((TextView) this.findViewById(R.id.reserve_yudingfangshi)).setText("预订方式:"+tableorder.getOrderWayDesc());
		
		// Only whether oriCost is null decides yes or no here; its value is never read.
		if(tableorder.getOriCost()!=null){
			((TextView) this.findViewById(R.id.reserve_shifoudaincan)).setText("是否点餐:是");// 预定的时候已点餐
		}else
			((TextView) this.findViewById(R.id.reserve_shifoudaincan)).setText("是否点餐:否");		
		
		// Codes "1", "2", "4", "5" and "7" map to pending, reserving, finished, cancelled and
		// expired. Any other code leaves the status view unchanged, and a null status would throw
		// here.
		if(tableorder.getOrderStatus().equals("1"))//状态
			((TextView) this.findViewById(R.id.reserve_zhuangtai)).setText("状态:待确定");	
		if(tableorder.getOrderStatus().equals("2"))
			((TextView) this.findViewById(R.id.reserve_zhuangtai)).setText("状态:预订中");	
		if(tableorder.getOrderStatus().equals("4"))
			((TextView) this.findViewById(R.id.reserve_zhuangtai)).setText("状态:完结");
		if(tableorder.getOrderStatus().equals("5"))
			((TextView) this.findViewById(R.id.reserve_zhuangtai)).setText("状态:取消");
		if(tableorder.getOrderStatus().equals("7"))	
			((TextView) this.findViewById(R.id.reserve_zhuangtai)).setText("状态:过期");
		
		// Only an exactly empty notes string gets the placeholder; any other value, null included,
		// is passed straight to setText.
		if(!("".equals(tableorder.getNotes())))
			((TextView) this.findViewById(R.id.reserve_beizhu)).setText(tableorder.getNotes());
		else
			((TextView) this.findViewById(R.id.reserve_beizhu)).setText("备注信息......");
	}

	/**
	 * Both reload hooks are empty, so a reload keeps the values written on first display.
	 */
	@Override
	protected void reLoadData() {
		
	}

	@Override
	protected void reDescribeView() {
		
	}
	
}
