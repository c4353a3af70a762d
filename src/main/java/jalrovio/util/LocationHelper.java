/*
 * Finds the device's position and turns it into a city name for one LocationCallback.
 * requestLocation picks the best enabled provider, geocodes its last known location at once, and
 * then subscribes updateListener so that each later fix is geocoded again; stopLocation ends that
 * subscription. Geocoding goes through a BaiduGeocoder that runs a BaiduGeocodeTask, and its
 * result or failure reaches the listener through onCity or onError.
 */
package jalrovio.util;

import android.app.AlarmManager;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class LocationHelper {

	final static String logTag = LocationHelper.class.getName();

	String apiKey;
	Context context;
	/**
	 * Read by the tasks and updateListener only when they deliver, so a listener set after
	 * requestLocation still gets later results; while it is null, results are dropped.
	 */
	LocationCallback listener;
	// One listener for every request, so a repeated request replaces the last subscription.
	final LocationUpdateListener updateListener = new LocationUpdateListener(this);

	public LocationHelper(Context context, String apiKey) {
		this.context = context;
		this.apiKey = apiKey;
	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	public void requestLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			if (listener != null) {
				listener.onError();
			}

			return;
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// Passing true limits the choice to enabled providers; null means none fits, which is
		// reported as onError.
		String provider = lm.getBestProvider(criteria, true);
		if (provider == null) {
			if (listener != null) {
				listener.onError();
			}

			return;
		}

		// May be null when the provider has no fix yet; the geocode task then ends in onError
		// rather than throwing.
		Location lastLocation = lm.getLastKnownLocation(provider);
		fallbackGeocode(lastLocation);
		// Updates arrive at most about hourly (AlarmManager.INTERVAL_HOUR), with no minimum
		// distance, until stopLocation is called.
		lm.requestLocationUpdates(provider, AlarmManager.INTERVAL_HOUR, 0, updateListener);
	}

	/**
	 * Ends the updates that requestLocation subscribed to; call it when the screen closes.
	 */
	public void stopLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(updateListener);
		}
	}

	private void geocodeAsync(Location location) {
		if (location != null) {
			new GeocodeTask(this).execute(new Location[] { location });
		}
	}

	/**
	 * Builds a fresh BaiduGeocoder, with its own HTTP client and running flag, for each location
	 * passed in.
	 */
	final void fallbackGeocode(Location location) {
		new BaiduGeocoder(this).startGeocode(context, location);
	}

	static String lookupCity(Context context, Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();

		String city = null;
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> infoList = geocoder.getFromLocation(lat, lon, 1);
			Log.v(logTag, "location info: " + infoList.toString());

			StringBuilder addressText = new StringBuilder();
			if (infoList.size() > 0) {
				// The locality gets a trailing newline, so a locality of "Paris" is returned as
				// "Paris\n"; with no addresses, city stays null.
				addressText.append(infoList.get(0).getLocality()).append("\n");
				city = addressText.toString();
			}

		} catch (IOException e) {
			Log.v(logTag, "get from location error");
		}
		Log.v(logTag, "location city:" + city);
		return city;
	}

	public interface LocationCallback {
		public void onLocation(Location location);

		public void onCity(String city);

		public void onError();
	}

	class BaiduGeocoder {

		HttpClient httpClient = new DefaultHttpClient();
		boolean running = false;
		final LocationHelper owner;

		BaiduGeocoder(LocationHelper owner) {
			this.owner = owner;
		}

		public void startGeocode(Context context, Location location) {
			// Only one lookup at a time
			if (!running) {
				new BaiduGeocodeTask(this, context, location).execute();
			}
		}
	}
}
