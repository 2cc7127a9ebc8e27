/*
 * Moves an open bill from its current table to a free table that the user picks. The old table
 * arrives as the serialized "table" extra. loadData fetches the free tables from TableService, and
 * describeView binds them to a single-choice list. Tapping an entry builds a DinerBill that pairs
 * the new table with the old table's bill ID, tab ID and order number. It then sends that bill to
 * TableService.transmitTable, shows the returned message and forwards to MainActivity.
 */
package com.velvoza.order.activity.table;

import android.content.Context;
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
import android.widget.Toast;

import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Table;
import com.velvoza.order.R;
import com.velvoza.order.activity.MainActivity;
import com.velvoza.order.common.BaseActivity;

import java.util.List;

/**
 * 餐台转台
 */
public class TransmitTableActivity extends BaseActivity implements AdapterView.OnItemClickListener {
 
     ListView listview; 
     List<Table> tableList;
     Table oldTable;//老餐台信息
     Table selectedTable;//选择的新餐台
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.table_transmit);
		// Stays null if the extra is absent; onItemClick then sends the bill without any of the
		// old-table fields.
		oldTable = (Table)getIntent().getSerializableExtra("table");
		initCurrentView();
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		listview = (ListView) findViewById(R.id.lvv);
		ImageView iv = (ImageView) findViewById(R.id.go_back);
		iv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}	
			});
	}

	@Override
	protected void loadData() {
		// Kept in a field so that onItemClick can look up the tapped table by its position in the
		// list.
		tableList = TableService.getFreeTable();
	}

	@Override
	protected void describeView() {
		TransmitTableAdapter adapter=new TransmitTableAdapter(this,tableList);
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
     * Caches only the row's name TextView; radioButton is left unset, so onItemClick finds the
     * radio through the tapped row view instead.
     */
    class ViewHolder{
    	TextView tableName;
    	RadioButton radioButton;
    	public ViewHolder(View itemView){
    		tableName=(TextView)itemView.findViewById(R.id.transmittableview_text);
    	}
    }
    class TransmitTableAdapter extends BaseAdapter{
    	private Context context;
    	List<Table> tableList;
		public List<Table> gettableList()
		{
			return tableList;
		}
		public void settableList(List<Table> tableArrayList)
		{
			this.tableList = tableArrayList;
		}
		public TransmitTableAdapter(Context context,List<Table> tableList){
			this.tableList=tableList;
			this.context=context;
		}
		@Override
		public int getCount() {
			// A null list shows as an empty list instead of failing.
			return tableList != null ? tableList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list or an out-of-range position instead of throwing.
			if(tableList!=null && tableList.size()>0 && position>=0 && position<tableList.size()){
				return tableList.get(position);
			}else{
				return null;
			}
			 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewParent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.transmittableview_item, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			Table table=tableList.get(position);
			holder.tableName.setText(table.getTabName());

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedTable = tableList.get(position);
		// A reserved table ("已预定"), or one whose status is "未知" but that falls inside its
		// reservation lock time or expiry time ("1" flags), is refused with a toast, and no request
		// is sent.
		if(selectedTable.getOrderStatus().equals("已预定") || selectedTable.getOrderStatus().equals("未知") && 
				("1".equals(selectedTable.getIsAtOrderLockTime())||"1".equals(selectedTable.getIsAtOrderExpireTime()))){
				Toast.makeText(TransmitTableActivity.this, "该餐台已预订", Toast.LENGTH_SHORT).show();
				return;
		}
		DinerBill dinerBill = new DinerBill();
		// Checks the tapped row's radio button so the choice is visible before the request goes
		// out.
		RadioButton rb = (RadioButton) view.findViewById(R.id.transmittableview_radio_btn);
		rb.setChecked(true);
		if(selectedTable!=null)
		{
			dinerBill.setTabNo(selectedTable.getTabNo());
			dinerBill.setTable(selectedTable);//设置新台的信息
		}
		if(oldTable!=null)
		{
			dinerBill.setBillId(oldTable.getBillId());//旧台的订单id
			dinerBill.setOldTabId(oldTable.getTabId());//旧台ID
			dinerBill.setBillNo(oldTable.getTableOrderNo());
		}
		MobileRspResult msgs = TableService.transmitTable(dinerBill);
		// Shows the response message whether or not the move succeeded, and forwards to
		// MainActivity in either case.
		TransmitTableActivity.this.showToast(msgs.getMessage());
		TransmitTableActivity.this.forward(TransmitTableActivity.this,TransmitTableActivity.this,MainActivity.class);
	}

}
