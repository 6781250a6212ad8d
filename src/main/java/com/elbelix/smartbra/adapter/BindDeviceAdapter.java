/*
 * Builds swipeable rows for bound devices, each wrapping the device code and MAC layout in a
 * DelRecylerItemView. A slide listener shared through openItem shrinks the previously opened row
 * whenever another one opens. Tapping a row's hidden button passes that row's current adapter
 * position to the item remove listener. openItem is the only state shared across rows, and binding
 * and closeItem reset it so it does not keep pointing at a recycled or closed row.
 */
package com.elbelix.smartbra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.custom.widget.view.SlideView;
import com.elbelix.smartbra.R;
import com.elbelix.smartbra.adapter.base.BaseRecycleAdapter;
import com.elbelix.smartbra.vo.bean.BoundDeviceInfo;
import com.elbelix.smartbra.widget.recycle.DelRecylerItemView;

/**
 * The user's bound devices (device code and MAC). A row slides left to show its unbind button,
 * which reports the row to the item remove listener; at most one row stays open.
 */
public class BindDeviceAdapter extends BaseRecycleAdapter<BoundDeviceInfo> {

    /**
     * The row currently slid open, or null. The slide listener sets it, and closeItem and
     * onBindViewHolder clear it.
     */
    private SlideView openItem;

    public BindDeviceAdapter(Context c) {
        super(c);
    }

    /**
     * Closes the row that is slid open, if any.
     */
    public void closeItem() {
        if (openItem != null) {
            openItem.shrink();
            openItem = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DelRecylerItemView slideView = new DelRecylerItemView(mContext);
        slideView.setContentView(View.inflate(mContext, R.layout.list_item_bind_device, null));
        slideView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final Holder holder = new Holder(slideView);
        slideView.setOnSlideListener(new SlideView.OnSlideListener() {
            @Override
            public void onSlide(View view, int status) {
                // A different row opening shrinks the previous one first. A row reporting its own
                // slide is left alone.
                if (openItem != null && openItem != view) {
                    openItem.shrink();
                }
                // Only an opening slide records the row; other statuses leave openItem as it is.
                if (status == SlideView.SLIDE_STATUS_ON) {
                    openItem = (SlideView) view;
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows above are inserted or removed. NO_POSITION means the
                // row is being removed or is not laid out yet, and the tap is dropped.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && getItemRemoveListener() != null) {
                    getItemRemoveListener().onRemove(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        BoundDeviceInfo info = getItem(position);
        // a recycled row may still be open from its previous item
        holder.slideView.shrink();
        // Clear the reference when it points at this recycled row, so closeItem and the slide
        // listener don't act on a row that now shows another device.
        if (openItem == holder.slideView) {
            openItem = null;
        }
        holder.code.setText(info.getDeviceCode());
        holder.mac.setText(info.getMac());
    }

    private static class Holder extends RecyclerView.ViewHolder {
        SlideView slideView;
        TextView code, mac;
        View remove;

        Holder(SlideView slideView) {
            super(slideView);
            this.slideView = slideView;
            code = (TextView) slideView.findViewById(R.id.tv_device_code);
            mac = (TextView) slideView.findViewById(R.id.tv_device_mac);
            // The tappable unbind view is the one with id holder in the row layout.
            remove = slideView.findViewById(R.id.holder);
        }
    }
}
