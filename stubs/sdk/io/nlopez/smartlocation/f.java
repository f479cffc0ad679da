// Stand-in for SmartLocation (io.nlopez.smartlocation) SmartLocation, obfuscated as f, over
// Android's LocationManager (the real library's default provider needs play-services):
// a(Context) = with(context), a() = location(), b() = activity();
// LocationControl: a() = oneFix(), a(d) = start(listener), b() = stop();
// ActivityRecognitionControl: a() = stop().
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class f {
    /** The listener of the running request; one request at a time, as the app makes. */
    private static LocationListener running;

    private final Context context;

    private f(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static f a(Context context) {
        return new f(context);
    }

    public LocationControl a() {
        return new LocationControl();
    }

    public ActivityRecognitionControl b() {
        return new ActivityRecognitionControl();
    }

    public class LocationControl {
        private boolean oneFix;

        public LocationControl a() {
            oneFix = true;
            return this;
        }

        /** Hands the last known fix at once when there is one, then asks the best enabled provider. */
        @SuppressLint("MissingPermission")
        public void a(final d listener) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return;
            }
            b();
            String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                return;
            }
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && oneFix) {
                listener.a(last);
                return;
            }
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        b();
                    }
                    listener.a(location);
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
            synchronized (f.class) {
                running = locationListener;
            }
            if (oneFix) {
                manager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());
            } else {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }

        public void b() {
            LocationListener listener;
            synchronized (f.class) {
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
        public void a() {
        }
    }
}
