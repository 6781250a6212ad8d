/*
 * Holds list rows for an Android BaseAdapter in its own ArrayList, which subclasses read when they
 * build each row view. Most mutators change that list and then call notifyDataSetChanged so the
 * attached list view redraws. Remove by index, remove by element and addData2 change the list
 * without notifying, so the caller must call notifyDataSetChanged itself after them. Null
 * arguments are skipped rather than stored.
 */
package com.elbelix.smartbra.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class AbstractAdapter<T> extends BaseAdapter {
    protected ArrayList<T> data;
    public Context mContext;

    public AbstractAdapter(Context context) {
        this.mContext = context;
        data = new ArrayList<>();
    }

    public AbstractAdapter(Context context, ArrayList<T> d) {
        this.mContext = context;
        // Copies the given list, so later changes to the caller's list do not reach the adapter; a
        // null list starts it empty.
        data = d == null ? new ArrayList<T>() : new ArrayList<>(d);
    }

    public void setDatas(ArrayList<T> d) {
        data.clear();
        if (d != null) {
            data.addAll(d);
        }

        notifyDataSetChanged();
    }

    public void setData(T d) {
        data.clear();
        if (null != d) {
            data.add(d);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits made through it show on screen only after
     * notifyDataSetChanged is called.
     */
    public ArrayList<T> getData() {
        return data;
    }

    public T remove(int position) {
        return data.remove(position);
    }

    public void clean() {
        data.clear();

        notifyDataSetChanged();
    }

    public void remove(T d) {
        data.remove(d);
    }

    public void remove(ArrayList<T> d) {
        if (d != null) {
            data.removeAll(d);
        }

        notifyDataSetChanged();
    }

    public void addDatas(ArrayList<T> d) {
        if (d != null) {
            data.addAll(d);
        }

        notifyDataSetChanged();
    }

    public void addDatas(int location, ArrayList<T> d) {
        if (d != null) {
            data.addAll(location, d);
        }

        notifyDataSetChanged();
    }

    public void addData(int location, T d) {
        if (null != d) {
            data.add(location, d);
        }
        notifyDataSetChanged();
    }

    public void addData(T d) {
        if (null != d) {
            data.add(d);
        }
        notifyDataSetChanged();
    }

    public void addData2(T d) {
        if (null != d) {
            data.add(d);
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int i) {
        return data.get(i);
    }

    /**
     * The id is just the position, so a row's id changes whenever rows before it are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
