/*
 * Resolves a Location to a city name off the main thread and reports it to the owning
 * LocationHelper's listener. onPreExecute marks the BaiduGeocoder as running, doInBackground tries
 * the platform Geocoder and then the Baidu web geocoder, and onPostExecute clears the flag and
 * calls onCity with the name, or onError when both lookups gave null.
 */
package jalrovio.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class BaiduGeocodeTask extends AsyncTask<Void, Void, String> {

	final LocationHelper.BaiduGeocoder geocoder;
	final Location location;
	final Context context;

	BaiduGeocodeTask(LocationHelper.BaiduGeocoder geocoder, Context context, Location location) {
		this.geocoder = geocoder;
		this.context = context;
		this.location = location;
	}

	@Override
	protected String doInBackground(Void... params) {
		return geocode(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverCity(result);
	}

	@Override
	protected void onPreExecute() {
		// Set on the main thread before doInBackground starts, so startGeocode on this same
		// BaiduGeocoder skips new tasks until deliverCity clears the flag.
		geocoder.running = true;
	}

	protected String geocode(Void... params) {
		String city = null;

		if (Geocoder.isPresent()) {
			try {
				Geocoder gc = new Geocoder(context, Locale.getDefault());
				// A null location throws here and the catch swallows it, so city stays null and
				// the Baidu path runs; that path also returns null for a null location, which ends
				// in onError.
				List<Address> list = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list.size() > 0) {
					city = list.get(0).getLocality();
				}
			} catch (Exception e) {

			}
		}

		// Fall back to the Baidu web geocoder when the platform one yields nothing
		return city == null ? geocodeViaBaidu() : city;
	}

	private String geocodeViaBaidu() {
		String city = null;
		if (location != null) {
			String url = "http://api.map.baidu.com/geocoder/v2/?output=json&ak="
					+ geocoder.owner.apiKey + "&location=" + location.getLatitude() + "," + location.getLongitude();
			try {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse response = geocoder.httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				String result = EntityUtils.toString(entity, "UTF-8");
				JSONObject json = new JSONObject(result);
				// Reads result.addressComponent.city from the JSON reply; any network, parse or
				// missing-key failure is caught and leaves city null.
				city = json.getJSONObject("result").getJSONObject("addressComponent").getString("city");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return city;
	}

	protected void deliverCity(String city) {
		// Cleared before the callbacks so the flag resets whether the lookup found a city or not.
		geocoder.running = false;

		if (city != null) {
			if (geocoder.owner.listener != null) {
				geocoder.owner.listener.onCity(city);
			}

			Log.i("GeocoderHelper", city);
		} else {
			if (geocoder.owner.listener != null) {
				geocoder.owner.listener.onError();
			}
		}
	}
}
