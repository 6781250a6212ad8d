/*
 * Splits its content height into 27 equal rows, one per letter, and maps the touch y onto a row.
 * Down darkens the background and keeps parents from taking the gesture; each move onto another
 * row updates chosen, redraws and notifies the listener; up or cancel clears the highlight and
 * background.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z and # index strip. While a finger is on it, it reports each new letter under the
 * finger, highlighting that letter and darkening the strip.
 */
public class LetterSlideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, or -1 when no finger is down.
     */
    private int chosen = -1;

    public LetterSlideBar(Context context) {
        this(context, null);
    }

    public LetterSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float itemHeight = (getHeight() - top - getPaddingBottom()) / (float) LETTERS.length;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres each letter vertically in its row, since half of ascent plus descent is the
        // text's offset from its middle.
        float baseline = itemHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xff3399ff : 0xff666666);
            paint.setFakeBoldText(i == chosen);
            canvas.drawText(LETTERS[i], x, top + i * itemHeight + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting or cancelling only clears the highlight; the listener is not called.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            setBackgroundColor(0x00000000);
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(0x22000000);
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Maps y to a row: content 540px tall with no padding and a finger at 250 gives 250/540*27
        // = 12.5, truncated to 12, which is "M".
        int index = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        // Clamping keeps a finger dragged above or below the strip on A or #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Reports only on a change of letter, so moving within one row does not repeat it.
        if (index != chosen) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            invalidate();
        }
        // Returning true keeps move and up events coming to this view.
        return true;
    }
}
