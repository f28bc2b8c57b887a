/*
 * Passes AMap location callbacks on to the presenter, dropping null fixes and any fix with a
 * non-success error code, so the presenter only ever receives a usable location.
 */
package com.jalnetro.market.activity.scan.storage.listener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.jalnetro.market.activity.scan.storage.presenter.ScanInActivityPresenter;

//定位回调：只把成功的定位交给presenter
public class LocationListener implements AMapLocationListener {

    private final ScanInActivityPresenter presenter;

    public LocationListener(ScanInActivityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            presenter.setAMapLocation(location);
        }
    }
}
