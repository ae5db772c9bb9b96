/*
 * Holds a list of items for a ListView-style adapter and answers count, item and id from that
 * list, leaving view creation to subclasses, which can use the inflater built once from the given
 * context.
 */
package com.evrovex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器基类，子类实现getView
 */
public abstract class LekuBaseAdapter<T> extends BaseAdapter {

	protected Context context;

	protected List<T> dataList;

	protected LayoutInflater inflater;

	public LekuBaseAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public LekuBaseAdapter(Context context, List<T> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are inserted
		// or removed.
		return position;
	}
}
