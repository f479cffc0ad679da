// Stand-in for SmartLocation (io.nlopez.smartlocation) OnLocationUpdatedListener, obfuscated as d:
// a(Location) = onLocationUpdated(Location).
package io.nlopez.smartlocation;

import android.location.Location;

public interface d {
    void a(Location location);
}
