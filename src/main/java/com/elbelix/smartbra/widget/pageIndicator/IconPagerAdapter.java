package com.elbelix.smartbra.widget.pageIndicator;

/**
 * This is the adapter side of an icon indicator: a page count and a resource id for each page.
 */
public interface IconPagerAdapter {

    int getCount();

/**
 * Get icon representing the page at {@code index} in the adapter.
 */
    int getIconResId(int index);
}
