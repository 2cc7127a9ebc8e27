/*
 * Shows the reasons for taking back an ordered dish as a grid and, on commit, sends the take-back
 * for the dish whose id came in the intent's "id" extra. onCreate reads that id and then wires the
 * views. loadData fetches the reason list into reasons, and describeView hands that list to the
 * adapter, so describeView needs loadData to have run first. tuicai reads the selected flag each
 * reason object carries and passes the first selected reason id to BillService.cancelDish.
 */
package com.velvoza.order.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoza.core.service.BillService;
import com.velvoza.core.vo.CancelDishReason;
import com.velvoza.order.R;
import com.velvoza.order.adapter.BillCancelDishReasonAdapter;
import com.velvoza.order.common.BaseActivity;

import java.util.List;

/**
 * 退菜
 */
public class CancelDishActivity extends BaseActivity {
	
	/**
	 * Id of the dish being taken back, read once in onCreate; it is null if the intent carries no
	 * "id" extra.
	 */
	private String dishId;
	private List<CancelDishReason> reasons;
	private ImageView backView;
	private TextView commit_View;
	private BillCancelDishReasonAdapter adapter;
	private GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_canceldish);
		this.dishId = this.getIntent().getStringExtra("id");
		this.initCurrentView();
	}

	@Override
	protected void initCurrentView() {
		super.initCurrentView();
		backView = (ImageView) findViewById(R.id.bill_canceldish_goback_view);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commit_View = (TextView) findViewById(R.id.bill_canceldish_commit_text);
		commit_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuicai();
			}
		});
		gridView = (GridView) findViewById(R.id.bill_canceldish_grid);
	}

	@Override
	protected void loadData() {
		reasons = BillService.getTuiCaiYuanYin();
	}

	@Override
	protected void reLoadData() {
	}

	@Override
	protected void describeView() {
		adapter = new BillCancelDishReasonAdapter(this, reasons);
		gridView.setAdapter(adapter);
	}

	@Override
	protected void reDescribeView() {
	}
	
	/**
	 * Only the first reason with its selected flag set is sent. If none is selected, the call
	 * still goes out with the blank reason id. The toast is shown once the call returns.
	 */
	public void tuicai() {
		String reaId = "";
		for(CancelDishReason r : reasons) {
			if (r.isSelected()) {
				reaId = r.getReaId();
				break;
			}
		}
		
		BillService.cancelDish(dishId, reaId, "1", false, "", "");
		
		//弹出提示
		Toast toast = Toast.makeText(getApplicationContext(), "退菜成功", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}
	
}
