/*
 * Hands a caller-built list of views to a ViewPager. It adds the stored view for a position when
 * the pager asks for it and removes it when the pager drops it, and the view itself serves as the
 * page key.
 */
package com.elbelix.smartbra.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views built by the caller.
 */
public class ViewpagerAdapter<T extends View> extends PagerAdapter {

    /**
     * Kept as given, so later changes to the caller's list are seen here; the pager still needs
     * notifyDataSetChanged to notice them.
     */
    private List<T> views;

    public ViewpagerAdapter(List<T> views) {
        this.views = views;
    }

    public T getItemView(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T view = views.get(position);
        // A view still attached to another container is detached first, because adding a view that
        // already has a parent throws.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
