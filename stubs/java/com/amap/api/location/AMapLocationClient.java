/*
 * Stand-in for AMap's location SDK (a device): takes fixes from Android's LocationManager (GPS and
 * network providers) and, when the option asks for an address, fills it from Geocoder.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final LocationListener systemListener = this::deliver;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void startLocation() {
        started = true;
        try {
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0, systemListener, Looper.getMainLooper());
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            }
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            AMapLocation failure = new AMapLocation("");
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            failure.setErrorInfo("缺少定位权限");
            if (listener != null) {
                listener.onLocationChanged(failure);
            }
            stopLocation();
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(Location location) {
        boolean mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? location.isMock() : location.isFromMockProvider();
        if (!started || listener == null || (mock && !option.isMockEnable())) {
            return;
        }
        AMapLocation aMapLocation = new AMapLocation(location);
        if (option.isNeedAddress()) {
            fillAddress(aMapLocation);
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        listener.onLocationChanged(aMapLocation);
    }

    private void fillAddress(AMapLocation location) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                location.setProvince(address.getAdminArea());
                location.setCity(address.getLocality());
                location.setDistrict(address.getSubLocality());
                location.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getThoroughfare());
            }
        } catch (Exception e) {
            location.setErrorInfo("逆地理编码失败");
        }
    }
}
