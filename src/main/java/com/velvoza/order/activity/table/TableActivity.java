/*
 * Shows the restaurant's tables in a grid, filtered by one of four top-bar tabs (all, in use,
 * checked out, free), and refetches them on resume, on a tab change or swipe, on a shake, and
 * after a table is cleared. The chosen tab lives in current_chanel. loadData turns it into a
 * dinnerStatus filter and fetches into tables, and describeView binds that list to
 * TableGridAdapter. A long press builds a context menu from the status text shown in the cell.
 * onContextItemSelected maps the chosen item id to open, edit, transfer, merge, order, settle,
 * view bill or clear, each looking the Table up again by its displayed name.
 */
package com.velvoza.order.activity.table;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.TableService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.bill.BillDetailActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.adapter.TableGridAdapter;
import com.velvoza.order.animation.MoveBgAnimation;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.hardware.ShakeListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TableActivity extends BaseActivity {
	protected static final String TAG = "TableActivity";
	TextView tv_bar_table_all;
	TextView tv_bar_table_in_use;
	TextView tv_bar_table_checkouted;
	TextView tv_bar_table_free;
	TextView tv_front;
	/**
	 * Width of the R.id.layout view, read again on every tab click and used as the horizontal step
	 * between tab slots for the sliding highlight.
	 */
	int avg_width = 0;
	/**
	 * Id of the selected tab view. It starts on "all" and serves as the filter key for
	 * changeTableStatus and the base for the swipe neighbours.
	 */
	int current_chanel = R.id.tv_bar_table_all;
	GridView gridView;
	TableGridAdapter tableGridAdapter;
	/**
	 * Latest list from TableService; lookups by name or number search only this list, so they see
	 * only tables matching the current filter.
	 */
	List<Table> tables;
	RelativeLayout layout;
	ShakeListener shakeListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_main);
		super.setTitleText(getString(R.string.table));
		initCurrentView();
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		initNavBarViews();
		//设置开台按钮点击事件
		((TextView) findViewById(R.id.open_table_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TableActivity.this, OpenTableActivity.class);
				startActivity(intent);
			}
		});
		
		gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The menu info comes from the adapter, so targetView is the long-pressed cell and
				// the status is read from its text rather than from a Table object.
				AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;				
				TextView tv_table_no = (TextView) acmi.targetView.findViewById(R.id.table_no);
				TextView table_payment = (TextView) acmi.targetView.findViewById(R.id.table_payment);
				TextView tv_table_status = (TextView) acmi.targetView.findViewById(R.id.table_status);
				String tableStatus = tv_table_status.getText()+"";
				menu.setHeaderTitle(tv_table_no.getText());
				// Free tables (空闲) offer only open (id 4); checked-out tables (已结账) offer clear
				// (id 5) and view bill (id 6); any other status text is treated as occupied.
				if("空闲".equals(tableStatus) || "已结账".equals(tableStatus)){
					if("已结账".equals(tableStatus)){						
						menu.add(0, 5, 5, "清台");
						menu.add(0, 6, 6, "查看账单");
					}else{						
						menu.add(0, 4, 4, "开台");
					}
				}else{
					// For occupied tables the paid flag is fetched using the bill id of the Table
					// matched by the cell's name. It is written into the cell's table_payment text
					// so that settling (id 7) can forward it. A cell whose table is no longer in
					// tables (a refetch has replaced the list) gets no menu.
					Table table = getTableByTabName(tv_table_no.getText()+"");
					if(table == null){
						return;
					}
					Boolean isPaymented = TableService.getDinerBillPayment(table.getBillId());
					table_payment.setText(isPaymented.toString());
					// Unpaid bills get edit, transfer, merge, order and settle; paid bills get
					// only settle. These item ids are the keys onContextItemSelected switches on.
					if(isPaymented != true){
						menu.add(0, 0, 0, "修改开台信息");
						menu.add(0, 1, 1, "转台");
						menu.add(0, 2, 2, "并台");
						menu.add(0, 3, 3, "点餐");
						menu.add(0, 7, 7, "结账");
					}else{
						menu.add(0, 7, 7, "结账");
					}
				}
			}
		});
		
		// Returning false leaves the long press unconsumed, so the grid goes on to show the
		// context menu.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		
		//隐藏网络状态
        TextView tv_network_status = (TextView) findViewById(R.id.network_status);
        tv_network_status.setVisibility(View.GONE);
        
        //摇晃事件监听
        shakeListener = new ShakeListener(this);
        // A shake triggers a full re-init; the listener is stopped again in onPause, onStop and
        // onDestroy.
        shakeListener.setOnShakeListener(new Shake());
		
	}
	
	@Override
	protected void loadData() {
		changeTableStatus(current_chanel);
	}

	/**
	 * Maps the tab id to a dinnerStatus filter: free → 1, in use → 2, checked out → 5. "All" or
	 * any other id sends no filter at all. The result replaces tables wholesale.
	 */
	private void changeTableStatus(int chanel) {
		Map<String, Object> searchParams = new WeakHashMap<String, Object>();
		switch (chanel) {
		case R.id.tv_bar_table_free:
			searchParams.put("search_EQ_dinnerStatus", 1);	
			break;
		case R.id.tv_bar_table_in_use:
			searchParams.put("search_EQ_dinnerStatus", 2);	
			break;
		case R.id.tv_bar_table_checkouted:
			searchParams.put("search_EQ_dinnerStatus", 5);	
			break;
		default:
			break;
		}
		tables = TableService.getRestTableList(searchParams);
	}

	@Override
	protected void describeView() {				
		// The first bind creates the adapter and scrolls to the top. Later binds swap the list
		// only when the result is non-null and a different instance from the adapter's, so a null
		// fetch keeps the old rows.
		if (tableGridAdapter == null) {
			tableGridAdapter = new TableGridAdapter(this, tables);
			gridView.setAdapter(tableGridAdapter);
			gridView.setSelection(0);
		} else {
			if(tables != null && tables != tableGridAdapter.getTables()){
				tableGridAdapter.setTables(tables);
				tableGridAdapter.notifyDataSetChanged();
			}
		}
	}	

	private void initNavBarViews() {
		layout = (RelativeLayout) findViewById(R.id.layout_title_bar);

		tv_bar_table_all = (TextView) findViewById(R.id.tv_bar_table_all);
		tv_bar_table_in_use = (TextView) findViewById(R.id.tv_bar_table_in_use);
		tv_bar_table_checkouted = (TextView) findViewById(R.id.tv_bar_table_checkouted);
		tv_bar_table_free = (TextView) findViewById(R.id.tv_bar_table_free);
		
		tv_bar_table_all.setOnClickListener(onClickListener);
		tv_bar_table_in_use.setOnClickListener(onClickListener);
		tv_bar_table_checkouted.setOnClickListener(onClickListener);
		tv_bar_table_free.setOnClickListener(onClickListener);
		
		// Built in code and laid over the title bar as the sliding highlight: a quarter of the
		// window wide, one slot per tab, starting on the "all" label to match current_chanel.
		tv_front = new TextView(this);
		tv_front.setBackgroundResource(R.drawable.move_bg);
		tv_front.setWidth(getWindowWidth() / 4);
		tv_front.setTextColor(this.getResources().getColor(R.color.nav_move_text));
		tv_front.setText(R.string.top_bar_table_all);
		tv_front.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		layout.addView(tv_front, layoutParams);
		
		// gridView is assigned here, so initNavBarViews must run before initCurrentView attaches
		// its grid listeners.
		gridView = (GridView) findViewById(R.id.gridview);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		// Left offset of the highlight after the last click; starts at 0, the "all" slot, and is
		// the start point of the next animation.
		int startX;

		@Override
		public void onClick(View v) {
			avg_width = TableActivity.this.findViewById(R.id.layout).getWidth();
			// Each tab animates from the previous offset to its slot index times avg_width. For
			// example, with avg_width 180, tapping checked out while on all animates 0 → 360 and
			// stores 360.
			switch (v.getId()) {
			case R.id.tv_bar_table_all:
				MoveBgAnimation.moveFrontBg(tv_front, startX, 0, 0, 0);
				startX = 0;
				tv_front.setText(R.string.top_bar_table_all);
				break;
			case R.id.tv_bar_table_in_use:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width, 0, 0);
				startX = avg_width;
				tv_front.setText(R.string.top_bar_table_in_use);
				break;
			case R.id.tv_bar_table_checkouted:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width * 2, 0, 0);
				startX = avg_width * 2;
				tv_front.setText(R.string.top_bar_table_checkouted);
				break;
			case R.id.tv_bar_table_free:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width * 3, 0, 0);
				startX = avg_width * 3;
				tv_front.setText(R.string.top_bar_table_free);
				break;
			default:
				break;
			}
			// Storing the clicked id before the re-init makes the next loadData fetch with that
			// tab's filter.
			current_chanel = v.getId();
			reInitCurrentView();
		}
	};
	
	int shakeCount = 1;
	class Shake implements ShakeListener.OnShakeListener{

		@Override
		public void onShake() {
			reInitCurrentView();
			TableActivity.super.showToast("摇晃更新餐台数据");
			shakeCount++;
		}
		
	}
	
	// 标签从左到右的顺序，滑动时切换到前一个/后一个标签
	private final List<Integer> tabOrder = Arrays.asList(R.id.tv_bar_table_all, R.id.tv_bar_table_in_use,
			R.id.tv_bar_table_checkouted, R.id.tv_bar_table_free);
	@Override
	public void listViewSlideToLeft() {
		// Steps back only while current_chanel is not the first tab. performClick goes through
		// onClickListener, so a swipe animates and reloads exactly like a tap.
		if(tabOrder.indexOf(current_chanel) > 0){
			findViewById(tabOrder.get(tabOrder.indexOf(current_chanel) - 1)).performClick();
		}
	}
	
	@Override
	public void listViewSlideToRight() {
		// Steps forward only while current_chanel is not the last tab, using the same click
		// path as the left swipe.
		if(tabOrder.indexOf(current_chanel) < tabOrder.size() - 1){
			findViewById(tabOrder.get(tabOrder.indexOf(current_chanel) + 1)).performClick();
		}
	}
	@Override
	protected void reLoadData() {
		// Both reload hooks forward to the first-load methods, so a reload fetches with
		// current_chanel and rebinds through the same adapter checks.
		loadData();
	}

	@Override
	protected void reDescribeView() {
		describeView();
	}
	
	/**
	 * 停止shakeListener
	 */
	private void stopShakeListener(){
		if(shakeListener != null){
			shakeListener.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The grid is refetched whenever the screen comes back, including returns from the
		// activities it launches; shaking, stopped in onPause, listens again.
		reInitCurrentView();
		shakeListener.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopShakeListener();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopShakeListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopShakeListener();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try{  
			// The Table is resolved by the name shown in the long-pressed cell, searched in the
			// current tables list.
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	TextView tv_table_no = (TextView) acmi.targetView.findViewById(R.id.table_no);
			TextView table_payment = (TextView) acmi.targetView.findViewById(R.id.table_payment);
			Table table = getTableByTabName(tv_table_no.getText()+"");
			Intent intent = null;
			// Ids 4 and 0 both open OpenTableActivity with the same Table; they differ only in
			// openFlag ("opentable" vs "upopentable").
			switch(item.getItemId()){
			case 4:
				openTable(table, "opentable");
				break;
			case 0:
				openTable(table, "upopentable");
				break;
			case 5:
				showCleanTableDialog(table);
				break;
			case 6:
				showTableOrder(table);
				break;
			case 1://转台
	        	intent = new Intent(TableActivity.this, TransmitTableActivity.class);
	        	intent.putExtra("table", table);
				startActivity(intent);				
				break;
			case 2://并台
				intent = new Intent(TableActivity.this, CombineTableActivity.class);
				intent.putExtra("table", table);
	        	startActivity(intent);
        		break;
			case 3://点餐
				// Ordering is blocked until the isInitDishInfo preference is true; an absent value
				// counts as false.
				boolean hasInitDishInfo = (Boolean)SharedPreferencesUtils.getParam(this, "isInitDishInfo", false);
				if(!hasInitDishInfo){
					Toast.makeText(this, "菜谱没有更新完成,请稍等或主动更新菜谱!", Toast.LENGTH_SHORT).show();
					break;
				}
				intent = new Intent(TableActivity.this, BillQuickOrderActivity.class);
	        	intent.putExtra("id", table.getBillId());
        		startActivity(intent);
				break;
			case 7:
				showTableSettle(table, table_payment);
				break;
			default:
				// Ids not listed above go to the superclass, and its result is returned instead of
				// true.
				return super.onContextItemSelected(item);
			}
		}catch(Exception ex){
			// Any exception while handling the item is printed, and the item is still reported as
			// handled.
			ex.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Linear search by tab number. It returns the first match, or null when tables is null or
	 * nothing matches.
	 */
	private Table getTableByTabNo(String tabNo){
		if(tables != null){
			for (Table table : tables) {
				if(tabNo.equals(table.getTabNo())){
					return table;
				}
			}
		}
		return null;
	}
	
	/**
	 * The same search keyed on tab name; if names repeat, the first match wins.
	 */
	private Table getTableByTabName(String tabName){
		if(tables != null){
			for (Table table : tables) {
				if(tabName.equals(table.getTabName())){
					return table;
				}
			}
		}
		return null;
	}
	
	//结账
	public void showTableSettle(Table table, TextView tv_table_payment){
		try{
			// Settling requires the frontdesk_bill_payPage:create permission. A missing Table or
			// bill id shows a refresh hint instead of navigating.
			if(UserService.getCurrentUserHasPermission("frontdesk_bill_payPage:create")) {
				if(table == null || table.getBillId() == null){
					Toast.makeText(this, "结账失败,请刷新餐台信息!", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(TableActivity.this, TableSettleActivity.class);
		    		intent.putExtra("id", table.getBillId());
		    		// Forwards the paid-flag text ("true"/"false") that onCreateContextMenu wrote
		    		// into the cell.
		    		intent.putExtra("table_payment", tv_table_payment.getText());
					startActivity(intent);
				}
			}else{
				Toast.makeText(this, "您没有结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//查看账单
	public void showTableOrder(Table table){
		Intent intent = new Intent(TableActivity.this, BillDetailActivity.class);
		intent.putExtra("id", table.getBillId());
		startActivity(intent);
		
	}
	
	/**
	 * Shared by the open (id 4) and edit (id 0) menu items, which pass different openFlag strings
	 * with the same Table extra.
	 */
	public void openTable(Table table, String openFlag){
		Intent intent = new Intent(TableActivity.this, OpenTableActivity.class);
		intent.putExtra("table", table);
		intent.putExtra("openFlag", openFlag);
		startActivity(intent);
	}
	
	/**
	 * 清台确认对话框
	 * @param table
	 */
	public void showCleanTableDialog(final Table table) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定执行清台操作吗?").setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears by tab id. Success is judged by comparing the status code with
				// StatusCodeEnum.SUCCESS, and only then is the grid reloaded.
				MobileRspResult result = TableService.cleanTable(table.getTabId());
				if(StatusCodeEnum.SUCCESS.getCode().equals(result.getStatusCode())){
					Toast.makeText(TableActivity.this, "清台成功", Toast.LENGTH_SHORT).show();
					reInitCurrentView();
				}else{
					// On failure the server's message is shown and the grid is left as it is; the
					// dialog is dismissed either way.
					Toast.makeText(TableActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
