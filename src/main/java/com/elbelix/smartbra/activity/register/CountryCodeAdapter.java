/*
 * Adapts SortLetter entries to list rows, inflating one layout and reusing recycled rows through a
 * holder kept in the view tag. Whether a row shows a section header is decided by comparing its
 * sort letter with the previous entry's, so no separate section index is kept. The adapter holds
 * the caller's list reference, not a copy.
 */
package com.elbelix.smartbra.activity.register;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.activity.register.model.SortLetter;

import java.util.List;

/**
 * Country list rows (name and dial code). The first row of each sort letter also shows that
 * letter as a section header; the list must already be sorted by letter.
 */
public class CountryCodeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SortLetter> list;

    public CountryCodeAdapter(LayoutInflater inflater, List<SortLetter> list) {
        this.inflater = inflater;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public SortLetter getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passes the parent for layout params without attaching, as an adapter row requires.
            convertView = inflater.inflate(R.layout.list_item_country_code, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.code = (TextView) convertView.findViewById(R.id.tv_country_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortLetter item = getItem(position);
        String letter = item.getSortLetters();
        // A header appears at row 0 and wherever the letter differs from the row above: A, A, B
        // shows headers on rows 0 and 2. The letter must not be null.
        if (position == 0 || !letter.equals(getItem(position - 1).getSortLetters())) {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(letter);
        } else {
            // Set explicitly because a recycled row may still show a header from its previous
            // position.
            holder.letter.setVisibility(View.GONE);
        }
        holder.name.setText(item.getCountryName());
        holder.code.setText(item.getCountryCode());
        return convertView;
    }

    private static class ViewHolder {
        TextView letter, name, code;
    }
}
