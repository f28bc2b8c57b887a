/*
 * Adapts a list of ScanOutSkuBean to a list widget, inflating one item_scan_out_sku row per bean
 * and recycling rows through a ViewHolder kept in the view's tag. The list is shared by reference:
 * getSkuList returns the same object the presenter then edits, and setSkuList swaps the reference
 * and redraws.
 */
package com.jalnetro.market.activity.scan.warehouse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnetro.market.activity.scan.warehouse.bean.ScanOutSkuBean;
import com.jalnetro.market.activity.scan.warehouse.presenter.ScanOutActivityPresenter;
import com.jalnetro.market.base.utils.StringUtils;
import com.jalnetro.plugins.original.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SKU rows of a scan-out task, each showing its title and "scanned/quantity". The
 * presenter edits the beans in place and calls setSkuList to redraw.
 */
public class ScanOutSkuListAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private ScanOutActivityPresenter mPresenter;
    /**
     * Starts empty rather than null, but setSkuList may still store null, which getCount reports
     * as zero rows.
     */
    private List<ScanOutSkuBean> skuList;


    public ScanOutSkuListAdapter(ScanOutActivityPresenter presenter) {
        mPresenter = presenter;
        skuList = new ArrayList<ScanOutSkuBean>();
        // The inflater comes from the presenter's activity, so that activity must be available
        // when the adapter is built.
        mLayoutInflater = LayoutInflater.from(mPresenter.getRxAppCompatActivity());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    public List<ScanOutSkuBean> getSkuList() {
        return skuList;
    }

    public void setSkuList(List<ScanOutSkuBean> skuList) {
        this.skuList = skuList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty widget instead of a NullPointerException.
        if (skuList == null) {
            return 0;
        } else {
            return skuList.size();
        }
    }

    @Override
    public ScanOutSkuBean getItem(int i) {
        // There is no bounds check, so the index must be below getCount.
        return skuList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow row order and are not tied to a SKU.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ScanOutSkuBean skuBean = getItem(i);
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if(view == null) {
            view = mLayoutInflater.inflate(R.layout.item_scan_out_sku,
                    viewGroup, false);
            holder = new ViewHolder();
            holder.initView(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tireSkuTitle.setText(StringUtils.nullStrToEmpty(skuBean.skuTitle));
        // A bean with scanNumber 1 and quantity 4 shows "1/4".
        holder.tireSkuDetail.setText(StringUtils.nullStrToEmpty(
                skuBean.getScanNumber())  + "/" +
                StringUtils.nullStrToEmpty(skuBean.getQuantity()
                ));

        return view;
    }



    class ViewHolder {
        TextView tireSkuTitle;
        TextView tireSkuDetail;

        void initView(View rootView) {
            tireSkuTitle = rootView.findViewById(R.id.tv_skuTitle);
            tireSkuDetail = rootView.findViewById(R.id.tv_skuDetail);
        }
    }
}
