/*
 * Keeps LocationHelper.lastLocation current from provider callbacks. A new non-null fix replaces
 * it, and disabling the provider clears it to null. Enabling the provider seeds it from that
 * provider's last known fix, if there is one. Status changes leave it untouched.
 */
package cn.org.bjca.signet.component.core.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
    private LocationHelper helper;

    LocationUpdateListener(LocationHelper locationHelper) {
        this.helper = locationHelper;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A null update is ignored, so the previous fix stays in place.
        if (location != null) {
            this.helper.lastLocation = location;
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        this.helper.lastLocation = null;
    }

    @Override
    public final void onProviderEnabled(String provider) {
        Location lastKnownLocation = this.helper.locationManager.getLastKnownLocation(provider);
        // If the provider has no cached fix yet, lastLocation keeps whatever value it had, which
        // may be null.
        if (lastKnownLocation != null) {
            this.helper.lastLocation = lastKnownLocation;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
