/*
 * Places a content frame and a fixed-width delete holder side by side, and reveals the holder by
 * scrolling the whole row left. Both onInterceptTouchEvent and onTouchEvent feed one gesture
 * handler, onRequireTouchEvent. It decides when a move becomes a horizontal drag, claims the
 * gesture from the parent and follows the finger. On release it animates to open or closed through
 * a Scroller that computeScroll applies frame by frame. Status changes go to an optional listener,
 * and shrink closes the row from outside.
 */
package com.android.custom.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elbelix.smartbra.R;

/**
 * List row that slides left to uncover its delete holder (id R.id.holder) on the right. A drag
 * released past half the holder's width opens it, otherwise it closes. Status: 0 closed, 1 sliding
 * started, 2 open. A tap on a row inside an AdapterView is passed on as an item click.
 */
public class SlideView extends LinearLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private final FrameLayout content;
    /**
     * 80dp in pixels. It caps the scroll and sets the open threshold at half its value: at density
     * 2 that is 160px, with a threshold of 80.
     */
    private final int holderWidth;
    private final int touchSlop;
    private final Scroller scroller;
    private OnSlideListener onSlideListener;
    /**
     * Changed only at drag start, on release and by shrink; the animated scroll itself never
     * touches it.
     */
    private int status = SLIDE_STATUS_OFF;
    /**
     * downX and downY hold the gesture start for the slop and direction test; lastX is the
     * previous x, used for incremental scrolling.
     */
    private float downX, downY, lastX;
    /**
     * True from the move that passes the slop test until up or cancel. onInterceptTouchEvent
     * returns it, so a child loses the rest of a drag.
     */
    private boolean dragging;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        holderWidth = (int) (80 * getResources().getDisplayMetrics().density);
        content = new FrameLayout(context);
        // The content fills the row width, so the holder added after it sits past the right edge
        // until the row scrolls left.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_delete);
        FrameLayout holderView = new FrameLayout(context);
        holderView.setId(R.id.holder);
        holderView.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(holderView, new LayoutParams(holderWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** Slides the row closed. */
    public void shrink() {
        // Skips the animation when already at rest, but resets the status either way.
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
        status = SLIDE_STATUS_OFF;
    }

    private void smoothScrollTo(int x) {
        // Stops a running animation so the new one starts from the current position, not from the
        // old target.
        scroller.forceFinished(true);
        // Animates over 250 ms from the current offset to x; the scroller only computes values,
        // and computeScroll applies them.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame moves the row and requests another frame until
        // the scroller ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Follows a horizontal drag: returns true while it wants the gesture (from the down event and
     * during a drag), false for a gesture that turned out not to be a horizontal drag.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch halts a settle in progress so the finger takes over from where the
                // row is.
                scroller.forceFinished(true);
                downX = lastX = x;
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(x - downX);
                    // A move becomes a drag only when horizontal travel exceeds both the slop and
                    // the vertical travel. With slop 16, dx 20 and dy 25 return false, and the
                    // next move is tested again from the down point.
                    if (dx <= touchSlop || dx <= Math.abs(event.getY() - downY)) {
                        return false;
                    }
                    dragging = true;
                    // Restarts tracking here so the slop distance is not added to the scroll.
                    lastX = x;
                    // Keeps an enclosing list from intercepting for the rest of this gesture.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    status = SLIDE_STATUS_START_SCROLL;
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, status);
                    }
                }
                // Moving the finger left raises scrollX, clamped to 0..holderWidth: scrollX 100,
                // lastX 300 and x 280 give 120.
                int scrollX = (int) Math.max(0, Math.min(holderWidth, getScrollX() + lastX - x));
                lastX = x;
                scrollTo(scrollX, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // Strictly past half: with holderWidth 160, a release at 80 closes the row and one
                // at 81 opens it.
                boolean open = getScrollX() > holderWidth / 2;
                smoothScrollTo(open ? holderWidth : 0);
                status = open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF;
                if (onSlideListener != null) {
                    onSlideListener.onSlide(this, status);
                }
                return true;
            default:
                // Other actions, such as extra pointers, are claimed only during a drag.
                return dragging;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs the same tracking on events bound for children, so a drag that starts over a
        // clickable child is still detected and taken over.
        onRequireTouchEvent(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag events are consumed here; only a gesture that never became a drag reaches the tap
        // handling below.
        if (onRequireTouchEvent(event)) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
            // A tap on a row left open closes it instead of clicking it.
            if (status != SLIDE_STATUS_OFF) {
                shrink();
            } else {
                AdapterView<?> list = (AdapterView<?>) getParent();
                // INVALID_POSITION means the row is not a current child of the list; the tap is
                // then dropped but still consumed.
                int position = list.getPositionForView(this);
                if (position != AdapterView.INVALID_POSITION) {
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
