/*
 * Opens a table for diners, or changes an existing opening when openFlag is "upopentable".
 * loadData fetches free tables and salesmen, and describeView binds them to two spinners and
 * preselects the table and salesman passed in the "table" extra. The done button checks that the
 * dish menu has been initialised and that a table is selected, then runs the request on a worker
 * thread. That thread stores the reply in the shared result field and posts a message to
 * localHandler. On the UI thread, kaitai reads result and opens BillQuickOrderActivity for a new
 * bill, or MainActivity after an update.
 */
package com.velvoza.order.activity.table;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.common.KernalApplication;
import com.velvoza.core.enums.SoftTypeEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.service.TableService;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Employee;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.activity.bill.BillQuickOrderActivity;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 开台
 * 
 */
public class OpenTableActivity extends BaseActivity {
	KernalApplication application;
	Spinner tableSpinner;
	Spinner salesmanSpinner;
	List<Table> tableList;
	List<Employee> employeeList;
	EditText people_count;
	TextView open_table_textView;
	String open_table_text="开台";
	Table selectedTable;
	Employee selectedEmployee;
	Table transmitedTable;
	String openFlag;// 判断是否是修改开台的标识
	/**
	 * Derived from openFlag; it decides the title text, which service call is made and where the
	 * user goes after success.
	 */
	boolean isUpdateTable = false;
	/**
	 * Assigned on the worker thread before message 3 is sent, and read only by kaitai when that
	 * message is handled.
	 */
	MobileRspResult result = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.open_table);
		application = KernalApplication.getInstance();

		Intent i = getIntent();
		transmitedTable = (Table) i.getSerializableExtra("table");
		openFlag = i.getStringExtra("openFlag");
		isUpdateTable = "upopentable".equals(openFlag);

		initCurrentView();
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		people_count = (EditText) findViewById(R.id.people_count);

		View open_table_done = findViewById(R.id.open_table_done);
		open_table_done.setOnClickListener(openTableDoneListener);
		View open_table_minus = findViewById(R.id.open_table_minus);
		View open_table_plus = findViewById(R.id.open_table_plus);
		open_table_minus.setOnClickListener(openTablePeopleMPListener);
		open_table_plus.setOnClickListener(openTablePeopleMPListener);
		((ImageView) findViewById(R.id.go_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		open_table_textView = (TextView) findViewById(R.id.open_table_text);
		tableSpinner = (Spinner) findViewById(R.id.table_spinner);
		salesmanSpinner = (Spinner) findViewById(R.id.salesman_spinner);
	}

	@Override
	protected void loadData() {
		tableList = TableService.getFreeTable();
		// A table that already holds a bill is added to a new copy of the free list, so the
		// spinner can show and preselect it.
		if (transmitedTable != null && transmitedTable.getBillId() != null && !"".equals(transmitedTable.getBillId())) {
			tableList = new ArrayList<Table>(tableList);
			tableList.add(transmitedTable);
		}
		employeeList = TableService.getSalesMan();
		// The current user is put first, so position 0 of the salesman spinner is always the
		// logged-in user.
		List<Employee> _employeeList = new ArrayList<Employee>();
		_employeeList.add(application.getCurrentUser());
		_employeeList.addAll(employeeList);
		employeeList = _employeeList;
	}

	@Override
	protected void describeView() {

		try {
			// Shows the passed table's people count, or "0" when opening a fresh table.
			people_count.setText(transmitedTable != null ? transmitedTable.getPeopleCount() + "" : 0 + "");
			if (isUpdateTable) {
				open_table_text="修改开台";
			}
			open_table_textView.setText(open_table_text);

			if (tableList == null) {
				tableSpinner.setEnabled(false);
			}
			if (employeeList == null) {
				salesmanSpinner.setEnabled(false);
			}

			// getView is overridden, so the 0 resource is never used for the closed spinner;
			// drop-down rows use the resource set next.
			TableListAdapter adapter = new TableListAdapter(this, 0, tableList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tableSpinner.setAdapter(adapter);

			tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// selectedTable changes only through this callback, which also fires when
					// setSelection is called below.
					selectedTable = tableList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// With no passed table, the drop-down opens at once so the user picks a table first.
			if (transmitedTable == null) {
				tableSpinner.performClick();
			}

			ArrayAdapter<Employee> adapter_salesman = new ArrayAdapter<Employee>(this, android.R.layout.simple_spinner_item, employeeList) {
				@Override
				public int getCount() {
					return employeeList != null ? employeeList.size() : 0;
				}
			};

			adapter_salesman.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			salesmanSpinner.setAdapter(adapter_salesman);
			salesmanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedEmployee = employeeList.get(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			salesmanSpinner.setVisibility(View.VISIBLE);
			// Each touch re-binds the adapter, reselects the passed table's salesman and opens the
			// drop-down if there are entries. Returning false leaves normal touch handling in
			// place.
			salesmanSpinner.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						salesmanSpinner.setAdapter(adapter_salesman);
						if (employeeList != null && transmitedTable != null) {
							int salesNum = employeeList.size();
							for (int i = 0; i < salesNum; i++) {
								if (employeeList.get(i).getEmpId().equals(transmitedTable.getSaleManId())) {
									salesmanSpinner.setSelection(i, true);
									break;
								}
							}
						}
						if (salesmanSpinner != null) {
							if (!salesmanSpinner.getAdapter().isEmpty())
								salesmanSpinner.performClick();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return false;
				}
			});

			// Finds the passed table by tab id; because it was added to tableList in loadData when
			// it has a bill, it can be matched here.
			if (transmitedTable != null) {
				int num = tableList.size();
				for (int i = 0; i < num; i++) {
					if (tableList.get(i).getTabId().equals(transmitedTable.getTabId())) {
						tableSpinner.setSelection(i, true);
						break;
					}
				}
			}
			// In update mode the salesman already on the bill is preselected by employee id, for
			// example the entry at index 2 when that is the id match.
			if (isUpdateTable && employeeList != null) {
				for (int i = 0; i < employeeList.size(); i++) {
					if (employeeList.get(i).getEmpId().equals(transmitedTable.getSaleManId())) {
						salesmanSpinner.setSelection(i, true);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These run after the try block, so both spinners end up enabled even when a list was null
		// or an exception was thrown.
		tableSpinner.setEnabled(true);
		salesmanSpinner.setEnabled(true);
	}

	@Override
	protected void reDescribeView() {
	}

	@Override
	protected void reLoadData() {
	}

	protected Thread localThread;

	View.OnClickListener openTableDoneListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opening is refused until the "isInitDishInfo" preference is true, because the next
			// screen needs the menu.
			if (!(Boolean) SharedPreferencesUtils.getParam(OpenTableActivity.this, "isInitDishInfo", false)) {
				Toast.makeText(OpenTableActivity.this, "菜谱没有更新完成,请稍等或主动更新菜谱!", Toast.LENGTH_SHORT).show();
				return;
			}

			if (selectedTable == null) {
				showShortToast("没有餐台数据，" + open_table_text + "失败");
				return;
			}
			// The people count field is found through the button's parent layout and parsed on the
			// worker thread.
			LinearLayout viewLayout = (LinearLayout) arg0.getParent();
			showLoadingView();
			localThread = new Thread(new Runnable() {
				@Override
				public void run() {
					EditText people_count = (EditText) viewLayout.findViewById(R.id.people_count);
					int peopleCount = 0;
					try {
						peopleCount = Integer.parseInt(people_count.getText().toString());
						// A negative count posts 4 and text that is not a number posts 5; both
						// show the same toast.
						if (peopleCount < 0) {
							localHandler.sendEmptyMessage(4);
							return;
						}
					} catch (NumberFormatException nfe) {
						localHandler.sendEmptyMessage(5);
						return;
					}
					DinerBill bill = new DinerBill();
					bill.setPeopleNum(peopleCount);
					// The salesman is optional; without a selection the bill carries no salesman
					// fields.
					if (selectedEmployee != null) {
						bill.setSalesmanId(selectedEmployee.getEmpId());
						bill.setSalesmanName(selectedEmployee.getName());
					}

					bill.setTabNo(selectedTable.getTabNo());
					bill.setTable(selectedTable);
					// An update sends the old table id and existing bill id, while a new opening
					// sends the ORDER software type code.
					if (isUpdateTable) {
						bill.setOldTabId(transmitedTable.getTabId());
						bill.setBillId(transmitedTable.getBillId());
						result = TableService.openTableUpdate(bill);
					} else {
						result = TableService.openTable(bill, SoftTypeEnum.ORDER.getCode());
					}

					localHandler.sendEmptyMessage(3);
				}
			});
			localThread.start();
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler localHandler = new Handler() {
		public void handleMessage(Message message) {
			try {
				switch (message.what) {
				// Success or failure of the request is decided inside kaitai from the stored
				// result.
				case 3:
					kaitai();
					dismissLoadingView();
					break;
				case 4:
					showToast("请输入正确的人数！");
					dismissLoadingView();
					break;
				case 5:
					showToast("请输入正确的人数！");
					dismissLoadingView();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener openTablePeopleMPListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EditText people_count = (EditText) findViewById(R.id.people_count);
			int peopleCount = 0;
			try {
				peopleCount = Integer.parseInt(people_count.getText().toString());
			} catch (NumberFormatException nfe) {
				showToast("请输入正确的数字！");
				return;
			}
			switch (v.getId()) {
			case R.id.open_table_minus:
				// The count never drops below zero: 3 becomes 2 and 0 stays 0, while plus has no
				// upper limit.
				if (peopleCount > 0) {
					peopleCount--;
				}
				break;
			case R.id.open_table_plus:
				peopleCount++;
				break;
			}
			people_count.setText(peopleCount + "");
		}
	};

	private void kaitai() {
		// Only a SUCCESS status code navigates away; otherwise the server message is shown and the
		// screen stays open.
		if (StatusCodeEnum.SUCCESS.getCode().equals(result.getStatusCode())) {
			showShortToast(open_table_text + "成功");

			Intent i=null;
			if (isUpdateTable) {
				i = new Intent(this, MainActivity.class);
			} else {
				i = new Intent(this, BillQuickOrderActivity.class);
				i.putExtra("from", "openTable");
				// For a new opening the result object is cast to the new bill's id string; cost
				// and dish count start at "0" because the bill has no dishes yet.
				i.putExtra("id", (String) result.getObject());
				i.putExtra("oriCost", "0");
				i.putExtra("totalDishesCount", "0");
			}
			startActivity(i);
		} else {
			showShortToast(result.getMessage());
		}
	}

	/**
	 * 餐台列表适配器
	 */
	public class TableListAdapter extends ArrayAdapter<Table> {
		private List<Table> tables;

		public TableListAdapter(Context context, int textViewResourceId, List<Table> objects) {
			super(context, textViewResourceId, objects);
			this.tables = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Table _table = tables.get(position);
			View view = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.open_table_select_table, null);
			} else {
				view = convertView;
			}

			// A null table entry keeps the inflated or recycled row without setting its text.
			if (_table != null) {
				TextView text = (TextView) view.findViewById(R.id.text2);
				text.setText(_table.getTabName());
			}

			return view;
		}

		@Override
		public int getCount() {
			return tables != null ? tables.size() : 0;
		}
	}

}
