/*
 * Three-level location picker built on wheel widgets and backed by a local city database:
 * provinces, the cities of the chosen province, and the areas of the chosen city.
 * createContentView fills all three levels from the first entry of each one. The two scroll
 * listeners reload the lower levels when a higher wheel settles, replacing the shared name arrays,
 * id maps and adapters on this dialog. Pressing OK posts a SelectedLocation with the names at the
 * current wheel positions to the default EventBus.
 */
package tv.galsania.onlinegrading.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import de.greenrobot.event.EventBus;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.ui.CityDatabase;

public class LocationPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Package-visible, like the maps, name arrays and adapters below, so the province and city
     * listeners can read and replace them.
     */
    WheelView provinceWheel;
    WheelView cityWheel;
    WheelView areaWheel;
    OnWheelScrollListener provinceListener = new ProvinceChangedListener(this);
    OnWheelScrollListener cityListener= new CityChangedListener(this);

    private TextWheelAdapter provinceAdapter;
    TextWheelAdapter cityAdapter;
    TextWheelAdapter areaAdapter;

    private SQLiteDatabase database;

    /**
     * Maps each display name to its database id for one level; the matching name array holds the
     * same keys in the map's iteration order.
     */
    Map<String, Integer> provinces;
    Map<String, Integer> cities;
    private Map<String, Integer> areas;

    String[] provinceNames;
    String[] cityNames;
    String[] areaNames;

    public LocationPickerDialog(Context context) {
        super(context);
        // This dialog is the OK button's listener, so pressing OK runs onClick and then
        // submitSelection.
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getText(android.R.string.ok), this);
        setIcon(0);
        setView(createContentView());
        setTitle(R.string.profile_select_location);
    }

    public View createContentView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_location_picker, null);

        provinceWheel = (WheelView) view.findViewById(R.id.provice);
        cityWheel = (WheelView) view.findViewById(R.id.city);
        areaWheel = (WheelView) view.findViewById(R.id.area);

        // Order matters: each level needs the first id of the level above, so provinces load
        // before cities and cities before areas.
        loadProvinces();

        provinceAdapter = new TextWheelAdapter(getContext(), provinceNames, 0);
        provinceWheel.setViewAdapter(provinceAdapter);
        provinceWheel.setCurrentItem(0);
        provinceWheel.addScrollingListener(provinceListener);

        // Requires at least one province, and at least one city in the first province, because
        // index 0 is read directly and the id is unboxed.
        String firstProvince = provinceNames[0];
        int provinceId = provinces.get(firstProvince);
        loadCities(provinceId);

        cityAdapter = new TextWheelAdapter(getContext(), cityNames, 0);
        cityWheel.setViewAdapter(cityAdapter);
        cityWheel.setCurrentItem(0);
        cityWheel.addScrollingListener(cityListener);

        String firstCity = cityNames[0];
        int cityId = cities.get(firstCity);

        loadAreas(cityId);

        areaAdapter = new TextWheelAdapter(getContext(), areaNames, 0);
        areaWheel.setViewAdapter(areaAdapter);
        // The area wheel gets no scroll listener because it has no lower level to reload.
        areaWheel.setCurrentItem(0);

        return view;
    }

    /**
     * The database opens on first use, and again after onStop closed it, and is shared by all three
     * levels. Wheel order is the map's key iteration order. On IOException the trace is printed and
     * the previous map and array stay in place.
     */
    public void loadProvinces() {
        try {
            if (database == null) {
                database = CityDatabase.openCityDatabase(getContext());
            }

            provinces = CityDatabase.queryProvinces(database);
            provinceNames = provinces.keySet().toArray(new String[provinces.size()]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces cities and cityNames with the cities of the given province; the province listener
     * then builds a new city adapter from cityNames.
     */
    public void loadCities(int provinceId) {
        try {
            if (database == null) {
                database = CityDatabase.openCityDatabase(getContext());
            }

            cities = CityDatabase.queryCities(database, provinceId);
            cityNames = cities.keySet().toArray(new String[cities.size()]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces areas and areaNames with the areas of the given city.
     */
    public void loadAreas(int cityId) {
        try {
            if (database == null) {
                database = CityDatabase.openCityDatabase(getContext());
            }

            areas = CityDatabase.queryDistricts(database, cityId);
            areaNames = areas.keySet().toArray(new String[areas.size()]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each wheel's position to a name; a position at or past the end of its array yields
     * null. For example, with no areas loaded, areaNames has length 0, so position 0 gives a null
     * area.
     */
    private void submitSelection() {
        int provinceIndex = provinceWheel.getCurrentItem();
        int cityIndex = cityWheel.getCurrentItem();
        int areaIndex = areaWheel.getCurrentItem();

        String province = (provinceIndex < provinceNames.length) ? provinceNames[provinceIndex] : null;
        String city = (cityIndex < cityNames.length) ? cityNames[cityWheel.getCurrentItem()] : null;
        String area = (areaIndex < areaNames.length) ? areaNames[areaWheel.getCurrentItem()] : null;

        // Null fields mark levels with no valid choice.
        EventBus.getDefault().post(new SelectedLocation(province, city, area));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        submitSelection();
    }

    /**
     * Closes the database when the dialog goes away; a later load opens it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Wheel adapter over a name array that renders each entry in the sans-serif typeface.
     */
    public class TextWheelAdapter extends ArrayWheelAdapter<String> {
        private int itemIndex;
        private int selectedIndex;

        public TextWheelAdapter(Context context, String[] data, int selected) {
            super(context, data);
            this.selectedIndex = selected;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Records the index of the item being built before the base adapter creates its view.
            this.itemIndex = index;
            return super.getItem(index, convertView, parent);
        }
    }

    public interface OnLocationSelectedListener {
        public void onLocationSelected(String province, String city, String area);
    }

    /**
     * Event posted by submitSelection; any field may be null when its wheel position is out of
     * range.
     */
    public static class SelectedLocation {
        public String province;
        public String city;
        public String area;

        public SelectedLocation(String province, String city, String area) {
            this.province = province;
            this.city = city;
            this.area = area;
        }
    }
}
