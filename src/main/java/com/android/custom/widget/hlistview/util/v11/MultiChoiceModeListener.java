package com.android.custom.widget.hlistview.util.v11;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;

/**
 * ActionMode only exists from Honeycomb on, so use this type only at that API level or later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
/**
 * A MultiChoiceModeListener receives events for {@link android.widget.AbsListView#CHOICE_MODE_MULTIPLE_MODAL}.
 * It acts as the {@link android.view.ActionMode.Callback} for the selection mode and also receives
 * {@link #onItemCheckedStateChanged(android.view.ActionMode, int, long, boolean)} events when the user
 * selects and deselects list items.
 * 
 */
public interface MultiChoiceModeListener extends ActionMode.Callback {
    /**
     * Called when an item is checked or unchecked during selection mode.
     * 
     * @param mode The {@link android.view.ActionMode} providing the selection mode
     * @param position Adapter position of the item that was checked or unchecked
     * @param id Adapter ID of the item that was checked or unchecked
     * @param checked <code>true</code> if the item is now checked, <code>false</code>
     *   if the item is now unchecked.
     */
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
}
