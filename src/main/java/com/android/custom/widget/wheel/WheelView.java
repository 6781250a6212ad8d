/*
 * Moves rows with a GestureDetector, a Scroller and a Runnable posted each frame. Drags call
 * doScroll directly, while flings and settle animations are replayed through scrollTask one frame
 * at a time. doScroll turns the accumulated pixel offset into item changes, and onDraw places row
 * i at centre + i × itemHeight + scrollingOffset. On release, or when a fling ends off-row,
 * justify animates the remainder to zero or to a whole row. Scroll listeners hear start once per
 * session and finish once the offset is zero; change listeners hear every change of currentItem.
 */
package com.android.custom.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a WheelAdapter. The centre row is the current item, drawn in the value colour
 * between two lines; the other rows use the item colour. Drag or fling to scroll, tap a row to move to
 * it; it always settles on a whole row. Indexes outside the adapter's range are clamped.
 */
public class WheelView extends View {

    /**
     * Milliseconds for justify and tap animations; flings use the scroller's own timing.
     */
    private static final int SCROLL_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Rows shown at once; also the divisor for row height and the multiplier for the measured
     * height.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private int itemColor = 0xff999999;
    private int valueColor = 0xff333333;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already applied, so each frame passes only the difference to doScroll; it
     * is reset to 0 before each new scroller run.
     */
    private int lastScrollY;
    /** How far, in pixels, the rows are shifted down from their resting place. */
    private int scrollingOffset;
    /**
     * Makes the started and finished callbacks fire once per scroll session.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollingOffset = 0;
        // A new adapter may be shorter, so the index is clamped without notifying change
        // listeners.
        currentItem = clamp(currentItem);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // At least one, so itemHeight never divides by zero.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidate();
    }

    public void setItemColor(int color) {
        itemColor = color;
        invalidate();
    }

    public void setValueColor(int color) {
        valueColor = color;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Cancels a fling or settle that would otherwise keep moving the wheel away from the
        // requested item.
        scroller.forceFinished(true);
        removeCallbacks(scrollTask);
        scrollingOffset = 0;
        changeItem(clamp(index));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // A second registration of the same listener is ignored.
        if (!changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        if (!scrollingListeners.contains(listener)) {
            scrollingListeners.add(listener);
        }
    }

    private int itemsCount() {
        // No adapter and a negative count both give 0, which turns off touch handling and row
        // drawing.
        return adapter == null ? 0 : Math.max(0, adapter.getItemsCount());
    }

    private int clamp(int index) {
        int count = itemsCount();
        // With count 5, index 9 becomes 4 and -2 becomes 0; with no items the index is only
        // floored at 0.
        return Math.max(0, count > 0 ? Math.min(index, count - 1) : index);
    }

    private void changeItem(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates a copy, so a listener may register more listeners during its callback.
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }

    private int itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Content height split evenly, e.g. 500px over 5 rows gives 100px. Before layout it falls
        // back to 2.2 text sizes, the same row size onMeasure asks for.
        return h > 0 ? Math.max(1, h / visibleItems) : (int) (textPaint.getTextSize() * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter != null ? adapter.getMaximumLength() : -1;
        // Width of maxLength zeros, or of 4 when there is no adapter or it reports no length.
        float textWidth = textPaint.measureText("0") * (maxLength > 0 ? maxLength : 4);
        int width = (int) (textWidth + textPaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        // Rows are 2.2 text sizes tall: 18sp at density 2 is 36px, a row is 79px, and five rows
        // are 395px plus padding.
        int height = (int) (textPaint.getTextSize() * 2.2f) * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = centerY();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        linePaint.setColor(valueColor);
        // The two lines bracket the centre row half a row above and below the centre; they are
        // drawn even when the wheel is empty.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, linePaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down far enough to centre the glyphs
        // vertically on y.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // Draws one row beyond the visible half on each side, so rows sliding in are already
        // present: 5 visible gives i from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // Also wraps negative indexes: count 12 and index -1 give (-1 % 12 + 12) % 12 =
                // 11.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // Colours whichever row lies within half a row of the centre. With a 60px offset and
            // 100px rows, the row above is highlighted before currentItem changes.
            textPaint.setColor(Math.abs(y - centerY) < itemHeight / 2f ? valueColor : itemColor);
            canvas.drawText(text, centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel leaves the event to default View handling.
        if (!isEnabled() || itemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A touch stops any animation, and the parent is then kept from intercepting, so a
            // wheel inside a scrolling container keeps the drag.
            scroller.forceFinished(true);
            removeCallbacks(scrollTask);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // An up or cancel the detector did not handle as a tap or fling, such as the end of a slow
        // drag, snaps to the nearest row.
        if (!gestureDetector.onTouchEvent(event)
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is old y minus new y, so dragging down gives a positive delta that moves
            // rows down.
            doScroll(Math.round(-distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            // Flings from 0 with near-unbounded limits; doScroll stops the fling at the ends of a
            // non-cyclic wheel.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x3fffffff, 0x3fffffff);
            startScrolling();
            removeCallbacks(scrollTask);
            postOnAnimation(scrollTask);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Counts rows from the centre, positive above it. Tapping 220px above with 100px rows
            // gives 2, and the scroll of 200 minus the current offset brings that row to the
            // centre.
            int rows = Math.round((centerY() - e.getY()) / itemHeight());
            startScroll(rows * itemHeight() - scrollingOffset);
            return true;
        }
    };

    /** Moves the rows down by delta pixels, changing the current item for every whole row passed. */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = itemHeight();
        scrollingOffset += delta;
        // Division truncates toward zero, so only whole rows count: offset 230 with 100px rows
        // moves currentItem back by 2 and leaves 30.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (cyclic) {
            pos = (pos % count + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        changeItem(pos);
        // At the first or last item any offset pushing beyond the end is dropped and a fling
        // stopped, so the wheel never overshoots.
        if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the change since the previous frame is applied, so the accumulated offset
            // tracks the scroller's travel.
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (scrollingOffset != 0) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    /** Settles on the row nearest the centre. */
    private void justify() {
        int itemHeight = itemHeight();
        int target = 0;
        // Past half a row the wheel completes the step instead of snapping back. With 100px rows,
        // offset 60 animates +40, which doScroll turns into one item change and offset 0; offset
        // 40 animates -40 back to 0.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            target = scrollingOffset > 0 ? itemHeight : -itemHeight;
        }
        startScroll(target - scrollingOffset);
    }

    private void startScroll(int distance) {
        scroller.forceFinished(true);
        // Reset so the first frame's delta is measured from this scroll's start.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        startScrolling();
        removeCallbacks(scrollTask);
        postOnAnimation(scrollTask);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : scrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
