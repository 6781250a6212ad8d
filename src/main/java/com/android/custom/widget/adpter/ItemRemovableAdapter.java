/*
 * Base list adapter that forwards a finished item removal to one optional listener; subclasses
 * call onItemRemoveDone and share the last opened SlideView through a protected field.
 */
package com.android.custom.widget.adpter;

import android.widget.BaseAdapter;

import com.android.custom.widget.view.SlideView;

public abstract class ItemRemovableAdapter extends BaseAdapter {

    protected SlideView mLastSlideViewWithStatusOn;
   private OnItemRemoveListener itemRemoveListener;

    public OnItemRemoveListener getItemRemoveListener() {
        return itemRemoveListener;
    }

    public void setItemRemoveListener(OnItemRemoveListener listener) {
        this.itemRemoveListener = listener;
    }

    public void onItemRemoveDone() {
        // With no listener set, a finished removal is silently ignored.
        if(itemRemoveListener != null) {
            itemRemoveListener.onRemoveSuccess();

        }
    }

    public interface OnItemRemoveListener {
        void onRemoveSuccess();
    }
}
