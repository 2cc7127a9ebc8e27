/*
 * Shows a paged list of bills filtered by four status tabs, with a sliding tab highlight, a
 * load-more footer, swipe and shake gestures, and a long-press menu that opens detail, ordering,
 * remark or settlement screens for a bill. The BaseActivity hooks share state: current_chanel and
 * startPage decide the query written into vo, loadData and reLoadData fill page and bills from
 * BillService, and describeView and reDescribeView push bills into a single BillAdapter. The
 * context menu is built from the row's status text, which is kept in menuStatus.
 * onContextItemSelected maps item ids back through that same menuStatus, so both methods must keep
 * the same id layout for each status. isNew records whether the adapter and its listeners already
 * exist.
 */
package com.velvoza.order.activity.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.service.BillService;
import com.velvoza.core.service.UserService;
import com.velvoza.core.utils.Page;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CancelBillReason;
import com.velvoza.order.R;
import com.velvoza.order.activity.table.TableSettleActivity;
import com.velvoza.order.adapter.BillAdapter;
import com.velvoza.order.animation.MoveBgAnimation;
import com.velvoza.order.common.BaseActivity;
import com.velvoza.order.hardware.ShakeListener;
import com.velvoza.order.widget.CustomizedListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BillActivity extends BaseActivity {
	
	/**
	 * Width of R.id.layout, read again on every tab click; each tab's highlight offset is a
	 * multiple of it.
	 */
	int avg_width =0;
	int pageSize = 10;
	int startPage = 1;
	/**
	 * Query parameters passed to BillService.getBillList; an entry written here stays until it is
	 * overwritten, so a later call that does not set searchType still sends the earlier value.
	 */
	Map<String, Object> vo = new WeakHashMap<String, Object>();
	
	Page<Bill> page;
	
	TextView tv_bar_bill_self;
	TextView tv_bar_bill_unorder;
	TextView tv_bar_bill_ordered;
	TextView tv_bar_bill_completed;
	TextView tv_bar_bill_all;
	TextView tv_front;
	
	RelativeLayout layout;
	
	/**
	 * View id of the selected tab; it picks the searchType in loadData and reLoadData and drives
	 * swipe navigation.
	 */
	int current_chanel = R.id.tv_bar_bill_all;
	
	BillAdapter listAdapter;
	List<Bill> bills;
	CustomizedListView listView;
	
	/**
	 * Status text of the row whose context menu was built last; onContextItemSelected reads it to
	 * interpret the chosen item id.
	 */
	private String menuStatus;
	/**
	 * True until the first onPause or onStop; describeView builds the adapter and listeners only
	 * while it is true, and onResume reloads only once it is false.
	 */
	private boolean isNew=true;
	
	ShakeListener shakeListener;//摇晃监听器
	int shakeCount = 1;
	
	private TextView chaxun_text;
	
	private View mFooter;
	private View bar;
	private TextView mFooter_text;
	private int mScrollState;
	private Bill bill;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		// Current x offset of the highlight, used as the animation start so each move begins where
		// the last one ended.
		int startX;
		
		@Override
		public void onClick(View view) {
			TextView tabView = (TextView) view;
			// For example, with a layout width of 180, choosing the ordered tab slides the
			// highlight from its current startX to 360 and stores 360.
			avg_width = findViewById(R.id.layout).getWidth();
			switch (tabView.getId()) {
			case R.id.tv_bar_bill_all:
				MoveBgAnimation.moveFrontBg(tv_front, startX, 0, 0, 0);
				startX = 0;
				tv_front.setText(R.string.top_bar_bill_all);
				break;

			case R.id.tv_bar_bill_unorder:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width, 0, 0);
				startX = avg_width;
				tv_front.setText(R.string.top_bar_bill_unorder);
				break;

			case R.id.tv_bar_bill_ordered:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width * 2, 0, 0);
				startX = avg_width * 2;
				tv_front.setText(R.string.top_bar_bill_ordered);
				break;

			case R.id.tv_bar_bill_completed:
				MoveBgAnimation.moveFrontBg(tv_front, startX, avg_width * 3, 0, 0);
				startX = avg_width * 3;
				tv_front.setText(R.string.top_bar_bill_completed);
				break;
			default:
				break;
			}
			current_chanel = view.getId();
			// Changing tab restarts paging, so reLoadData replaces the list instead of appending
			// to it.
			startPage = 1;

			reInitCurrentView();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_main);
		super.setTitleText(getString(R.string.bill));
		
		initCurrentView();
	}
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		initNavBarViews();
		
		chaxun_text = (TextView) findViewById(R.id.bill_list_chaxun_text);
		
		shakeListener = new ShakeListener(this);		//  定义摇晃监听对象
		shakeListener.setOnShakeListener(new Shake());	//	添加摇晃的监听。
		listView = (CustomizedListView) findViewById(R.id.list);
		// The footer is inflated here but only attached in describeView, when more pages exist.
		mFooter = getLayoutInflater().inflate(R.layout.bill_footer, null);
		bar = mFooter.findViewById(R.id.bill_progressbar);
		mFooter_text = (TextView) mFooter.findViewById(R.id.bill_footer_text);
		
		mFooter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				toNextPage();
			}
		});
		chaxun_text.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BillActivity.this, BillDetailSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void loadData() {
		switch (current_chanel) {
		case R.id.tv_bar_bill_all:
			break;
		case R.id.tv_bar_bill_unorder:
			vo.put("searchType", "1");
			break;
		case R.id.tv_bar_bill_ordered:
			vo.put("searchType", "2");
			break;
		case R.id.tv_bar_bill_completed:
			vo.put("searchType", "3");
			break;
		default:
			break;
		}
		
		// loadData always asks for the first page, whatever page was shown before.
		startPage = 1;
		vo.put("page", startPage);
		page = BillService.getBillList(vo);
		// When the service returns null, bills keeps its earlier contents.
		if (page !=null) {
			bills = page.getDataList();
		}
	}
	
	@Override
	protected void reLoadData() {
		switch (current_chanel) {
		case R.id.tv_bar_bill_all:
			// The all tab writes an empty searchType, so a filter set by a previous tab is
			// replaced.
			vo.put("searchType", "");
			break;
		case R.id.tv_bar_bill_unorder:
			vo.put("searchType", "1");
			break;
		case R.id.tv_bar_bill_ordered:
			vo.put("searchType", "2");
			break;
		case R.id.tv_bar_bill_completed:
			vo.put("searchType", "3");
			break;
		default:
			break;
		}
		
		vo.put("page", startPage);
		page = BillService.getBillList(vo);
		
		if (page != null) {
			// Later pages are appended to a copy of the list; for example, startPage 2 adds the
			// second page's rows after the first ten. The adapter's own list is not changed on
			// this worker thread; reDescribeView hands it the new one. A null page empties the list.
			if (startPage > 1) {
				List<Bill> more = new ArrayList<Bill>(bills);
				more.addAll(page.getDataList());
				bills = more;
			} else {
				bills = page.getDataList();
			}
		} else {
			bills = null;
		}
	}

	@Override
	protected void reDescribeView() {
		if (bar != null) {
			bar.setVisibility(View.GONE);
		}
		
		if (listAdapter != null) {
			listAdapter.setBills(bills);
			listAdapter.notifyDataSetChanged();
		}
		
		// Only a first-page load scrolls to the top and resets the footer label; appended pages
		// keep the scroll position.
		if (startPage == 1) {
			listView.setSelection(0);
			mFooter_text.setText("更多");
		}
	}
	
	@Override
	protected void describeView() {
		// 添加加载更多按钮
		if (page != null && listView != null && page.isHasNextPage() && listView.getFooterViewsCount() == 0) {
			listView.addFooterView(mFooter);
		}
		
		listView.setSelection(0);
		if (isNew) {
			// One adapter serves the whole activity lifetime; later calls only swap its data in
			// the else branch.
			this.listAdapter = new BillAdapter(this, bills);
			this.listAdapter.setCurrentPage(1);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
							// position indexes bills directly, so each row maps onto the current
							// list entry with the same index.
							Intent intent = new Intent(BillActivity.this,
									BillDetailShowActivity.class);
							// 传递所选账单的ID
							intent.putExtra("id", bills.get(position)
									.getBillId());
							startActivity(intent);
						}
					});
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

					TextView textView = (TextView) info.targetView
							.findViewById(R.id.billNo_textView);

					TextView textView_Status = (TextView) info.targetView
							.findViewById(R.id.billStatus_textView);

					menu.setHeaderTitle(textView.getText());

					// The bill is found by matching the number shown in the row, not by its
					// position.
					bill = getBillByBillNo(textView.getText() + "");

					// Kept so the selection handler works from the same status that built this
					// menu.
					menuStatus = textView_Status.getText().toString();
					
					if (bill == null) {
						return;
					}
					// Online-payment bills get no dishes item (id 0) and, for unordered statuses,
					// no ordering item (id 1); the other items keep their fixed ids.
					if (!TrueFalseEnum.TRUE.getCode().equals(bill.getIsOnlinePayment())) {
						menu.add(0, 0, 0, "已选菜肴");
					}
					// Item ids depend on status: here 0 is dishes, 1 is view bill, and 2 is
					// settle, which is offered only for 已下单.
					if (menuStatus.equals("已结账") || menuStatus.equals("撤单") || menuStatus.equals("已下单") || menuStatus.equals("反结账")) {
						menu.add(0, 1, 1, "查看账单");
						if (menuStatus.equals("已下单")) {
							menu.add(0, 2, 2, "结账");
						}
					}
					if (menuStatus.equals("未下单") || menuStatus.equals("部分下单")) {
						if (!TrueFalseEnum.TRUE.getCode().equals(bill.getIsOnlinePayment())) {
							menu.add(0, 1, 1, "点餐");
						}
						menu.add(0, 2, 2, "烹饪备注");
						menu.add(0, 3, 3, "查看账单");
						menu.add(0, 4, 4, "结账");
					}
					if (menuStatus.equals("已并台")) {
						menu.add(0, 1, 1, "烹饪备注");
						menu.add(0, 2, 2, "查看账单");
					}
				}
			});
			listView.setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Returning false leaves the long press unconsumed, so the context menu still
					// opens.
					return false;
				}
			});
		} else {
			listAdapter.setBills(bills);
			listAdapter.notifyDataSetChanged();
		}
	}
	
	private void initNavBarViews() {
		layout = (RelativeLayout) findViewById(R.id.layout_title_bar);
		tv_bar_bill_all = (TextView) findViewById(R.id.tv_bar_bill_all);
		tv_bar_bill_unorder = (TextView) findViewById(R.id.tv_bar_bill_unorder);
		tv_bar_bill_ordered = (TextView) findViewById(R.id.tv_bar_bill_ordered);
		tv_bar_bill_completed = (TextView) findViewById(R.id.tv_bar_bill_completed);
		tv_bar_bill_all.setOnClickListener(this.onClickListener);
		tv_bar_bill_unorder.setOnClickListener(this.onClickListener);
		tv_bar_bill_ordered.setOnClickListener(this.onClickListener);
		tv_bar_bill_completed.setOnClickListener(this.onClickListener);
		
		tv_front = new TextView(this);
		tv_front.setBackgroundResource(R.drawable.move_bg);
		// The highlight is a quarter of the window width, one slot per tab.
		tv_front.setWidth(getWindowWidth() / 4);
		tv_front.setTextColor(getResources().getColor(R.color.nav_move_text));
		tv_front.setText(R.string.top_bar_bill_all);
		tv_front.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams frontParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		frontParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		layout.addView(tv_front, frontParams);
	}
	
	/**
	 * The tabs in the order they are shown; a swipe moves to the neighbouring one.
	 */
	private final List<Integer> tabs = Arrays.asList(R.id.tv_bar_bill_all, R.id.tv_bar_bill_unorder,
			R.id.tv_bar_bill_ordered, R.id.tv_bar_bill_completed);

	@Override
	public void listViewSlideToLeft() {
		// Switches to the previous tab by clicking it, which reruns the tab handler; nothing
		// happens on the first tab.
		if (tabs.indexOf(current_chanel) > 0)
				findViewById(tabs.get(tabs.indexOf(current_chanel) - 1)).performClick();
	}
	
	@Override
	public void listViewSlideToRight() {

		// The mirror of the left swipe: it clicks the next tab until the last one.
		if (tabs.indexOf(current_chanel) < tabs.size() - 1) {
			findViewById(tabs.get(tabs.indexOf(current_chanel) + 1)).performClick();
		}
		
	}
	@Override
	public void listViewSlideToUp() {
		super.listViewSlideToUp();
		bar.setVisibility(View.VISIBLE);
		toNextPage();
	}
	
	/**
	 * While the last loaded page has a next one, it increments startPage so the reload appends
	 * it; otherwise, also when no page has loaded, it shows the no-more-data label and hides the
	 * spinner.
	 */
	public void toNextPage() {
		if (page != null && page.isHasNextPage()) {
			startPage++;
			reInitCurrentView();
			mFooter_text.setText("更多");
		} else {
			mFooter_text.setText("没有数据可以加载啦！");
			bar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Depends on menuStatus having been set by onCreateContextMenu for this same row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// 获取账单对象
		TextView textView = (TextView) info.targetView
				.findViewById(R.id.billNo_textView);
		this.bill = getBillByBillNo(textView.getText() + "");
		String billId = bill.getBillId();

		Log.d("onContextItemSelected", "context item seleted ID=" + info.id);

		// --------------------------------------已结账、撤单、已下单、反结账--------------------------------------
		if (menuStatus.equals("已结账") || menuStatus.equals("撤单") || menuStatus.equals("已下单") || menuStatus.equals("反结账")) {
			switch (item.getItemId()) {
			case 0:
				Intent dishesIntent = new Intent(this, BillDetailActivity.class);
				dishesIntent.putExtra("id", bill.getBillId());
				startActivity(dishesIntent);
				break;
			case 1:
				Intent showIntent = new Intent(this, BillDetailShowActivity.class);
				showIntent.putExtra("id", billId);
				startActivity(showIntent);
				break;
			case 2: {

				// Settlement opens only with the frontdesk_bill_payPage:create permission;
				// otherwise a toast is shown.
				if (UserService.getCurrentUserHasPermission("frontdesk_bill_payPage:create")) {
					Intent settleIntent = new Intent(this, TableSettleActivity.class);
					settleIntent.putExtra("id", billId);
					startActivity(settleIntent);
				} else {
					Toast.makeText(this, "您没有结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
		}
		// --------------------------------------未下单、部分下单--------------------------------------
		if (menuStatus.equals("未下单") || menuStatus.equals("部分下单")) {
			switch (item.getItemId()) {
			case 0: {
				Intent dishesIntent = new Intent(this, BillDetailActivity.class);
				dishesIntent.putExtra("id", bill.getBillId());
				startActivity(dishesIntent);
				break;
			}
			case 1:
				// 进入点餐
				Intent orderIntent = new Intent(this, BillQuickOrderActivity.class);
				orderIntent.putExtra("id", billId);
				// Passes the bill's original cost as a string, together with its dish count, to
				// the ordering screen.
				orderIntent.putExtra("oriCost", bill.getOriCost().toString());
				orderIntent.putExtra("totalDishesCount", bill.getTotalDishesCount());
				startActivity(orderIntent);
				break;
			case 2:
				Intent remarkIntent = new Intent(this, BillDetailRemarkActivity.class);
				remarkIntent.putExtra("id", billId);
				remarkIntent.putExtra("type", "bill");
				startActivity(remarkIntent);
				break;
			case 3:
				Intent showIntent = new Intent(this, BillDetailShowActivity.class);
				showIntent.putExtra("id", billId);
				startActivity(showIntent);
				break;
			case 4: {
				if (UserService.getCurrentUserHasPermission("frontdesk_bill_payPage:create")) {
					Intent settleIntent = new Intent(this, TableSettleActivity.class);
					settleIntent.putExtra("id", billId);
					startActivity(settleIntent);
				} else {
					Toast.makeText(this, "您没有结账权限，请联系管理员申请！", Toast.LENGTH_SHORT).show();
				}

				break;
			}
			default:
				return super.onContextItemSelected(item);

			}
		}
		// --------------------------------------已并台--------------------------------------
		if (menuStatus.equals("已并台")) {
			switch (item.getItemId()) {
			case 0:

				Intent dishesIntent = new Intent(this, BillDetailActivity.class);
				dishesIntent.putExtra("id", bill.getBillId());
				startActivity(dishesIntent);
				break;
			case 1:
				Intent remarkIntent = new Intent(this, BillDetailRemarkActivity.class);
				remarkIntent.putExtra("id", billId);
				remarkIntent.putExtra("type", "bill");
				startActivity(remarkIntent);
				break;
			case 2:
				Intent showIntent = new Intent(this, BillDetailShowActivity.class);
				showIntent.putExtra("id", billId);
				startActivity(showIntent);
				break;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return true;
	}

	// 通过账单号找到对应的账单对象
	private Bill getBillByBillNo(String billNo) {
		// Linear search over the loaded bills that returns the first match or null; it needs bills
		// to be non-null.
		for (Bill bill : bills) {
			if (billNo.equals(bill.getBillNo())) {
				return bill;
			}
		}
		return null;
	}
	
	/**
	 * Reason id chosen in the cancel dialog; each dialog clears it, and it stays empty until an
	 * item is tapped.
	 */
	private String reasonId = "";
	
	// 撤单原因多选一
		public void showchedanReason(final String billId) {
			final List<CancelBillReason> reasons = BillService
					.getCheDanYuanYin();
			// When the service returns no reasons, no dialog is shown.
			if (reasons.size() > 0) {
				// 每次弹框都从默认选中的第一项开始
				reasonId = "";
				String[] strAry = new String[reasons.size()];
				for (int j = 0; j < reasons.size(); j++) {
					strAry[j] = reasons.get(j).getName();
				}

				// The first reason is pre-checked, so pressing OK without tapping an item submits
				// reasons.get(0).
				new AlertDialog.Builder(this)
						.setTitle("请选择撤单原因")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(strAry, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										reasonId = reasons.get(which).getReaId();
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// 未选择时使用默认选中的第一个原因
										if (reasonId != null && reasonId.length() > 0) {
											BillService.chedan(billId, reasonId);
										} else {
											BillService.chedan(billId, reasons
													.get(0).getReaId());
										}

										Toast toast = Toast.makeText(
												getApplicationContext(), "撤单成功",
												Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}

		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Returning from another screen rebuilds the list; the first resume after creation is
			// skipped.
			if (!isNew) {
				reInitCurrentView();
			}
			// onPause stops the shake listener, so listening starts again here.
			shakeListener.start();
		}
		
		private void stopShakeListener() {
			if (shakeListener != null) {
				shakeListener.stop();
			}
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Makes later describeView calls reuse the existing adapter instead of creating a new
			// one.
			isNew = false;
			stopShakeListener();
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			isNew = false;
			stopShakeListener();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			stopShakeListener();
		}
		
		class Shake implements ShakeListener.OnShakeListener{
			
			@Override
			public void onShake() {
				// Calls the BaseActivity versions directly, so this class's initCurrentView, which
				// re-creates views and listeners, is bypassed; shakeCount counts the shakes.
				BillActivity.super.showLoadingView();
				BillActivity.super.initCurrentView();
				BillActivity.super.showToast("摇晃更新订单数据");
				shakeCount++;
			}
		}
}
