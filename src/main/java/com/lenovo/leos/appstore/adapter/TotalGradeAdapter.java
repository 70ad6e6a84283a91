/*
 * Supplies the star-rating rows of a grade summary; each row shows a label from the stars string
 * array, a percent bar, and the value followed by a percent sign. Supplied values are adjusted
 * once so that they add up to exactly 100, and the rows are display-only.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.view.LePercentView;

import java.util.ArrayList;
import java.util.List;

public class TotalGradeAdapter extends BaseAdapter {

    private Context context;
    private List<String> numbers;
    private String[] labels;

    /**
     * A null list becomes five "0" entries; otherwise checkNumbers alters the supplied list in
     * place.
     */
    public TotalGradeAdapter(Context context, List<String> numbers) {
        this.context = context;
        labels = context.getResources().getStringArray(R.array.stars);

        this.numbers = numbers;
        if (this.numbers == null) {
            this.numbers = new ArrayList<String>();
            this.numbers.add(0, "0");
            this.numbers.add(1, "0");
            this.numbers.add(2, "0");
            this.numbers.add(3, "0");
            this.numbers.add(4, "0");
        } else {
            checkNumbers();
        }
    }

    /**
     * Adds 100 minus the sum of all entries to the first positive entry, absorbing rounding drift:
     * 33, 33, 33, 0, 0 sums to 99, so the first entry becomes 34. An all-zero list is left
     * unchanged. Every entry must parse as an integer, or Integer.valueOf throws.
     */
    private void checkNumbers() {
        int maxNumIndex = -1;
        int total = 0;
        boolean flag = true;
        int n = 100;
        for (int i = 0, len = numbers.size(); i < len; i++) {
            int num = Integer.valueOf(numbers.get(i));
            if (num > 0) {
                if (flag) {
                    maxNumIndex = i;
                    flag = false;
                }
            }
            n -= num;
        }
        if (numbers.size() > 0 && maxNumIndex >= 0) {
            total = Integer.valueOf(numbers.get(maxNumIndex));
            total = n + total;
            numbers.remove(maxNumIndex);
            numbers.add(maxNumIndex, "" + total);
        }
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.app_detail_mark_item, null);
            holder.label = (TextView) view.findViewById(R.id.star_grade_label);
            holder.number = (TextView) view.findViewById(R.id.star_comment_count);
            holder.percent = (LePercentView) view.findViewById(R.id.percent);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        // labels must hold at least as many entries as numbers, or this indexing fails.
        holder.label.setText(labels[position]);

        // The bar uses the value parsed as a double and truncated, while the text shows the raw
        // string.
        Double num = Double.valueOf(numbers.get(position));
        int process = num.intValue();
        holder.percent.setPercent(process);

        holder.number.setText(numbers.get(position) + "%");

        return view;
    }

    static class ViewHolder {
        private TextView label;
        private TextView number;
        private LePercentView percent;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
