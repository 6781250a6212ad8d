/*
 * Groups View operations behind an abstract helper bound to one View, so callers make the same
 * three calls whatever the platform offers. The default helper builds them from older calls: a
 * plain post to the message queue, scrollTo with the current vertical offset, and a fixed false
 * for hardware acceleration.
 */
package com.android.custom.widget.hlistview.util;

import android.view.View;

/**
 * Holds the per-API-level helpers for View calls that newer platforms add.
 */
public class ViewHelperFactory {

    public static abstract class ViewHelper {
        protected View view;

        protected ViewHelper(View view) {
            this.view = view;
        }

        public abstract void postOnAnimation(Runnable action);

        public abstract void setScrollX(int value);

        public abstract boolean isHardwareAccelerated();
    }

    /** Fallbacks that work on every API level. */
    public static class ViewHelperDefault extends ViewHelper {

        public ViewHelperDefault(View view) {
            super(view);
        }

        @Override
        public void postOnAnimation(Runnable action) {
            // Runs the action on a later pass of the view's message queue, not tied to the next
            // animation frame.
            view.post(action);
        }

        @Override
        public void setScrollX(int value) {
            // Passes the current vertical offset back in, so only the horizontal scroll changes.
            view.scrollTo(value, view.getScrollY());
        }

        @Override
        public boolean isHardwareAccelerated() {
            // Reports no acceleration, whatever the window's real state is.
            return false;
        }
    }
}
