/*
 * Keeps session state that screens share through a single static instance: the logged-in employee,
 * the selected table, a bill-notes dish, a message-count view, a network flag and a main-screen
 * refresh flag. Callers get the object from getInstance and read or write fields through plain
 * getters and setters. The fields are not synchronized, so writes from different threads have no
 * ordering guarantee.
 */
package com.velvoza.core.common;

import android.app.Application;
import android.widget.TextView;

import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.Employee;
import com.velvoza.core.vo.Table;

public class KernalApplication extends Application {

	private static KernalApplication instance;
	private Employee currentUser;
	/**
	 * Typed as Object, so callers must cast it back to whatever type they stored.
	 */
	private Object messageNativeService;
	/**
	 * Keeps a reference to a view, so code outside the screen that owns it can update that view.
	 */
	private TextView messageCount = null;
	private String result;
	/**
	 * Starts true, so the network counts as available until something calls
	 * setNetworkIsAvailable(false).
	 */
	private boolean networkIsAvailable =true;
	private Table menuSelectedTable;
	//主界面是否应该刷新
	private boolean menuMainIsRefresh;
	private Dish billNotes;
	/**
	 * Creates the instance with new on the first call, under a lock on the class; every later call
	 * returns that same object.
	 */
	public static KernalApplication getInstance() {
		if (null == instance) {
			synchronized (KernalApplication.class) {
				if (null == instance) {
					instance = new KernalApplication();
				}
			}
		}
		return instance;
	}

	public boolean isNetworkIsAvailable() {
		return networkIsAvailable;
	}

	public void setNetworkIsAvailable(boolean networkIsAvailable) {
		this.networkIsAvailable = networkIsAvailable;
	}

	public Employee getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(Employee currentUser) {
		this.currentUser = currentUser;
	}

	public Object getMessageNativeService() {
		return messageNativeService;
	}

	public void setMessageNativeService(Object messageNativeService) {
		this.messageNativeService = messageNativeService;
	}

	public TextView getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(TextView messageCount) {
		this.messageCount = messageCount;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Table getMenuSelectedTable() {
		return menuSelectedTable;
	}

	public void setMenuSelectedTable(Table menuSelectedTable) {
		this.menuSelectedTable = menuSelectedTable;
	}

	public boolean isMenuMainIsRefresh() {
		return menuMainIsRefresh;
	}

	public void setMenuMainIsRefresh(boolean menuMainIsRefresh) {
		this.menuMainIsRefresh = menuMainIsRefresh;
	}

	public Dish getBillNotes() {
		return billNotes;
	}

	public void setBillNotes(Dish billNotes) {
		this.billNotes = billNotes;
	}
}
