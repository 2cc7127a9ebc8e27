/*
 * Lets a user search bills by keyword and act on a result. The search button and the keyboard's
 * search key both put the current page number and the typed keyword into params, call
 * BillService.searchbill, and then either replace or extend bills. After that, reDescribeView
 * rebuilds the list adapter along with its click and context-menu listeners. Clicking the footer
 * runs toNextPage on a background thread, which raises startPage, fetches again through reLoadData
 * with the same keyword still in params, and then signals the inherited handler. Context menu
 * items with ids 0 to 5 are built from the bill's status and dispatched in onContextItemSelected.
 */
package com.velvoza.order.activity.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.velvoza.core.common.Constants;
import com.velvoza.core.service.BillService;
import com.velvoza.core.utils.Page;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CancelBillReason;
import com.velvoza.order.R;
import com.velvoza.order.adapter.BillAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 搜索账单页面
 *
 */
public class BillDetailSearchActivity extends BaseActivity {

	//初始页和每页客单数
	int pageSize = 10;
	/**
	 * Sent as "page" with each search. When it is above 1, every fetch appends to bills instead of
	 * replacing them.
	 */
	int startPage = 1;
	//后台获取数据参数
	Map<String, Object> params = new WeakHashMap<String, Object>();
	//查询结果
	Page<Bill> page;
	//返回按钮
	private ImageView goback_img;
	//查询账单号输入框
	private EditText edit_text;
	//结果页面列表、适配器、数据源
	private ListView list_view;
	/**
	 * Recreated by reDescribeView whenever bills is non-null. reLoadData and the empty-result
	 * branch act on whichever instance is current.
	 */
	BillAdapter listAdapter;
	/**
	 * Shared by the adapter, the item click listener and getBillByBillNo, so positions and bill
	 * numbers are looked up in this list.
	 */
	private List<Bill> bills;
	//提交按钮
	private ImageView search_commit_img;
	//加载更多的页脚及其进度条
	private View mFooter;
	/**
	 * Progress bar inside the footer. It is shown when the footer is clicked and hidden again at
	 * the start of reDescribeView.
	 */
	private View bar;
	/**
	 * Reason id chosen in the cancel dialog. An empty value means the user kept the preselected
	 * first reason.
	 */
	private String reasonId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_detail_search);
		initCurrentView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void loadData() {
		//无数据加载
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		goback_img = (ImageView) findViewById(R.id.go_back);
		edit_text = (EditText) findViewById(R.id.bill_search_code);
		list_view = (ListView) findViewById(R.id.bill_search_result_list);
		search_commit_img = (ImageView) findViewById(R.id.bill_search_commit);
		/*
		 * 软键盘搜索键事件
		 */
		edit_text.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the search action runs the query. Any other editor action falls through to
				// return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
	             String  keyword = edit_text.getText().toString();
	             
	    	      // Both values go into the shared params map, so later reLoadData calls from
	    	      // toNextPage search the same keyword. A new search starts on its first page.
	    	      startPage = 1;
	    	      params.put("page", startPage);

	    	      params.put("keyword", keyword);
	             page = BillService.searchbill(params);
	              
	              if (page != null) {
				    if (startPage > 1) {
					 bills.addAll(page.getDataList());
				    } else {
					 bills = page.getDataList();
					 // An empty first page is still handed to the adapter, but a centered toast
					 // tells the user nothing matched.
					 if (bills.size() == 0) {
						Toast toast = Toast.makeText(getBaseContext(), "没有符合条件的账单！", Toast.LENGTH_SHORT);     
						toast.setGravity(Gravity.CENTER,  0, 0);
						toast.show();
					 }
				    }
			       } else {
				    bills = null;
			          }
				 // Runs for every search result, including a null page, so the list is always
				 // rebuilt or cleared.
				 reDescribeView();
			}
				return false;				
			}
		});
	}

	/**
	 * Runs on the worker thread started by toNextPage after startPage was raised, so the append
	 * branch is the one normally taken. It appends to a copy and leaves the adapter alone; the
	 * handler message's reDescribeView hands the new list to the view on the UI thread.
	 */
	@Override
	protected void reLoadData() {
		//重新加载后台数据，不再重新创建对象
		params.put("page", startPage);
        page = BillService.searchbill(params);
		if (page != null) {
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
		// Hides the footer progress first, so a finished next-page load stops showing progress
		// even when no rows came back.
		bar.setVisibility(View.GONE);
		if (bills != null) {
		// A fresh adapter is built with page 1 each time. All listeners are reattached because
		// they read the current bills.
		listAdapter = new BillAdapter(BillDetailSearchActivity.this, bills);
		listAdapter.setCurrentPage(1);
		list_view = (ListView) findViewById(R.id.bill_search_result_list);
		// Attaches the load-more footer once, while the results have a next page.
		if (page != null && page.isHasNextPage() && list_view.getFooterViewsCount() == 0) {
			list_view.addFooterView(mFooter);
		}
		list_view.setAdapter(listAdapter);

		/* 添加列表的点击事件 */
		list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BillDetailSearchActivity.this,
						BillDetailActivity.class);
				// The list position indexes bills directly, and the bill id goes to
				// BillDetailActivity under the key "id".
				intent.putExtra("id", bills.get(position).getBillId());
				startActivity(intent);
			}
		});

		/* 添加列表的上下文菜单创建 */
		list_view
				.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
					public void onCreateContextMenu(ContextMenu menu,
							View listview, ContextMenuInfo menuInfo) {
						AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
						TextView view = (TextView) info.targetView
								.findViewById(R.id.billNo_textView);

						menu.setHeaderTitle(view.getText());
						// The bill is found by the number shown in the row's billNo_textView, not
						// by position. If nothing in bills matches, the menu keeps only its header
						// title.
						Bill bill = getBillByBillNo(view.getText() + "");
						if (bill == null)
							return;

						// Example: status "1" with a non-empty table number gets all six items.
						// Status "2" gets 烹饪备注, 快速点餐 and 查看账单. Status "3", "8" or "10" gets only
						// 查看账单.
						if (!bill.getBillStatus().equals("2")
								&& !bill.getBillStatus().equals("3")
								&& !bill.getBillStatus().equals("8")
								&& !bill.getBillStatus().equals("10"))
						{
							menu.add(0, 0, 0, "下单");
						}

						// Both table-based items also need a non-null, non-empty table number, so
						// a bill without one never offers them.
						if (!bill.getBillStatus().equals("3")
								&& !bill.getBillStatus().equals("10")
								&& !bill.getBillStatus().equals("8")
								&& bill.getTabNo() != null
								&& !bill.getTabNo().equals("")) {
							menu.add(0, 1, 1, "烹饪备注");
						}

						if (!bill.getBillStatus().equals("3")
								&& !bill.getBillStatus().equals("10")
								&& !bill.getBillStatus().equals("8")
								&& bill.getTabNo() != null
								&& !bill.getTabNo().equals("")) {
							menu.add(0, 2, 2, "快速点餐");
						}

						if (bill.getBillStatus().equals("1")) {
							menu.add(0, 3, 3, "催菜");
						}

						if (bill.getBillStatus().equals("1")) { // 可撤单
							menu.add(0, 4, 4, "撤单");
						}

						// Always added, so a matched bill's menu is never empty.
						menu.add(0, 5, 5, "查看账单");

					}
				});

		/* 添加列表的长按事件 */
		list_view.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long press unconsumed, so the context menu registered
				// above still opens.
				return false;
			}
		});
		
		list_view.setSelection(1);
		}else if(listAdapter != null){
			// With no results, the existing adapter is given a null list and refreshed, which
			// clears the rows without replacing the adapter.
			listAdapter.setBills(null);
		}
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected void describeView() {
		/* 返回 */
		goback_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		/* 点击更多加载下页客单 */
		list_view = (ListView) findViewById(R.id.bill_search_result_list);
		// Inflated without a parent. It is attached to the result list only when the current page
		// reports a next page and no footer is present yet, so repeated calls never stack footers.
		mFooter = getLayoutInflater().inflate(R.layout.bill_footer, null);
		bar = mFooter.findViewById(R.id.bill_progressbar);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bar.setVisibility(View.VISIBLE);
				toNextPage();
			}
		});
		
		if (page != null && page.isHasNextPage()) {
			if (list_view.getFooterViewsCount() == 0) {
				list_view.addFooterView(mFooter);
			}
		}
		
		// Same adapter and listener setup as reDescribeView, applied to bills already held when
		// this runs.
		if (bills != null) {
			listAdapter = new BillAdapter(BillDetailSearchActivity.this, bills);
			listAdapter.setCurrentPage(1);
			list_view.setAdapter(listAdapter);

			list_view.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(BillDetailSearchActivity.this,
							BillDetailActivity.class);
					intent.putExtra("id", bills.get(position).getBillId());
					startActivity(intent);

				}
			});

			/* 添加列表的上下文菜单创建 */
			list_view
					.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu,
								View listview, ContextMenuInfo menuInfo) {
							AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
							TextView view = (TextView) info.targetView
									.findViewById(R.id.billNo_textView);

							menu.setHeaderTitle(view.getText());
							Bill bill = getBillByBillNo(view.getText() + "");
							if (bill == null)
								return;

							if (!bill.getBillStatus().equals("2")
									&& !bill.getBillStatus().equals("3")
									&& !bill.getBillStatus().equals("8")
									&& !bill.getBillStatus().equals("10"))
							{
								menu.add(0, 0, 0, "下单");
							}

							if (!bill.getBillStatus().equals("3")
									&& !bill.getBillStatus().equals("10")
									&& !bill.getBillStatus().equals("8")
									&& bill.getTabNo() != null
									&& !bill.getTabNo().equals("")) {
								menu.add(0, 1, 1, "烹饪备注");
							}

							if (!bill.getBillStatus().equals("3")
									&& !bill.getBillStatus().equals("10")
									&& !bill.getBillStatus().equals("8")
									&& bill.getTabNo() != null
									&& !bill.getTabNo().equals("")) {
								menu.add(0, 2, 2, "快速点餐");
							}

							if (bill.getBillStatus().equals("1")) {
								menu.add(0, 3, 3, "催菜");
							}

							if (bill.getBillStatus().equals("1")) { // 可撤单
								menu.add(0, 4, 4, "撤单");
							}

							menu.add(0, 5, 5, "查看账单");

						}
					});

			/* 添加列表的长按事件 */
			list_view.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {

					return false;
				}
			});

		} 

		/*
		 * 提交按钮事件
		 */
		search_commit_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
			  // Same query path as the keyboard search action: store page and keyword, search,
			  // replace or append, then rebuild the list.
			  String  keyword = edit_text.getText().toString();
            
	    	     startPage = 1;
	    	     params.put("page", startPage);

	    	     params.put("keyword", keyword);
            page = BillService.searchbill(params);
             
             if (page != null) {
			  if (startPage > 1) {
				bills.addAll(page.getDataList());
			  } else {
				bills = page.getDataList();
				if (bills.size() == 0) {
					Toast toast = Toast.makeText(getBaseContext(), "没有符合条件的账单！", Toast.LENGTH_SHORT);     
					toast.setGravity(Gravity.CENTER,  0, 0);
					toast.show();
				}
			  }
		     } else {
			  bills = null;
		          }
			reDescribeView();
			}
		});
		
	}
	
	/**
	 * 加载下页客单
	 */
	public void toNextPage() {
		// The fetch runs off the main thread and the view is not touched here. RE_DESCRIBE is posted
		// to the inherited handler after 100 ms, even when no further page existed.
		loadDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Guarded so startPage grows only while the last search returned a page that
				// reports more data.
				if (page != null && page.isHasNextPage()) {
					startPage++;
					reLoadData();
				}
                handler.sendEmptyMessageDelayed(Constants.RE_DESCRIBE, 100);
			}
		});
		loadDataThread.start();
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();

		TextView textView = (TextView) menuInfo.targetView
				.findViewById(R.id.billNo_textView);
		// The bill is found again from the row's displayed number, the same way the menu was
		// built. Item ids 0 to 5 match the items added there.
		Bill bill = getBillByBillNo(textView.getText() + "");
		String billId = bill.getBillId();

		Log.d("onContextItemSelected", "context item seleted ID="
				+ menuInfo.id);
		switch (item.getItemId()) {
		case 0:
			// bill.getBillId() is the same value as billId. Every target screen receives it under
			// "id".
			Intent intent = new Intent(this, BillDetailOrderActivity.class);
			intent.putExtra("id", bill.getBillId());
			startActivity(intent);
			break;

		case 1:
			// The remark and urge screens also receive type "bill".
			intent = new Intent(this, BillDetailRemarkActivity.class);
			intent.putExtra("id", billId);
			intent.putExtra("type", "bill");
			startActivity(intent);
			break;

		case 2:
			intent = new Intent(this, BillQuickOrderActivity.class);
			intent.putExtra("id", billId);
			startActivity(intent);
			break;

		case 3:
			intent = new Intent(this, BillUrgeDishActivity.class);
			intent.putExtra("id", billId);
			intent.putExtra("type", "bill");
			startActivity(intent);
			break;

		case 4:
			// Cancelling opens the reason dialog instead of a new screen.
			showchedanReason(billId);
			break;

		case 5:
			intent = new Intent(this, BillDetailShowActivity.class);
			intent.putExtra("id", billId);
			startActivity(intent);
			break;

		case 6:

			break;

		default:
			// Unhandled ids go to the superclass and return its result. Every handled id returns
			// true.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Linear scan that returns the first bill whose bill number equals billNo, or null when none
	 * matches.
	 */
	private Bill getBillByBillNo(String billNo) {
		for (Bill bill : bills) {
			if (billNo.equals(bill.getBillNo())) {
				return bill;
			}
		}
		return null;
	}
	
	
	/**
	 * 撤单
	 */

	public void showchedanReason(final String billId) {
		// When there are no reasons, no dialog is shown and nothing is cancelled.
		final List<CancelBillReason> reasons = BillService.getCheDanYuanYin();
		if (reasons.size() > 0) {
			// 每次弹框都从默认选中的第一项开始
			reasonId = "";
			// Names are copied in the same order as reasons, so the dialog index which maps
			// straight back to reasons.get(which).
			String[] reasons_arr = new String[reasons.size()];
			for (int i = 0; i < reasons.size(); i++) {
				reasons_arr[i] = reasons.get(i).getName();
			}
			new AlertDialog.Builder(this).setTitle("请选择撤单原因").setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(reasons_arr, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								reasonId = reasons.get(which).getReaId();

							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Falls back to the first reason's id, because the dialog
										// preselects index 0 and reasonId stays empty until the
										// user taps an item.
										if (reasonId != null && reasonId.length() > 0) {
											BillService.chedan(billId, reasonId);
										} else {
											BillService.chedan(billId, reasons
													.get(0).getReaId());
										}
										// The toast and dismiss run right after BillService.chedan
										// returns.
										Toast toast = Toast.makeText(getApplicationContext(), "撤单成功", Toast.LENGTH_SHORT);     
										toast.setGravity(Gravity.CENTER,  0, 0);
										toast.show();
										dialog.dismiss();
									};
								}).setNegativeButton("取消", null).show();

		}
	}
}
