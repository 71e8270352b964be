/*
 * Account data whose amount fields carry @format display templates. formatStatus maps status codes
 * 1 to 4 to review-state labels and returns null for any other code.
 */
package com.dornelix.entitys;

public class Account {
	Long id;
	String username;
	Short status;
	@format("${cash}元")
	Double cash;
	@format("${margin}元")
	Double margin;
	@format("${share}分")
	int share; 
	@format("${freeHour}小时")
	int freeHour;
	String evcard;
	String userType;
	public String formatStatus(){
		switch (Integer.valueOf(status)) {
		case 1:
			return "个人信息不全";
		case 2:
			return "审核通过";
		case 3:
			return "待审核";
		case 4:
			return "审核未通过";
		}
		return null;
	}
}
