/*
 * Shows a list of reservations limited to certain statuses and to times from the start of today
 * onward, and opens a detail screen on long press. loadData fetches every order through
 * TableService into data. describeView filters data into datas, binds ReserveAdapter and installs
 * the long-press listener, so loadData must run before describeView. The adapter and the listener
 * read the same datas list, which keeps list positions and indexes in step.
 */
package com.velvoza.order.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.service.TableService;
import com.velvoza.core.vo.TableOrder;
import com.velvoza.order.R;
import com.velvoza.order.activity.table.TableReserveDetail;
import com.velvoza.order.common.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HistoryReserveActivity extends BaseActivity {

	private ListView nowReserveLv ;
	private ReserveAdapter reserveAdapter;
	/**
	 * Passed to TableService with no entries; nothing in this class adds any.
	 */
	Map<String, Object> params = new WeakHashMap<String, Object>();
	private List<TableOrder> data ;

	private List<TableOrder> datas ;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.nowreserve);
		initCurrentView();
	}
	
	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		nowReserveLv = (ListView) findViewById(R.id.nowReserveLv);
	}
	
    protected void loadData() {
    	data = TableService.getTableOrderList(params);
    }
    protected void reLoadData() {
    	
    }
    
    protected void describeView() {
		datas = new ArrayList<TableOrder>();
		// For a null or empty fetch no adapter is set and a toast is shown; datas is still a new
		// empty list, so the listener below always has a list to read.
		if (data!=null && data.size()>0) {
			
			for (TableOrder order : data) {
				// 只保留状态为4、5、7且预订时间在今天的记录
				if (order.getOrderStatus().equals("4") || order.getOrderStatus().equals("5")||order.getOrderStatus().equals("7")) {
					// getTime returns null for times before the start of today, so here it acts
					// only as a date filter and its formatted text is discarded.
					if (getTime(order.getOrderTime())!=null) {
						datas.add(order);
					}
				}
			}
			
			reserveAdapter = new ReserveAdapter(datas,this);
			nowReserveLv.setAdapter(reserveAdapter);
		}else {
			Toast.makeText(this, "预定信息为空！", Toast.LENGTH_SHORT).show();
		}
		nowReserveLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {
				// The index comes from the list view, which shows datas through the adapter, so it
				// indexes datas directly; returning false leaves the long press unconsumed.
				TableOrder order = datas.get(index);
				Intent it = new Intent(HistoryReserveActivity.this,
						TableReserveDetail.class);
				it.putExtra("tableorder", order);
				startActivity(it);
				return false;
			}
		});
		
		
		
	}
    @Override
    protected void reDescribeView() {
    	
	}
    
	class ReserveAdapter extends BaseAdapter {
		
		List<TableOrder> datas ;
		Context context;

		public ReserveAdapter(List<TableOrder> data ,Context context) {
			datas = data;
			this.context = context;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			View v = convertView;
			// A row is inflated only when no recycled view is supplied, and its four TextViews are
			// cached in the tag; recycled rows reuse that Holder without further lookups.
			if (v == null) {
				LayoutInflater reserveListInflater = LayoutInflater
						.from(context);
				v = reserveListInflater.inflate(R.layout.nowreserveitem, null);
				holder = new Holder();
				holder.YudingRen = (TextView) v
						.findViewById(R.id.Reserve_YudingRen);
				holder.Phone = (TextView) v.findViewById(R.id.Reserve_Phone);
				holder.CanTai = (TextView) v.findViewById(R.id.Reserve_CanTai);
				holder.Time = (TextView) v.findViewById(R.id.Reserve_Time);
				v.setTag(holder);
			} else {
				holder=  (Holder) v.getTag();
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.YudingRen.setText(datas.get(position).getOrderPeopleName());
			holder.Phone.setText(datas.get(position).getTelphone());
			holder.CanTai.setText(datas.get(position).getTabNo());
			// Shows the order time as year-month-day hour:minute, unlike the "今天" text that
			// getTime builds.
			holder.Time.setText(df.format(datas.get(position).getOrderTime()));
			

			return v;
		}

		class Holder {
			TextView YudingRen;
			TextView Phone;
			TextView CanTai;
			TextView Time;
		}

	}


	
	
	private String getTime (Date time) {
		// The cutoff is the start of today. For example, an order at 09:15 or at 00:00 today returns
		// "今天 09:15" or "今天 00:00", while one on any earlier day returns null. Any later time,
		// including future days, also passes.
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTime(time);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowCalendar.set(Calendar.MINUTE, 0);
		nowCalendar.set(Calendar.SECOND, 0);
		nowCalendar.set(Calendar.MILLISECOND, 0);
		if (!currentCalendar.before(nowCalendar)) {
			 SimpleDateFormat df = new SimpleDateFormat("今天 HH:mm");
			 return df.format(time);
		}
		return null;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
