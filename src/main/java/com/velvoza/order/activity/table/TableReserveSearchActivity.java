/*
 * Lets staff search reservations by a typed keyword, list the matches and turn one into an open
 * table. A search sends the keyword to TableService, replaces the shared datas list and builds a
 * fresh ReserveAdapter over it. The click handlers then index into that same datas list by row
 * position, so the list and the adapter must stay in step. Tapping a reservation in status "1" or
 * "2" asks for confirmation, then either updates the table's existing bill or opens a new one,
 * marks the reservation as arrived and moves to the order screen or the main screen. A long press
 * opens the reservation detail screen.
 */
package com.velvoza.order.activity.table;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TableReserveSearchActivity extends BaseActivity {

	private EditText edit_text;
	private ImageView mSearchImg;
	private ListView mResultLv;
	private TextView mTitleTv;
	/**
	 * Holds the query sent to TableService; the same map is reused across searches, so each search
	 * overwrites the "kewWords" entry.
	 */
	private Map<String, Object> params = new WeakHashMap<String, Object>();
	/**
	 * Holds the current search results; each search replaces it, and the item click handlers read
	 * it by row position.
	 */
	private List<TableOrder> datas;
	private ReserveAdapter reserveAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_search);
		initCurrentView();
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		mTitleTv = (TextView) findViewById(R.id.bill_search_title_text);
		mResultLv = (ListView) findViewById(R.id.bill_search_result_list);
		mTitleTv.setText("预订查询");
		edit_text = (EditText) findViewById(R.id.bill_search_code);
		edit_text.setHint("预订人姓名,姓名简拼或者手机号...");
		mSearchImg = (ImageView) findViewById(R.id.bill_search_commit);
		datas = new ArrayList<TableOrder>();
		mSearchImg.performClick();
		edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Routes the keyboard's search action through the search icon's click handler;
				// returning false does not consume the editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mSearchImg.performClick();
				}
				return false;
			}
		});
		mSearchImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyWord = edit_text.getText().toString();
				// An empty keyword sends no request and leaves the previously shown results in
				// place.
				if (!keyWord.equals("")) {
					params.put("kewWords", keyWord);
					datas = TableService.getTableOrderList(params);
					// A failed request (null) is shown as no match.
					if (datas == null) {
						datas = new ArrayList<TableOrder>();
					}
					if (datas.size() != 0) {
						reserveAdapter = new ReserveAdapter(datas,TableReserveSearchActivity.this);
						mResultLv.setAdapter(reserveAdapter);
					} else {
						Toast.makeText(TableReserveSearchActivity.this,"没有符合条件的数据！", Toast.LENGTH_SHORT).show();
						reserveAdapter = new ReserveAdapter(
								datas,TableReserveSearchActivity.this);
						mResultLv.setAdapter(reserveAdapter);
					}

				} else {
					Toast.makeText(TableReserveSearchActivity.this,"您没有输入任何搜索条件！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Only reservations in status "1" or "2" can be opened; any other status gets the
				// expired message.
				if (datas.get(position).getOrderStatus().equals("1")|| datas.get(position).getOrderStatus().equals("2")) {
					AlertDialog alertDialog = new AlertDialog.Builder(TableReserveSearchActivity.this)
					.setMessage("您确定预定的客人已经到店并立即开台吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						private Table selectedTable;
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// 开新帐单
							String tableno = datas.get(position).getTabNo();
							List<Table> tables = TableService.getAllTables();
							// Scans every table for a matching tabNo; if several tables share that
							// number, the last one in the list is used.
							for (Table table : tables) {
								if (table.getTabNo().equals(tableno)) {
									selectedTable = table;
								}
							}
							if (selectedTable == null) {
								showShortToast("没有餐台数据,开台失败");
								return;
							}
							DinerBill order = new DinerBill();
							// An order number the table already holds is carried over as the new
							// bill number.
							if (selectedTable != null&& selectedTable.getTableOrderNo() != null) {
								order.setBillNo(selectedTable.getTableOrderNo());
							}
							order.setTabNo(selectedTable.getTabNo());
							order.setTable(selectedTable);
							boolean isOpen = false;
							MobileRspResult rspResult;
							// A table that already has a bill ID gets that bill updated under its
							// current tab ID; otherwise a new bill is opened, and isOpen records
							// that the quick order screen should follow.
							if (selectedTable != null&& selectedTable.getBillId() != null) {
								// 餐台已有帐单，更新开台
								order.setOldTabId(selectedTable.getTabId());
								order.setBillId(selectedTable.getBillId());
								rspResult = TableService
										.openTableUpdate(order);
							} else {
								rspResult = TableService.openTable(order,SoftTypeEnum.ORDER.getCode());
								isOpen = true;
							}
							// Success is decided by the status code alone; a null response shows
							// no message at all.
							if (rspResult != null&& StatusCodeEnum.SUCCESS.getCode().equals(rspResult.getStatusCode())) {
								Intent intent;
								showShortToast("开台成功");
								// 将预订标记为已到店
								TableOrder tableOrder = datas.get(position);
								tableOrder.setOrderStatus("4");
								// The status change is sent with a minimal Table that carries only
								// the tab number and tab ID copied from the reservation.
								Table table = new Table();
								table.setTabNo(tableOrder.getTabNo());
								table.setTabId(tableOrder.getTabId());
								tableOrder.setTable(table);
								BillService.changeTableOrderStatus(tableOrder);

								// After a new opening, the response object is passed as the bill
								// "id" to the quick order screen; after an update, the user
								// returns to the main screen.
								if (isOpen) {
									intent = new Intent(TableReserveSearchActivity.this,BillQuickOrderActivity.class);
									intent.putExtra("from", "openTable");
									intent.putExtra("id", (String) rspResult.getObject());
								} else {
									intent = new Intent(TableReserveSearchActivity.this,MainActivity.class);
								}
								startActivity(intent);
							} else if (rspResult != null) {
								Toast.makeText(TableReserveSearchActivity.this,rspResult.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					})
					.setNeutralButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {

						}
					}).create();

					alertDialog.getWindow().setGravity(Gravity.CENTER);
					alertDialog.show();
				} else {
					Toast.makeText(TableReserveSearchActivity.this,"此订单已经过期！",Toast.LENGTH_LONG).show();
				}
			}
		});

		mResultLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// Passes the whole reservation to TableReserveDetail as the "tableorder" extra;
				// returning true consumes the long press, so no item click follows it.
				TableOrder tableorder = datas.get(position);
				Intent intent = new Intent(TableReserveSearchActivity.this,TableReserveDetail.class);
				intent.putExtra("tableorder", tableorder);
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void describeView() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void reDescribeView() {

	}

	@Override
	protected void reLoadData() {

	}

	/**
	 * Shows one row per reservation with the booker's name, phone, table number and reserved time;
	 * it keeps the list it was given rather than a copy.
	 */
	class ReserveAdapter extends BaseAdapter{
		List<TableOrder> datas;
		Context context;
		public ReserveAdapter(List<TableOrder> datas,Context context){
			this.datas=datas;
			this.context=context;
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

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			Holder holder = null;
			// On first use, inflates a row and caches its four TextViews in a Holder kept as the
			// view's tag; recycled rows read that Holder back instead of looking the views up
			// again.
			if(convertView==null){
				holder=new Holder();
				view=View.inflate(context, R.layout.nowreserveitem, null);
				holder.YudingRen=(TextView) view.findViewById(R.id.Reserve_YudingRen);
				holder.Phone=(TextView) view.findViewById(R.id.Reserve_Phone);
				holder.CanTai=(TextView) view.findViewById(R.id.Reserve_CanTai);
				holder.Time=(TextView) view.findViewById(R.id.Reserve_Time);
				view.setTag(holder);
			}else{
				view=convertView;
				holder= (Holder) view.getTag();
			}
			// Formats the reservation time as year-month-day followed by 24-hour hours and
			// minutes; a new formatter is created for every row.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.YudingRen.setText(datas.get(position).getOrderPeopleName());
			holder.Phone.setText(datas.get(position).getTelphone());
			holder.CanTai.setText(datas.get(position).getTabNo());
			holder.Time.setText(sdf.format(datas.get(position).getOrderTime()));
			return view;
		}
		class Holder{
			TextView YudingRen;
			TextView Phone;
			TextView CanTai;
			TextView Time;
		}
	}
}
