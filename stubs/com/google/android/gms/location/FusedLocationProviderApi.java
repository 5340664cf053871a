/*
 * Stand-in for Google Play services' fused location provider: it hands the request on to Android's
 * LocationManager (the GPS provider for high accuracy, the network provider otherwise), so that fixes
 * reach the listener on the main looper as the phone's own location service gives them.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        removeLocationUpdates(manager, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        forwarders.put(listener, forwarder);
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Only fastestInterval is used, as the minimum time between fixes, and the minimum
        // distance is always zero; the request's interval is ignored, where Play services would
        // honour it.
        manager.requestLocationUpdates(provider, request.fastestInterval, 0, forwarder, Looper.getMainLooper());
        client.addOnDisconnect(new Runnable() {
            @Override
            public void run() {
                removeLocationUpdates(manager, listener);
            }
        });
    }

    private void removeLocationUpdates(LocationManager manager, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }
}
