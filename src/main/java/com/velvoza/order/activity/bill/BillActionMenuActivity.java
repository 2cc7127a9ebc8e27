/*
 * Shows the action menu for one bill, whose id arrives as the "billId" intent extra. loadData
 * fetches the cancel reasons and the bill detail through BillService, and describeView then reads
 * the bill's status, table number and last urge time to decide which menu items respond. Each item
 * that responds forwards the id as "id" to its own screen, while cancelling is handled here with a
 * reason-choice dialog. onResume calls reInitCurrentView, and reLoadData and reDescribeView just
 * repeat the first load and describe steps.
 */
package com.velvoza.order.activity.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CancelBillReason;
import com.velvoza.order.R;
import com.velvoza.order.common.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 
 * 点击账单中具体某条消息的操作
 *
 */
public class BillActionMenuActivity extends BaseActivity{
	
	// 后退
	private ImageView backView ;
	
	//下单
	private TextView xiadan_view;
	
	//备注
	private TextView peirenbz_view;
	
	//快速点菜
	private TextView kuaisudc_view;
	
	//催菜
	private TextView cuicai_view;
	//撤单
	private TextView chedan_view;
	//查看账单
	private TextView chakanzd_view;
	
	/**
	 * Bill id taken from the launching intent and sent on to every sub-screen as the "id" extra.
	 */
	private String billId;
	
	/**
	 * Filled by loadData; describeView dereferences it without a null check, so loadData must have
	 * run before describeView.
	 */
	private Bill bill;
	
	/**
	 * Cancel reasons in dialog order; a dialog choice index is an index into this list.
	 */
	private List<CancelBillReason> reasons;
	
