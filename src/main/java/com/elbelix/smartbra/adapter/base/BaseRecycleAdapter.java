/*
 * Keeps rows for a RecyclerView adapter in its own ArrayList, with set, add and remove helpers
 * that mostly end in a full notifyDataSetChanged. removeItem and insertData instead send
 * item-level notifications, so RecyclerView can animate the single change. Subclasses create and
 * bind the view holders, reading rows through getItem.
 */
package com.elbelix.smartbra.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> data;
    public Context mContext;
    /**
     * Set and read only through its setter and getter; nothing in this class calls onRemove.
     */
    private OnItemRemoveListener itemRemoveListener;

    public OnItemRemoveListener getItemRemoveListener() {
        return itemRemoveListener;
    }

    public void setItemRemoveListener(OnItemRemoveListener itemRemoveListener) {
        this.itemRemoveListener = itemRemoveListener;
    }

    public BaseRecycleAdapter(Context c) {
        this.mContext = c;
        data = new ArrayList<>();
    }

    public BaseRecycleAdapter(Context c, ArrayList<T> d) {
        this.mContext = c;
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

    public ArrayList<T> getData() {
        return data;
    }

    /**
     * Unlike removeItem, this sends no notification, so the caller must refresh the view itself.
     */
    public T remove(int position) {
        return data.remove(position);
    }

    public void clean() {
        data.clear();

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An empty list returns early; any other out-of-range position still throws from
        // ArrayList.remove.
        if (data.size() == 0) {
            return;
        }
        data.remove(position);
        this.notifyItemRemoved(position);
        // Rebinds every row after the removed one, since each of their positions dropped by one:
        // removing position 1 from five rows leaves four and rebinds positions 1 to 3.
        this.notifyItemRangeChanged(position, data.size() - position);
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

    public void insertData(T d) {
        if (null != d) {
            data.add(d);
            // the new item sits at the last position
            int position = this.getItemCount() - 1;
            // For example, appending to three rows gives a count of four and notifies position 3
            // as one inserted row.
            this.notifyItemRangeInserted(position, 1);
            this.notifyItemRangeChanged(position, 1);
        }
    }

    public void addData2(T d) {
        if (null != d) {
            data.add(d);
        }
    }

    public T getItem(int i) {
        return data.get(i);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface OnItemRemoveListener {
        void onRemove(int position);
    }
}
