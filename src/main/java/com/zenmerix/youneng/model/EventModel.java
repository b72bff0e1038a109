/*
 * Plain holder whose setters store values unchecked: setType accepts ints outside the listed
 * codes, and setSjList keeps the caller's list reference rather than a copy.
 */
package com.zenmerix.youneng.model;

import java.util.List;
import java.util.Map;

public class EventModel {
	private int mType = 0;//0代表成功，1代表失败，2代表等待，3代表可写状态,4代表启动进度条，5代表关闭进度条
	private String action;//成功或者失败之后的动作
	private List<Map<String, String>> sjList;//收集到的数据

	public void setType(int type){
		mType = type;
	}
	public int getType(){
		return mType;
	}
	
	public void setAction(String action){
		this.action = action;
	}
	public String getAction(){
		return action;
	}
	
	public void setSjList(List<Map<String, String>> data) {
		sjList = data;
	}
	public List<Map<String, String>> getSjList(){
		return sjList;
	}
	
}
