/*
 * Shows six massage-style buttons in a ring over a background image, keeps one highlighted and
 * saves the choice. setUpChildViews builds the background and the six text items. It wires each
 * click to recolor the old and new selection, save a style code through PreferUtils and notify the
 * OnMenuListener, then restores the saved selection through initialWithConfig. onLayout places
 * each item by its child index, so positions depend on the order the views are added. The checked
 * field is the selection state shared by the click handlers and the restore step.
 */
package com.elbelix.smartbra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;

import java.util.ArrayList;

public class HomeMenuView extends SquareView {

    /**
     * May stay null; every click handler checks it before calling, so clicks still recolor and
     * save without a listener.
     */
    private OnMenuListener onMenuListener;

    public void setOnMenuListener(OnMenuListener onMenuListener) {
        this.onMenuListener = onMenuListener;
    }

    private ArrayList<TextView> menus;
    private ImageView bgView;
    /**
     * Pixel size of the central area; half of it is added back when computing the ring radius in
     * onLayout.
     */
    private int centerWidth;

    public HomeMenuView(Context context,
                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpChildViews();
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpChildViews();
    }

    public HomeMenuView(Context context) {
        super(context);
        setUpChildViews();
    }

    /**
     * Holds a color resource id, not a color value, so each use resolves it through
     * getResources().getColor.
     */
    private int checkedColor;
    /**
     * The item currently highlighted, or null when no saved style matched and nothing has been
     * clicked yet.
     */
    private TextView checked;
    private TextView thump;
    private TextView auto;
    private TextView pat;
    private TextView push;
    private TextView massage;
    private TextView press;

    /**
     * Maps the saved code back to its item: 1 massage, 2 press, 3 thump, 4 pat, 5 push, 6 auto.
     * Any other value, such as when nothing is saved yet, leaves checked null and recolors no
     * item.
     */
    private void initialWithConfig() {
        int style = PreferUtils.getMassageStyle(getContext());
        if (style == 3) {
            checked = thump;
            thump.setTextColor(getResources().getColor(checkedColor));
        } else if (style == 6) {
            checked = auto;
            auto.setTextColor(getResources().getColor(checkedColor));
        } else if (style == 4) {
            checked = pat;
            pat.setTextColor(getResources().getColor(checkedColor));
        } else if (style == 5) {
            checked = push;
            push.setTextColor(getResources().getColor(checkedColor));
        } else if (style == 1) {
            checked = massage;
            massage.setTextColor(getResources().getColor(checkedColor));
        } else if (style == 2) {
            checked = press;
            press.setTextColor(getResources().getColor(checkedColor));
        }
    }

    /**
     * Becomes true once a saved style was restored or any item has been clicked.
     */
    public boolean isHaveCheckedStyle() {
        return checked != null;
    }

    /**
     * Runs the auto item's click handler as a tap would: it saves 6, moves the highlight and sends
     * the five codes to the listener.
     */
    public void autoSendMassage() {
        if (auto != null) {
            auto.performClick();
        }
    }