	/**
	 * Reason picked in the cancel dialog; each dialog clears it, and it stays null until the user
	 * taps an item.
	 */
	private String reasonsId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_actionmenu);
		// Null if the extra is absent, in which case the detail lookup is made with a null id.
		billId = this.getIntent().getStringExtra("billId");
		this.initCurrentView();
	}
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView() ;
	}
	
	@Override
	protected void loadData() {
		reasons = BillService.getCheDanYuanYin();
		// Query properties for the detail lookup; only the bill id is set.
		Map<String, String> propertiesMap = new WeakHashMap<String, String>();
		propertiesMap.put("id",this.billId);
		bill = BillService.getBillDetail(propertiesMap,false);
	}
	
	@Override
	protected void describeView() {
		
		backView = (ImageView)this.findViewById(R.id.go_back);
		// 绑定事件
		backView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				BillActionMenuActivity.this.finish();
			}
		});
		
		//下单
		xiadan_view = (TextView)this.findViewById(R.id.bill_actionmenu_xiadan);
		// Ordering is blocked for status codes 2, 3, 8 and 10, and any other code attaches the
		// listener. The status is the receiver of equals, so a null status throws here.
		if(bill.getBillStatus().equals("2")||bill.getBillStatus().equals("3")
				||bill.getBillStatus().equals("8")||bill.getBillStatus().equals("10")){
			xiadan_view.setClickable(false);
		}else{
			xiadan_view.setClickable(true);
			xiadan_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BillActionMenuActivity.this,BillDetailOrderActivity.class);
					intent.putExtra("id", billId);
					BillActionMenuActivity.this.startActivity(intent);
				}
			});
		}
			
		//备注
		peirenbz_view = (TextView)this.findViewById(R.id.bill_actionmenu_peirenbz);
		// Remarks need a table number as well as a status other than 3, 8 or 10; the null test
		// comes before equals, so a missing table number does not throw.
		if(bill.getBillStatus().equals("3")||bill.getBillStatus().equals("10")||bill.getBillStatus().equals("8")
				|| bill.getTabNo()==null
				|| bill.getTabNo().equals("")){
			peirenbz_view.setClickable(false);
		} else {
			peirenbz_view.setClickable(true);
			peirenbz_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BillActionMenuActivity.this,BillDetailRemarkActivity.class);
					intent.putExtra("id", billId);
					intent.putExtra("type", "bill");
					BillActionMenuActivity.this.startActivity(intent);
				}
			});
		}
		//快速点菜
		kuaisudc_view = (TextView)this.findViewById(R.id.bill_actionmenu_kuaisudc);
		// Same gate as remarks: quick ordering needs a table number and a status other than 3, 8
		// or 10.
		if(bill.getBillStatus().equals("3")||bill.getBillStatus().equals("10")||bill.getBillStatus().equals("8") || bill.getTabNo()==null || bill.getTabNo().equals("")){
			kuaisudc_view.setClickable(false);
		}else{
			kuaisudc_view.setClickable(true);
			kuaisudc_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BillActionMenuActivity.this,BillQuickOrderActivity.class);
					intent.putExtra("id", billId);
					BillActionMenuActivity.this.startActivity(intent);
				}
			});
		}
		
		//催菜：距上次催菜不超过一分钟时不可用
		cuicai_view = (TextView)this.findViewById(R.id.bill_actionmenu_cuicai);
		// Urging is offered only for status 1.
		if(bill.getBillStatus().equals("1")){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				java.util.Date now = new Date();
				if(bill.getLastUrgeTime()==null || bill.getLastUrgeTime().equals(""))
				{
					cuicai_view.setEnabled(true);
				}
				else
				{
					java.util.Date lastUrge = format.parse(bill.getLastUrgeTime());
					long diff = now.getTime() - lastUrge.getTime();
					// min, hour and day split the elapsed milliseconds into components. Example: a
					// last urge 50 s ago gives diff 50000, min 0, hour 0 and day 0, so the item
					// stays disabled; 90 s ago gives min 1 and enables it. A last urge time later
					// than now gives negative parts and disables it.
					long min = diff % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);
					long hour = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
					long day = diff / (1000 * 60 * 60 * 24);
					if(min >= 1 || hour > 0 || day > 0)
					{
						cuicai_view.setEnabled(true);
					}
					else
					{
						cuicai_view.setEnabled(false);
					}
				}				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// A disabled view delivers no clicks, so this listener fires only when the time check
			// enabled the item.
			cuicai_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent  = new Intent(BillActionMenuActivity.this, BillUrgeDishActivity.class);
					intent.putExtra("id", billId);
					intent.putExtra("type", "bill");
					BillActionMenuActivity.this.startActivity(intent);
				}
			});
		}
		else {
			cuicai_view.setClickable(false);
		}
			
		//撤单
		chedan_view = (TextView)this.findViewById(R.id.bill_actionmenu_chedan);
		// Cancelling, like urging, is offered only for status 1.
		if(bill.getBillStatus().equals("1")){
			chedan_view.setClickable(true);
			chedan_view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					BillActionMenuActivity.this.showchedanReason();					
				}
			});
		}
		else 
		{
			chedan_view.setClickable(false);
		}
		//查看账单
		chakanzd_view = (TextView)this.findViewById(R.id.bill_actionmenu_chakanzd);
		// Viewing the bill is available whatever the status.
		chakanzd_view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillActionMenuActivity.this,BillDetailShowActivity.class);
				intent.putExtra("id", billId);
				BillActionMenuActivity.this.startActivity(intent);
			}
		});
		
		
	}
	
	public void showchedanReason(){
		// With an empty reason list no dialog appears and nothing is cancelled.
		if(reasons.size()>0){
			// 每次弹框都从默认选中的第一项开始
			setReasonsId(null);
			String[] names =  new String[reasons.size()];
			for(int i=0;i<reasons.size();i++){
				names[i] = reasons.get(i).getName();
			}
			new AlertDialog.Builder(BillActionMenuActivity.this)
			.setTitle("请选择撤单原因")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(names,0, 
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 // The tapped index maps straight back into reasons, and that reason's id is
					 // stored.
					 BillActionMenuActivity.this.setReasonsId(reasons.get(which).getReaId());
				}
			  }
			)
			.setPositiveButton("确定", 
			  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			        // Item 0 is pre-checked, but a pre-check fires no click, so without a tap in
			        // this dialog reasonsId is null; the first reason's id is then sent, matching
			        // what the dialog shows.
			        if(BillActionMenuActivity.this.getReasonsId()!=null){
			        	BillService.chedan(BillActionMenuActivity.this.billId,BillActionMenuActivity.this.getReasonsId());
			        }else{
			        	BillService.chedan(BillActionMenuActivity.this.billId,reasons.get(0).getReaId());
			        }	
			        // The success toast follows the chedan call without checking any result from
			        // it.
			        Toast toast = Toast.makeText(getApplicationContext(), 
			                "撤单成功", Toast.LENGTH_SHORT);
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
			        dialog.dismiss();
				}
			  }
			)
			.setNegativeButton("取消", null).show();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		reInitCurrentView();
	}

	public String getReasonsId() {
		return reasonsId;
	}

	public void setReasonsId(String reasonsId) {
		this.reasonsId = reasonsId;
	}

	@Override
	protected void reLoadData() {
		// Repeats loadData in full, fetching both the reasons and the bill detail again.
		loadData();
	}

	@Override
	protected void reDescribeView() {
		// Rebuilds every menu gate from the newly loaded bill, setting listeners again on the same
		// views.
		describeView();
	}

}
