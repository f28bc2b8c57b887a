/*
 * Holds the scan-in codes for a ListView and owns the list the screen submits. Every change goes
 * through refresh(), which redraws the rows and asks ScanInActivityPresenter to recount, so the
 * count never lags the list. Rows are deleted from their own button, and the presenter is told
 * before the code leaves the list.
 */
package com.jalnetro.market.activity.scan.storage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetro.market.activity.scan.storage.bean.ScanInCodeStatusBean;
import com.jalnetro.market.activity.scan.storage.presenter.ScanInActivityPresenter;
import com.jalnetro.plugins.original.R;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//"入库"条码列表，新扫的在最上面
public class ScanInListAdapter extends BaseAdapter {

    private final ScanInActivityPresenter presenter;
    /**
     * Newest first; setCodeList and clearCodeList replace the instance rather than changing it in
     * place.
     */
    private List<ScanInCodeStatusBean> codeList = new ArrayList<>();

    public ScanInListAdapter(ScanInActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Linear search; an entry with a null barcode never matches, and a null argument never matches
     * either, since equals(null) is false.
     */
    public boolean hasCodeScanned(String barcode) {
        for (ScanInCodeStatusBean bean : codeList) {
            if (bean.barcode != null && bean.barcode.equals(barcode)) {
                return true;
            }
        }
        return false;
    }

    public void addCode(ScanInCodeStatusBean bean) {
        codeList.add(0, bean);
        refresh();
    }

    public List<ScanInCodeStatusBean> getCodeList() {
        // Returns the live list, so callers that change it bypass refresh().
        return codeList;
    }

    public void setCodeList(List<ScanInCodeStatusBean> list) {
        // Copies the given list, so later changes to the caller's list don't reach the adapter.
        codeList = new ArrayList<>(list);
        refresh();
    }

    //换一个新列表，已交给结果弹窗的旧列表不受影响
    public void clearCodeList() {
        codeList = new ArrayList<>();
        refresh();
    }

    //提交入库的内容：{"items":[{"barcode","lat","lng"}]}
    public Map<String, Object> getScanInUploadBean() {
        // One map per entry, in list order and so newest first; lat and lng go in as doubles, and
        // barcode is passed through even when null.
        List<Map<String, Object>> items = new ArrayList<>();
        for (ScanInCodeStatusBean bean : codeList) {
            Map<String, Object> item = new HashMap<>();
            item.put("barcode", bean.barcode);
            item.put("lat", bean.lat);
            item.put("lng", bean.lng);
            items.add(item);
        }
        Map<String, Object> upload = new HashMap<>();
        upload.put("items", items);
        return upload;
    }

    private void refresh() {
        notifyDataSetChanged();
        presenter.requestTireCountRefresh();
    }

    @Override
    public int getCount() {
        return codeList.size();
    }

    @Override
    public ScanInCodeStatusBean getItem(int position) {
        return codeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_in_code, parent, false);
        final ScanInCodeStatusBean bean = getItem(position);
        ((TextView) view.findViewById(R.id.tv_tiresName)).setText(LanrarioStringUtils.nullStrToEmpty(bean.tiresName));
        ((TextView) view.findViewById(R.id.tv_barcode)).setText("条码：" + LanrarioStringUtils.nullStrToEmpty(bean.barcode));
        TextView errorView = view.findViewById(R.id.tv_errorMessage);
        errorView.setText(bean.errorMessage);
        errorView.setVisibility(LanrarioStringUtils.isBlank(bean.errorMessage) ? View.GONE : View.VISIBLE);
        // The click captures this row's bean, not its position, so removing by object still hits
        // the right entry after the list shifts; removeCode runs before the entry leaves the list.
        view.findViewById(R.id.delete_btn).setOnClickListener(v -> {
            presenter.removeCode(bean);
            codeList.remove(bean);
            refresh();
        });
        return view;
    }
}
