// Stand-in for SmartLocation (io.nlopez.smartlocation) SmartLocation, over
// Android's LocationManager (the real library's default provider needs play-services):
// with(context), location(), activity();
// LocationControl: oneFix(), start(listener), stop();
// ActivityRecognitionControl: stop().
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class SmartLocation {
    /** The listener of the running request; one request at a time, as the app makes. */
    private static LocationListener running;

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public ActivityRecognitionControl activity() {
        return new ActivityRecognitionControl();
    }

    public class LocationControl {
        private boolean oneFix;

        public LocationControl oneFix() {
            oneFix = true;
            return this;
        }

        /** Hands the last known fix at once when there is one, then asks the best enabled provider. */
        @SuppressLint("MissingPermission")
        public void start(final OnLocationUpdatedListener listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            stop();
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                return;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && oneFix) {
                listener.onLocationUpdated(last);
                return;
            }
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        stop();
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            synchronized (SmartLocation.class) {
                running = locationListener;
            }
            if (oneFix) {
                manager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            } else {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }

        public void stop() {
            LocationListener listener;
            synchronized (SmartLocation.class) {
                listener = running;
                running = null;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (listener != null && manager != null) {
                manager.removeUpdates(listener);
            }
        }
    }

    /** Activity recognition needs play-services; nothing runs, so stopping has nothing to end. */
    public class ActivityRecognitionControl {
        public void stop() {
        }
    }
}
