// Stand-in for SmartLocation (io.nlopez.smartlocation) OnLocationUpdatedListener:
// onLocationUpdated(Location).
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
