/*
 * A generic list adapter that keeps its items in an in-memory list. It renders each row by
 * inflating one layout and passing the view and the item to ViewRenderHelper.Render. Callers fill
 * it with addDatas and empty it with clear. Neither method notifies the list, so callers must call
 * notifyDataSetChanged themselves.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornelix.helper.ViewRenderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表数据适配器 - each row is inflated from one layout and filled by ViewRenderHelper, which
 * binds the item's fields to the views of the same id.
 */
public class CustomAdapter<T> extends BaseAdapter {

	List<T> datas = new ArrayList<T>();

	private LayoutInflater mInflater;
	private int layout;

	public CustomAdapter(Context context, int layout) {
		mInflater = LayoutInflater.from(context);
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int pos) {
		return datas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position is used as the id, so ids change whenever clear or addDatas shifts the
		// items.
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: every call inflates and renders a new row from the current
		// item. This is why the tests can call getView with a null convertView and read a fresh
		// row.
		View view = mInflater.inflate(layout, null);
		ViewRenderHelper.Render(view, datas.get(position));
		return view;
	}

	public void addDatas(List<T> list) {
		datas.addAll(list);
	}

	public void clear() {
		datas.clear();
	}
}
