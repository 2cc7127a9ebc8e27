/*
 * Lists current reservations whose order status is 1 or 2 and lets staff open a table for one of
 * them. loadData fetches all table orders with the empty params map and resets datas. describeView
 * filters data into datas, builds a ReserveAdapter over it and attaches the click handlers.
 * Clicking a row whose table is free asks for confirmation, then opens or updates the table
 * through TableService. On success it marks the reservation status 4, removes the row and moves to
 * BillQuickOrderActivity; a long press opens the reservation details instead.
 */
package com.velvoza.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Table;
import com.velvoza.core.vo.TableOrder;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.activity.table.TableReserveDetail;
import com.velvoza.order.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * @function 当前预定
 */

public class NowReserveActivity extends BaseActivity{
	private List<TableOrder> data;
	/**
	 * Filtered rows shown on screen. The adapter and both click handlers index into this list, so
	 * list positions are positions in datas.
	 */
	private List<TableOrder> datas;
	private ListView nowReserveLv;
	private ReserveAdapter reserveAdapter;
	/**
	 * Query parameters for getTableOrderList; nothing is ever put in, so every table order is
	 * requested.
	 */
	Map<String, Object> params = new WeakHashMap<String, Object>();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.nowreserve);
			initCurrentView();
		}
		
		
	  protected void initCurrentView() {
			super.initCurrentView();
			nowReserveLv=(ListView) findViewById(R.id.nowReserveLv);
		}
	  /**
	   * describeView needs loadData to have run first, since it adds into the datas list created
	   * here.
	   */
	  protected void loadData(){
		  data=TableService.getTableOrderList(params);
		  datas=new ArrayList<>();//存放预订状态为1或者为2的tableOrder
		 
	  }
		
	/**
	 * A null or empty result shows a toast and attaches no adapter; the listeners are set either
	 * way.
	 */
	protected void describeView(){
		if (data != null&&data.size()>0){
			for(TableOrder t:data){
				if(t.getOrderStatus().equals("1")||t.getOrderStatus().equals("2"))//预订状态为1或者为2的
					datas.add(t);
			}
			reserveAdapter=new ReserveAdapter(datas,this);
			nowReserveLv.setAdapter(reserveAdapter);
		}else{
			Toast.makeText(this, "预定信息为空！", Toast.LENGTH_SHORT).show();
		}
		//listview单击事件
		nowReserveLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Rows whose table status is 未下单 or 已下单 are occupied and only get a toast. Any other
			// status asks for confirmation before opening the table.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				//判断点击的当前的该条预订记录是否为空闲状态
				if(datas.get(position).getTableStatus().equals("未下单")||datas.get(position).getTableStatus().equals("已下单")){
					Toast.makeText(NowReserveActivity.this, "餐台非空闲状态", Toast.LENGTH_SHORT).show();
					return;
				}else{
					//空闲餐台确认后开台
					AlertDialog customDialog = new AlertDialog.Builder(NowReserveActivity.this)
					.setMessage("您确定预定的客人已经到店并立即开台吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// Set to the last table whose tabNo equals the reservation's; if
								// it stays null there was no match and the opening is aborted.
								private Table selectedTable;
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final TableOrder tableOrder = datas.get(position);
									String tbNo = tableOrder.getTabNo();
									List<Table> tables = TableService.getAllTables();
									for (Table tb : tables) {
										if (tb.getTabNo().equals(tbNo)) {
											selectedTable = tb;
										}
									}
									if (selectedTable == null) {
										showShortToast("没有餐台数据,开台失败");
										return;
									}
									// 1.处理开账单时传入的数据
									DinerBill bill = new DinerBill();
									if (selectedTable != null
											&& selectedTable.getTableOrderNo() != null) {
										bill.setBillNo(selectedTable.getTableOrderNo());
									}
									bill.setTabNo(selectedTable.getTabNo());
									bill.setTable(selectedTable);

									// 2.开台
									MobileRspResult rspResult = null;
									// A table that already has a bill id is updated through
									// openTableUpdate with its old tab id and bill id. Otherwise a
									// new opening is requested with the ORDER soft type code.
									if (selectedTable != null
											&& selectedTable.getBillId() != null) {
										bill.setOldTabId(selectedTable.getTabId());
										bill.setBillId(selectedTable.getBillId());
										rspResult = TableService.openTableUpdate(bill);
									} else {
										rspResult = TableService.openTable(bill,
												SoftTypeEnum.ORDER.getCode());
									}
									// Success is decided by comparing the response status code
									// with StatusCodeEnum.SUCCESS.
									if (StatusCodeEnum.SUCCESS.getCode().equals(
											rspResult.getStatusCode())) {
										showShortToast("开台成功");
										//开台成功则把该数据在服务器上状态修改为4
										tableOrder.setOrderStatus("4");
										// Status 4 marks the reservation as opened. A new Table
										// carrying only tabNo and tabId is attached to the order
										// before it goes to changeTableOrderStatus.
										Table tb = new Table();
										tb.setTabNo(tableOrder.getTabNo());
										tb.setTabId(tableOrder.getTabId());
										tableOrder.setTable(tb);
										BillService.changeTableOrderStatus(tableOrder);//已开台
										//开台成功后从列表移除该记录
										datas.remove(datas.get(position));
										// Refreshes after the opened row has been removed from
										// datas, which the adapter shares.
										reserveAdapter.notifyDataSetChanged();
										// 跳转至下单页面
										Intent it = new Intent(
												NowReserveActivity.this,
												BillQuickOrderActivity.class);
										// The response object is the id passed to the order page,
										// which starts with zero original cost and zero dishes.
										it.putExtra("id", (String) rspResult
												.getObject());
										it.putExtra("from", "openTable");
										it.putExtra("oriCost", "0");
										it.putExtra("totalDishesCount", "0");
										startActivity(it);
									} else {
										showShortToast(rspResult.getMessage());
								}
									
								}
							})
					.setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create();
					customDialog.getWindow().setGravity(Gravity.CENTER);// 设置对话框居中显示
					customDialog.show();
				}
			}
		});
		// A long press passes the whole TableOrder to TableReserveDetail under the extra
		// "tableorder", and is consumed so that no click follows.
		nowReserveLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				TableOrder tableOrder=datas.get(position);
				Intent intent =new Intent(NowReserveActivity.this,TableReserveDetail.class);
				intent.putExtra("tableorder", tableOrder);
				startActivity(intent);
				return true;
			}
		});
	
	}
	
	/**
	 * Keeps the list object it is given rather than a copy, so removals from datas show after
	 * notifyDataSetChanged.
	 */
	class ReserveAdapter extends BaseAdapter {

		List<TableOrder> datas;
		Context context;

		public ReserveAdapter(List<TableOrder> datas, Context context) {
			this.datas = datas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its Holder when given one and inflates nowreserveitem
		 * otherwise. It then fills in the name, phone, table number and order time, formatted as
		 * yyyy-MM-dd HH:mm.
		 */
		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			View view = null;
			if (convertView == null) {
				view = View.inflate(context, R.layout.nowreserveitem, null);
				h = new Holder();
				h.YudingRen = (TextView) view.findViewById(R.id.Reserve_YudingRen);
				h.Phone = (TextView) view.findViewById(R.id.Reserve_Phone);
				h.CanTai = (TextView) view.findViewById(R.id.Reserve_CanTai);
				h.Time = (TextView) view.findViewById(R.id.Reserve_Time);
				view.setTag(h);
			} else {
				view = convertView;
				h = (Holder) convertView.getTag();
			}
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			h.YudingRen.setText(datas.get(position).getOrderPeopleName());
			h.Phone.setText(datas.get(position).getTelphone());
			h.CanTai.setText(datas.get(position).getTabNo());
			h.Time.setText(df.format(datas.get(position).getOrderTime()));
			return view;
		}

		class Holder {
			TextView YudingRen;
			TextView Phone;
			TextView CanTai;
			TextView Time;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * reDescribeView and reLoadData are empty, so those hooks never refresh the list.
	 */
	@Override
	protected void reDescribeView() {
		
	}

	@Override
	protected void reLoadData() {
		
	}


	
}
