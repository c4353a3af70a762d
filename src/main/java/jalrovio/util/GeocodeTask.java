/*
 * Looks up a city with LocationHelper.lookupCity in the background for the first Location passed
 * to execute. The name is kept in city until onPostExecute hands it to the owner's listener
 * through onCity, which may then receive null.
 */
package jalrovio.util;

import android.location.Location;
import android.os.AsyncTask;

class GeocodeTask extends AsyncTask<Location, Void, Void> {

	final LocationHelper owner;
	private String city;

	GeocodeTask(LocationHelper owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Location... params) {
		return geocode(params);
	}

	protected Void geocode(Location... params) {
		city = LocationHelper.lookupCity(owner.context, params[0]);
		return null;
	}

	protected void onPostExecute(Void result) {
		deliverResult(result);
	}

	protected void deliverResult(Void result) {
		if (owner.listener != null) {
			owner.listener.onCity(city);
		}
	}
}
