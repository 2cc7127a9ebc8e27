/*
 * Lets the user combine the table passed in the "table" extra with another table that is in use.
 * The source table is read in onCreate before initCurrentView, and loadData needs it to ask
 * TableService for in-use tables. describeView shows those tables by name in a single-choice list.
 * Tapping a row builds a DinerBill with the tapped table as target and the source table's bill id,
 * table id and order number. It then sends the bill to TableService.combineTable, shows the reply
 * message and forwards to MainActivity.
 */
package com.velvoza.order.activity.table;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并台
 *
 */
public class CombineTableActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	ListView listview;

	/**
	 * Table tapped in onItemClick; it becomes the target table of the combine request.
	 */
	Table selectedTable;

	/**
	 * Source of the bill id, old table id and bill number sent with the request; loadData
	 * dereferences it, so the extra must be present.
	 */
	Table oldTable;

	/**
	 * Set by loadData and read both by the adapter and by onItemClick, so a row position indexes
	 * the same entry in both.
	 */
	List<Table> tableList;

	List<Integer> selectedTableList = new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.table_combine);

		Intent i = getIntent();
		
		oldTable = (Table) i.getSerializableExtra("table");

		initCurrentView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedTable = tableList.get(position);

		DinerBill bill = new DinerBill();

		// Checks the tapped row's radio button as visual feedback before the request is sent.
		final RadioButton rb = (RadioButton) view.findViewById(R.id.transmittableview_radio_btn);

		rb.setChecked(true);

		if (selectedTable != null) {

			bill.setTabNo(selectedTable.getTabNo());
			bill.setTable(selectedTable);
		}

		if (oldTable != null) {

			bill.setBillId(oldTable.getBillId());
			bill.setOldTabId(oldTable.getTabId());
			bill.setBillNo(oldTable.getTableOrderNo());
		}

		// The call runs synchronously and its message is shown whether or not it succeeded; the
		// activity forwards to MainActivity in both cases.
		MobileRspResult result = TableService.combineTable(bill);
		
		this.showToast(result.getMessage());
		
		forward(this, this, MainActivity.class);
	}

	/**
	 * 初始化当前界面组件
	 */
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		listview = (ListView) findViewById(R.id.lv);
		((ImageView) findViewById(R.id.go_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {

		// Passes the source table's id to the service, so describeView can only bind after this
		// has run.
		tableList = TableService.getInUsedTable(oldTable.getTabId());
	}

	/**
	 * 绘制出界面数据
	 */
	@Override
	protected void describeView() {
		CombinTableAdapter adapter = new CombinTableAdapter(this, tableList);
		listview.setAdapter(adapter);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void reDescribeView() {
	}

	@Override
	protected void reLoadData() {
	}

	/**
	 * cell辅助对象
	 * 
	 * 
	 */
	class ViewHolder {
		/**
		 * Only the name view is looked up in the constructor; the row's radio button is reached
		 * through findViewById in onItemClick instead.
		 */
		TextView tableName;

		RadioButton radioButton;

		public ViewHolder(View v) {
			tableName = (TextView) v.findViewById(R.id.transmittableview_text);
		}
	}

	class CombinTableAdapter extends BaseAdapter {

		private Context context;
		List<Table> tableList;

		public List<Table> gettableList() {
			return tableList;
		}

		public void settableList(List<Table> tableList) {
			this.tableList = tableList;
		}

		public CombinTableAdapter(Context context, List<Table> tableList) {

			this.tableList = tableList;
			this.context = context;
		}

		@Override
		public int getCount() {

			// A null list yields zero rows instead of a NullPointerException.
			return tableList != null ? tableList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Any out-of-range position, an empty list or a null list returns null.
			if (tableList != null && tableList.size() > 0 && position >= 0 && position < tableList.size()) {

				return tableList.get(position);
			} else {

				return null;
			}
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;
			ViewHolder viewHolder = null;

			// A recycled row keeps its holder in the view tag, so only new rows are inflated and
			// looked up.
			if (convertView == null) {

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(R.layout.transmittableview_item, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {

				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			Table table = tableList.get(position);
			viewHolder.tableName.setText(table.getTabName());

			return view;
		}
	}
}
