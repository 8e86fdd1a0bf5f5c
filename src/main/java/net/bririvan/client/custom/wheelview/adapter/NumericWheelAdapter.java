/*
 * Supplies a wheel widget with one row per integer from minValue to maxValue inclusive. Each row
 * is a centered single-line TextView showing the number, either as is or through a format string,
 * followed by a label. getItem maps a row index to a value and reuses the passed-in view when it
 * is a TextView. Calling setLabel changes the text of every row, so it notifies each registered
 * observer to let the wheel redraw.
 */
package net.bririvan.client.custom.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Numeric wheel adapter.  数字滚轮适配器：显示min到max的数字，可带格式和单位
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private Context context;
    private int minValue;
    private int maxValue;
    private String format; // 格式，如"%02d"；为null时直接显示数字
    private String label = ""; // 单位，如"年"
    /**
     * Observers are added and removed by the wheel through the WheelViewAdapter methods; only
     * setLabel fires them.
     */
    private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        // The loop runs over a copy, so an observer that unregisters inside onChanged does not
        // change the list being iterated.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0 to count minus one get no view; with min 1 and max 12, index 12
        // returns null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Example: min 2000, index 5, format "%02d" and label "年" give the text "2005年"; with a
        // null format the number is shown by String.valueOf.
        int value = minValue + index;
        TextView tv = getTextView(convertView);
        tv.setText((format == null ? String.valueOf(value) : String.format(format, value)) + label);
        return tv;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive at both ends: min 1 and max 12 give 12 rows, and min equal to max
        // gives one row.
        return maxValue - minValue + 1;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView tv = getTextView(convertView);
        tv.setText("");
        return tv;
    }

    private TextView getTextView(View convertView) {
        // A recycled TextView keeps the styling it was built with below, so only its text needs to
        // change.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setTextColor(0xFF333333);
        // The 8dp vertical padding is scaled by screen density and truncated to whole pixels; a
        // density of 2.0 gives 16px above and below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }
}
