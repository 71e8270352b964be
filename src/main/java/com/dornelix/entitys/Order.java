/*
 * A serializable order whose annotated fields carry display templates and whose format methods
 * turn ids and codes into labels. Click listeners are attached to each order separately, and
 * branch names are looked up in the shared BaseActivity list.
 */
package com.dornelix.entitys;

import android.view.View;

import com.dornelix.activity.BaseActivity;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {
	public Long id;
	public String carNumber;
	public String modelName;
	@format("${orderPrice}元")
	public Double orderPrice;
	@format("yyyy年MM月dd日 HH:mm:ss") 
	public Date start;
	@format("yyyy年MM月dd日 HH:mm:ss") 
	public Date finish;
	@format("yyyy年MM月dd日 HH:mm:ss")
	public Date time;
	public Long branchId;
	public Short orderStatus;
	public String AuthorizeCode;
	public Long carId;
	
	/**
	 * Listeners are transient because views are not serializable, so they come back null after
	 * deserialization until they are set again.
	 */
	transient View.OnClickListener reOrder=null;
	transient View.OnClickListener openDoor=null;
	transient View.OnClickListener closeDoor=null;
	transient View.OnClickListener clicker=null;
	
	
	public View.OnClickListener onReOrder() {
		return reOrder;
	}
	public void setReOrder(View.OnClickListener reOrder) {
		this.reOrder = reOrder;
	}
	public String formatReOrder(){
		return "续订";
	}
	public View.OnClickListener onOpenDoor() {
		return openDoor;
	}
	public void setOpenDoor(View.OnClickListener openDoor) {
		this.openDoor = openDoor;
	}
	public String formatOpenDoor(){
		return "开门";
	}
	public View.OnClickListener onCloseDoor() {
		return closeDoor;
	}
	public void setCloseDoor(View.OnClickListener closeDoor) {
		this.closeDoor = closeDoor;
	}
	public String formatCloseDoor(){
		return "关门";
	}
	public View.OnClickListener onClicker() {
		return clicker;
	}
	public void setClicker(View.OnClickListener clicker) {
		this.clicker = clicker;
	}
	/**
	 * Searches BaseActivity.branchs linearly by id and returns the first match's name, or null if
	 * none matches. branchId must be non-null.
	 */
	public String formatBranchId(){
		for (Branch branch : BaseActivity.branchs) {
			if(branch.getId().longValue()==branchId.longValue()){
				return branch.getName();
			}
		}
		return null;
	}
	/**
	 * Maps status codes 0 to 6 to labels; any other value returns null.
	 */
	public String formatOrderStatus(){
		switch (Integer.valueOf(orderStatus)) {
		case 0:
			return "已预定";
		case 1:
			return "正在执行";
		case 2:
			return "已还车";
		case 3:
			return "已取消";
		case 4:
			return "已完成";
		case 5:
			return "待处理";
		case 6:
			return "已退款";
		}
		return null;
	}
	public String getAuthorizeCode() {
		return AuthorizeCode;
	}
	public void setAuthorizeCode(String authorizeCode) {
		AuthorizeCode = authorizeCode;
	}
}