    private void setUpChildViews() {
        bgView = new ImageView(getContext());
        bgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        bgView.setImageResource(R.mipmap.massage_play_shading);
        bgView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(bgView);


        this.centerWidth = Utils.dip2px(getContext(), 20.0f);
        // Gender value 2 selects red for the highlight; every other value selects blue.
        this.checkedColor = PreferUtils.getGender(getContext()) == 2 ? R.color.red_color : R.color.blue_color;

        // One 60dp square params object is shared by all six items, so changing it resizes every
        // item.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(this.getContext(), 60f), Utils
                .dip2px(this.getContext(), 60f));
        thump = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        thump.setLayoutParams(params);
        this.addView(thump);
        thump.setText(getResources().getString(R.string.text_konck));
        // Unlike the other items, this one notifies the listener before recoloring and saving code
        // 3.
        thump.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMenuListener != null) {
                    onMenuListener.onMassageStyle((byte) 3);
                }
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = thump;
                checked.setTextColor(getResources().getColor(checkedColor));

                PreferUtils.saveMassageStyle(getContext(), 3);
            }
        });

        auto = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        auto.setLayoutParams(params);
        this.addView(auto);
        auto.setText(getResources().getString(R.string.text_auto));
        // Saves 6 as the restorable style but sends the listener the five codes 1, 5, 2, 4, 3
        // instead of 6.
        auto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferUtils.saveMassageStyle(getContext(), 6);
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = auto;
                checked.setTextColor(getResources().getColor(checkedColor));

                if (onMenuListener != null) {
                    onMenuListener.onMassageStyle((byte)1,(byte)5,(byte)2,(byte)4,(byte)3);
                }
            }
        });

        pat = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        pat.setLayoutParams(params);
        this.addView(pat);
        pat.setText(getResources().getString(R.string.text_pat));
        pat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = pat;
                checked.setTextColor(getResources().getColor(checkedColor));

                PreferUtils.saveMassageStyle(getContext(), 4);
                if (onMenuListener!=null){
                    onMenuListener.onMassageStyle((byte)4);
                }
            }
        });

        push = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        push.setLayoutParams(params);
        this.addView(push);
        push.setText(getResources().getString(R.string.text_push));
        push.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = push;
                checked.setTextColor(getResources().getColor(checkedColor));
                PreferUtils.saveMassageStyle(getContext(), 5);

                if (onMenuListener!=null){
                    onMenuListener.onMassageStyle((byte)5);
                }

            }
        });

        massage = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        massage.setLayoutParams(params);
        this.addView(massage);
        massage.setText(getResources().getString(R.string.text_knead));
        massage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = HomeMenuView.this.massage;
                checked.setTextColor(getResources().getColor(checkedColor));

                PreferUtils.saveMassageStyle(getContext(), 1);
                if (onMenuListener!=null){
                    onMenuListener.onMassageStyle((byte)1);
                }

            }
        });

        press = (TextView) View.inflate(getContext(), R.layout.menu_home, null);
        press.setLayoutParams(params);
        this.addView(press);
        press.setText(getResources().getString(R.string.text_press));
        press.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.week_white2));
                }
                checked = press;
                checked.setTextColor(getResources().getColor(checkedColor));
                PreferUtils.saveMassageStyle(getContext(), 2);
                if (onMenuListener!=null){
                    onMenuListener.onMassageStyle((byte)2);
                }

            }
        });
        // Must run after all six items exist, since initialWithConfig calls setTextColor on
        // whichever one matches the saved code.
        initialWithConfig();
    }

    /**
     * 将背景之后的六个菜单项按固定角度摆放在中心周围
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int childCount = getChildCount();

        int center = (r - l) / 2;//中心点的x轴坐标
        int allCenter = measuredWidth / 2;
        int diff = centerWidth / 2;
        // Puts the ring halfway between the center area's edge and the view's edge. Example: width
        // 600 and centerWidth 40 give allCenter 300, diff 20, radius (280 * 0.5) + 20 = 160.
        int radius = (int) ((allCenter - diff) * 0.5f + diff);

        int centerY = (b - t) / 2;

        // Index 0 is the background added first by setUpChildViews; no branch handles it, so it
        // keeps the position set by super.onLayout. Indexes 1 to 6 follow the add order: thump,
        // auto, pat, push, massage, press.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            // Angles are in radians from the positive x axis. Screen y grows downward, so a
            // positive sine puts an item below the center: PI / 2 places auto straight below and
            // 1.5 * PI places massage straight above.
            if (1 == i) {
                int x = (int) (center + radius * Math.cos(Math.PI / 7.2D));
                int y = (int) (centerY + radius * Math.sin(Math.PI / 7.2D));
                // Centers the child on the computed point using its measured size; the int casts
                // truncate fractional pixels.
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            } else if (2 == i) {
                int x = (int) (center + radius * Math.cos(Math.PI / 2.0));
                int y = (int) (centerY + radius * Math.sin(Math.PI / 2.0));
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            } else if (3 == i) {
                int x = (int) (center + radius * Math.cos(2.705260340591211D));
                int y = (int) (centerY + radius * Math.sin(2.705260340591211D));
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            } else if (4 == i) {
                int x = (int) (center + radius * Math.cos(3.5779249665883754D));
                int y = (int) (centerY + radius * Math.sin(3.5779249665883754D));
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            } else if (5 == i) {
                int x = (int) (center + radius * Math.cos(1.5D * Math.PI));
                int y = (int) (centerY + radius * Math.sin(1.5D * Math.PI));
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            } else if (6 == i) {
                int x = (int) (center + radius * Math.cos(5.8468529941810035D));
                int y = (int) (centerY + radius * Math.sin(5.8468529941810035D));
                view.layout(x - childWidth / 2, y - childHeight / 2, x + childWidth / 2, y + childHeight / 2);
            }

        }
    }

    /**
     * Receives one code for a single item, or the five-code list from auto, as varargs bytes.
     */
    public interface OnMenuListener{
        void onMassageStyle(byte ... style);
    }
}
