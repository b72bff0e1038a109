/*
 * Base list adapter over a list of string maps, one map per row, which subclasses extend with
 * their own row views. The constructor keeps the caller's list itself, or a new LinkedList for
 * null, so changes made here and by the caller are seen by both. Rows are found by matching one or
 * two map keys against values, and the lookup and change methods act on the first match only. Most
 * mutators take a flag choosing whether to call notifyDataSetChanged, so a caller can batch edits
 * and refresh once; the two removals always refresh.
 */
package com.zenmerix.youneng.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class JqAdapter extends BaseAdapter{
	protected List<HashMap<String,String>> items;
	protected Activity activity;
	/**
	 * Built from the Activity so subclasses can inflate row layouts.
	 */
	protected LayoutInflater inflater;
	public JqAdapter(List<HashMap<String, String>> items, Activity activity) {
        this.items = items == null ? new LinkedList<HashMap<String, String>>() : items;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
	}
	//get count
	@Override
	public int getCount() {
		return items.size();
	}

	//get item
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	//getItem id
	@Override
	public long getItemId(int position) {
		// Position doubles as the row id, so ids shift when rows are inserted or removed before
		// it.
		return position;
	}
	
	//动态插入新项
	public void insertItem(int positon,HashMap<String, String> item,boolean update)
	{
		// position may range from 0 to getCount() inclusive; with update false the view stays
		// stale until a later notify.
		items.add(positon, item);
		if(update){
			notifyDataSetChanged();
		}
	}
	//动态添加新数据 to first
	public void addItem2Begin(HashMap<String, String> item, boolean update)
	{
		items.add(0, item);
		if(update){
			notifyDataSetChanged();
		}
	}
	//移除元素at
	public void removeItemAt(int position)
	{
		items.remove(position);
		notifyDataSetChanged();
	}
	
	//动态添加list数据到begin
	public void addItems2Begin(List<HashMap<String, String>> items, boolean update)
	{
		if(items != null){
			this.items.addAll(0, items);
			if(update){
				notifyDataSetChanged();
			}
		}
	}
	
	//清空列表
	public void clear(boolean update)
	{
		items.clear();
		if(update){
			notifyDataSetChanged();
		}
	}
	
	//添加元素到末尾
	public void addItem2End(HashMap<String, String> item, boolean update)
	{
		// Adding at index getCount() appends to the end.
		items.add(getCount(),item);
		if(update){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike addItems2Begin, this notifies when update is true even if items is null.
	 */
	public void addItems2End(List<HashMap<String, String>> items, boolean update)
	{
		if(items != null){
			this.items.addAll(getCount(), items);
		}
		if(update){
			notifyDataSetChanged();
		}
	}
	
	//从列表中移除指定对象的元素
	public void removeItemWithKeyValue(String key,String value){
		// value must be non-null. Only the first matching row is removed; the break is needed
		// because removing from items inside the for-each would make the next iteration throw
		// ConcurrentModificationException. The view is refreshed even when nothing matched.
		for(HashMap<String, String> item:items)
		{
			if(value.equals(item.get(key))){
				items.remove(item);
				break;
			}
		}
		notifyDataSetChanged();
	}
	public HashMap<String, String> getItemByDoubleKeyValue(String key1,String value1,String key2,String value2)
	{
		for(int i = 0,size = items.size();i < size;i++)
		{
			HashMap<String, String> map = items.get(i);
			// Each row checked must hold key1, and key2 when key1 matches, or get returns null and
			// equals throws; returns the first match, or null.
			if(map.get(key1).equals(value1) && map.get(key2).equals(value2))
			{
				return map;
			}
		}
		return null;
	}
	public HashMap<String,String> getItemByIdKeyValue(String idKey,String idValue){
		for(int i = 0,size = items.size();i < size;i++)
		{
			HashMap<String, String> map = items.get(i);
			// Each row scanned up to the match must contain idKey.
			if(map.get(idKey).equals(idValue))
			{
				return map;
			}
		}
		return null;
	}
	//更改行列表数据
	public void changeValueByDoubleKeyValue(String indexKey1,String indexValue1,String indexKey2,String indexValue2,String key,String value,boolean reflesh)
	{
		// The row map is changed in place, so getItems and the caller's list see the new value
		// too; nothing happens if no row matches.
		int index = getIndexByDoubleKeyValue(indexKey1, indexValue1, indexKey2, indexValue2);
		if(index != -1){
			HashMap<String, String> item = items.get(index);
			item.put(key,value);
			items.set(index, item);
			if(reflesh){
				notifyDataSetChanged();
			}
		}
	}
	
	public void changeValueByIdValue(String idKey,String id,String indexKey,String indexValue,boolean reflesh){
		int index = getIndexByIdKeyValue(idKey, id);
		if(index != -1){
			HashMap<String, String> item = items.get(index);
			item.put(indexKey,indexValue);
			items.set(index, item);
			if(reflesh){
				notifyDataSetChanged();
			}
		}
	}
	
	public List<HashMap<String, String>> getItems() {
        return items;
    }

    /**
     * Replaces the contents, not the list object, so the list held since construction stays in
     * use; a null argument leaves everything, including the view, unchanged.
     */
    public void updateItems(List<HashMap<String, String>> items, boolean update)
    {
    	if(items != null){
    		this.items.clear();
    		this.items.addAll(items);
    		if(update){
        		notifyDataSetChanged();
        	}
    	}
    }
    
    /**
     * -1 means no row holds both values; the same null rule as getItemByDoubleKeyValue applies.
     */
    public int getIndexByDoubleKeyValue(String key1,String value1,String key2,String value2)
    {
    	for(int i = 0,size = items.size();i < size;i++)
    	{
    		HashMap<String, String> map = items.get(i);
    		if(map.get(key1).equals(value1) && map.get(key2).equals(value2))
    		{
    			return i;
    		}
    	}
    	return -1;
    }
    
    public int getIndexByIdKeyValue(String idKey,String id){
    	for (int i = 0; i < items.size(); i++)
    	{
    	    HashMap<String, String> item = items.get(i);
    	    if(item.get(idKey).equals(id))
    	    {
    	    	return i;
    	    }
    	}
    	return -1;
    }
    
    /**
     * Swaps in newItem as the row object itself, unlike changeValueByIdValue, which edits one key
     * of the existing map.
     */
    public void changeItemByIdKey(String idKey,String id,HashMap<String, String> newItem,boolean notifyDataSetChanged)
    {
    	int index = getIndexByIdKeyValue(idKey, id);
    	if(index != -1)
    	{
    		items.set(index, newItem);
    		if(notifyDataSetChanged)
    		{
    			notifyDataSetChanged();
    		}
    	}
    }

}
