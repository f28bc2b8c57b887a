/*
 * Single-choice list over the SKUs of one code. The selection lives only in selectPosition: a row
 * tap sets it and redraws, so exactly one row shows as checked, and getSelectItem reads the choice
 * back.
 */
package com.jalnetro.market.activity.scan.warehouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.List;

//条码对应多个SKU时的单选列表，默认选中第一个
public class ScanOutSelectAttributeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ScanOutCodeStatusBean.ScanOutCodeProductInfo> items;
    /**
     * Starts at 0; items must not be empty when getSelectItem is called.
     */
    private int selectPosition;

    public ScanOutSelectAttributeAdapter(Context context, List<ScanOutCodeStatusBean.ScanOutCodeProductInfo> items) {
        mContext = context;
        this.items = items;
    }

    /**
     * Returns the element at the chosen index of the list passed to the constructor.
     */
    public ScanOutCodeStatusBean.ScanOutCodeProductInfo getSelectItem() {
        return getItem(selectPosition);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ScanOutCodeStatusBean.ScanOutCodeProductInfo getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, viewGroup, false);
        }
        CheckedTextView textView = (CheckedTextView) view;
        textView.setText(LanrarioStringUtils.nullStrToLine(getItem(i).attribute));
        // Set on every bind, because a recycled row keeps the check state of the row it last
        // showed.
        textView.setChecked(i == selectPosition);
        // The listener is replaced on each bind and captures this row's index.
        textView.setOnClickListener(v -> {
            selectPosition = i;
            notifyDataSetChanged();
        });
        return view;
    }
}
