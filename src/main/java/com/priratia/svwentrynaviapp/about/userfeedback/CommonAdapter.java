/*
 * Base list adapter that reads straight from the given list and uses positions as item ids.
 * getView gets a recycled or new row through ViewHolder.get and has the subclass's convert fill
 * it.
 */
package com.priratia.svwentrynaviapp.about.userfeedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout; subclasses fill a row through its ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;

    protected List<T> data;

    protected int itemLayoutRes;

    public CommonAdapter(Context context, List<T> data, int itemLayoutRes) {
        this.context = context;
        // The list is kept, not copied, so the caller's later changes reach the adapter once
        // notifyDataSetChanged is called.
        this.data = data;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutRes);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);
}
