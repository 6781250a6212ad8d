/*
 * Lists countries with their dialling codes, grouped and sorted by the first pinyin letter of each
 * name, and returns the one picked to the caller. Entries come from a string array resource and
 * each gets a sort letter. They are sorted with PinyinComparator and given to a
 * CountryCodeAdapter. initAlpha then maps each letter to the first row of its group. The side
 * letter bar uses that map to jump the list and briefly show the touched letter in an overlay. A
 * tap sets the result and closes the screen.
 */
package com.elbelix.smartbra.activity.register;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.activity.register.model.CountryCode;
import com.elbelix.smartbra.activity.register.model.SortLetter;
import com.elbelix.smartbra.utils.PinYinUtil;
import com.elbelix.smartbra.widget.LetterSlideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CountryCodeActivity extends BaseTitleActivity {

    private TextView tv_prefix_letter;
    private ListView lv_country;

    private Resources res;

    private Handler mHandler = new Handler();
    private CountryCodeAdapter mCountryAdapter;
    /**
     * Maps each sort letter to the position of the first entry that carries it. initAlpha builds
     * it after sorting, and it depends on that order.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Same length as the list; it holds the letter only at each group's first position and null
     * everywhere else.
     */
    private String[] sections;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTop(R.layout.activity_country_code);
        res = getResources();
        initView();
        initData();
    }

    private void initView() {
        lv_country = (ListView) findViewById(R.id.lv_country);
        tv_prefix_letter = (TextView) findViewById(R.id.tv_prefix_letter);
        LetterSlideBar slidebar_letter = (LetterSlideBar) findViewById(R.id.slidebar_letter);
        slidebar_letter.setOnTouchingLetterChangedListener(
            new LetterListViewListener());
    }

    private void initData() {
        setTitleText(res.getString(R.string.select_country_code));
        List<SortLetter> mListStrData = getCountryData(getCountryList());
        Collections.sort(mListStrData, new PinyinComparator());
        mCountryAdapter = new CountryCodeAdapter(LayoutInflater.from(this), mListStrData);
        lv_country.setAdapter(mCountryAdapter);
        lv_country.setOnItemClickListener(mItemClickListener);
        lv_country.setOnItemLongClickListener(mItemLongClickListener);

        initAlpha(mListStrData);
    }

    private void initAlpha(List<SortLetter> mListStrData) {
        int length = mListStrData.size();
        sections = new String[length];
        alphaIndexer = new HashMap<>();
        // Example: sorted letters A, A, B give alphaIndexer {A=0, B=2} and sections [A, null, B].
        // The first row is compared against a space, which no sort letter equals, so it always
        // starts a group.
        for (int i = 0; i < length; i++) {
            // 当前首字母
            String currentStr = mListStrData.get(i).getSortLetters();
            // 前面首字母
            String previewStr = (i - 1) >= 0 ? mListStrData.get(i - 1).getSortLetters() : " ";
            if (!previewStr.equals(currentStr)) {
                alphaIndexer.put(currentStr, i);
                sections[i] = currentStr;
            }
        }
    }

    private ArrayList<CountryCode> getCountryList() {
        ArrayList<CountryCode> mLists = new ArrayList<>();
        String[] countryCodeArray = res.getStringArray(R.array.country_code_list_ch);
        for (String tempCountryCode : countryCodeArray) {
            // Each entry is a name and a code joined by '*'. The '*' is escaped because split
            // takes a regex. An entry without '*' makes countryTemp[1] throw
            // ArrayIndexOutOfBoundsException.
            String[] countryTemp = tempCountryCode.split("\\*");
            String countryName = countryTemp[0].trim();
            String countryCode = countryTemp[1].trim();
            mLists.add(new CountryCode(countryName, countryCode));
        }
        return mLists;
    }

    @Override protected void onDestroy() {
        // Drops any pending overlay-hiding runnable so it cannot run once the views are destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private List<SortLetter> getCountryData(ArrayList<CountryCode> lists) {
        List<SortLetter> mLists = new ArrayList<>();
        for (CountryCode tempCountry : lists) {
            SortLetter sortLetter = new SortLetter();
            String countryName = tempCountry.getCountryName();
            String headLetter = PinYinUtil.getPinYinHeadChar(countryName);
            sortLetter.setCountryName(countryName);
            sortLetter.setCountryCode(tempCountry.getCountryCode());
            // The letter is kept only if the result is exactly one uppercase letter from A to Z.
            // Anything else, including an empty string, files the country under '#'.
            if (headLetter.matches("[A-Z]")) {
                sortLetter.setSortLetters(headLetter);
            } else {
                sortLetter.setSortLetters("#");
            }
            mLists.add(sortLetter);
        }
        return mLists;
    }

    /**
     * RegisterActivity跳转监听，返回国家名称和区号
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
            // The intent carries countryName and countryCode back to the activity that started
            // this one for a result. The class named in it has no effect on where it is delivered.
            Intent mResultIntent = new Intent(CountryCodeActivity.this, RegisterActivity.class);
            SortLetter entity = mCountryAdapter.getItem(position);
            mResultIntent.putExtra("countryName", entity.getCountryName());
            mResultIntent.putExtra("countryCode", entity.getCountryCode());
            CountryCodeActivity.this.setResult(RESULT_OK, mResultIntent);
            CountryCodeActivity.this.finish();
        }
    };
    private AdapterView.OnItemLongClickListener mItemLongClickListener =
        new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
                // Returning true consumes long presses, so they do nothing here.
                return true;
            }
        };

    private class LetterListViewListener implements LetterSlideBar.OnTouchingLetterChangedListener {

        @Override public void onTouchingLetterChanged(String s) {
            // Letters with no countries are ignored. Otherwise the list jumps to the group's first
            // row, which always has a non-null sections entry.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                lv_country.setSelection(position);
                tv_prefix_letter.setText(sections[position]);
                tv_prefix_letter.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(overlayRunnable);
                // Removing before posting restarts the 300 ms delay. The overlay therefore stays
                // up while the finger keeps moving over letters and hides 300 ms after the last
                // change.
                mHandler.postDelayed(overlayRunnable, 300);
            }
        }
    }

    private Runnable overlayRunnable = new Runnable() {
        @Override public void run() {
            tv_prefix_letter.setVisibility(View.GONE);
        }
    };
}
