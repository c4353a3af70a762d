/*
 * Receives provider callbacks for a LocationHelper. Status and provider changes are only logged,
 * while each new fix goes to the owner's listener through onLocation and is then geocoded through
 * fallbackGeocode, which later reports the city via onCity or onError.
 */
package jalrovio.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class LocationUpdateListener implements LocationListener {

	final LocationHelper owner;

	LocationUpdateListener(LocationHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {
		Log.v(LocationHelper.logTag, "location status changed");
	}

	@Override
	public void onProviderEnabled(String s) {
		Log.v(LocationHelper.logTag, "location provider enabled");
	}

	@Override
	public void onProviderDisabled(String s) {
		Log.v(LocationHelper.logTag, "location provider disabled");
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.v(LocationHelper.logTag, "get location: " + location.toString());

		if (owner.listener != null) {
			owner.listener.onLocation(location);
		}

		owner.fallbackGeocode(location);
	}
}
