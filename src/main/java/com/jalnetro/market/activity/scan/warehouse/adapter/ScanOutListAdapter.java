/*
 * Holds the scan-out codes shown in a ListView, oldest first. Each change redraws the rows and
 * asks ScanOutActivityPresenter to recount, and getValiedTireCount gives the number of entries the
 * server accepted. Rows are deleted from their own button, and the presenter is told first.
 */
package com.jalnetro.market.activity.scan.warehouse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutCodeStatusBean;
import com.jalnetro.market.activity.scan.warehouse.presenter.ScanOutActivityPresenter;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

//出库已扫条码列表，每行可删除
public class ScanOutListAdapter extends BaseAdapter {

    private final ScanOutActivityPresenter mPresenter;
    private List<ScanOutCodeStatusBean> codeList = new ArrayList<>();

    public ScanOutListAdapter(ScanOutActivityPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Objects.equals lets a null code match an entry whose barcode is null.
     */
    public boolean hasCodeScanned(String code) {
        for (ScanOutCodeStatusBean bean : codeList) {
            if (Objects.equals(bean.barcode, code)) {
                return true;
            }
        }
        return false;
    }

    public void addCode(ScanOutCodeStatusBean bean) {
        // Appended at the end, unlike the scan-in list, which puts new codes first.
        codeList.add(bean);
        notifyDataSetChanged();
        mPresenter.requestTireCountRefresh();
    }

    public List<ScanOutCodeStatusBean> getCodeList() {
        // The live list; changes made through it skip the redraw and the recount.
        return codeList;
    }

    //保留传入的列表本身(缓存读出的列表)
    public void setCodeList(List<ScanOutCodeStatusBean> list) {
        // Adapter and caller share one list, so later changes on either side show in both; null
        // becomes a fresh empty list.
        codeList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
        mPresenter.requestTireCountRefresh();
    }

    //有效条码数(barcodeStatus为1)
    public int getValiedTireCount() {
        // Entries with any other status still count in getCount: three rows with statuses 1, 0 and
        // 1 give 3 rows and 2 here.
        int count = 0;
        for (ScanOutCodeStatusBean bean : codeList) {
            if (bean.barcodeStatus == 1) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return codeList.size();
    }

    @Override
    public ScanOutCodeStatusBean getItem(int i) {
        return codeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scan_in_code, viewGroup, false);
        }
        ScanOutCodeStatusBean bean = getItem(i);
        ((TextView) view.findViewById(R.id.tv_tiresName)).setText(LanrarioStringUtils.nullStrToEmpty(bean.tiresName));
        ((TextView) view.findViewById(R.id.tv_barcode)).setText(LanrarioStringUtils.nullStrToEmpty(bean.barcode));
        TextView errorTextView = view.findViewById(R.id.tv_errorMessage);
        errorTextView.setText(LanrarioStringUtils.nullStrToEmpty(bean.errorMessage));
        errorTextView.setVisibility(LanrarioStringUtils.isBlank(bean.errorMessage) ? View.GONE : View.VISIBLE);
        // Captures the bean, so the right entry is removed even after earlier rows shift; the
        // presenter is told before the list changes.
        view.findViewById(R.id.delete_btn).setOnClickListener(v -> {
            mPresenter.removeCode(bean);
            codeList.remove(bean);
            notifyDataSetChanged();
            mPresenter.requestTireCountRefresh();
        });
        return view;
    }
}
