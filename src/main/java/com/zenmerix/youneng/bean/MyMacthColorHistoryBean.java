/*
 * Plain holder for one history entry: an int background color, a name and an ItemMl string, all
 * public and set by the constructor.
 */
package com.zenmerix.youneng.bean;

public class MyMacthColorHistoryBean {
	public int ItemPointBgColor;
	public String ItemName;
	public String ItemMl;

	public MyMacthColorHistoryBean(int ItemPointBgColor, String ItemName, String ItemMl) {
		this.ItemPointBgColor = ItemPointBgColor;
		this.ItemName = ItemName;
		this.ItemMl = ItemMl;
	}

}
