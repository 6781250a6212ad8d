/*
 * Every constructor appends one InputFilter that rebuilds incoming text without the code points
 * isEmoji matches, leaving text that has none untouched.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that drops emoji from whatever is typed or pasted, keeping the rest of the text.
 */
public class ContainsEmojiEditext2 extends EditText {

    public ContainsEmojiEditext2(Context context) {
        super(context);
        addEmojiFilter();
    }

    public ContainsEmojiEditext2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addEmojiFilter();
    }

    public ContainsEmojiEditext2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiFilter();
    }

    private void addEmojiFilter() {
        // The emoji filter goes after any filters already set, so those still apply.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = EMOJI_FILTER;
        setFilters(filters);
    }

    private static boolean isEmoji(int cp) {
        // Besides the ranges, three single code points are dropped as well.
        return (cp >= 0x1f000 && cp <= 0x1faff) || (cp >= 0x2600 && cp <= 0x27bf)
                || (cp >= 0x2b00 && cp <= 0x2bff) || cp == 0x200d || cp == 0x20e3 || cp == 0xfe0f;
    }

    private static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            // Walks by code point so characters made of two chars are tested whole. The builder
            // starts only at the first emoji, copying what came before it: for a, an emoji, then b
            // it holds "a" and then "ab", while text with no emoji leaves it null.
            for (int i = start; i < end; ) {
                int cp = Character.codePointAt(source, i);
                int n = Character.charCount(cp);
                if (isEmoji(cp)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    // Appends the whole code point, one or two chars.
                    kept.append(source, i, i + n);
                }
                i += n;
            }
            // null keeps the input as it is
            return kept;
        }
    };
}
