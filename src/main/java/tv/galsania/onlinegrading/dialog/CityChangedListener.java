/*
 * Reacts to the city wheel settling. It looks up the chosen city's id, reloads that city's areas
 * into the picker, and resets the area wheel to its first entry with a fresh adapter.
 */
package tv.galsania.onlinegrading.dialog;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class CityChangedListener implements OnWheelScrollListener {
    final LocationPickerDialog picker;

    CityChangedListener(LocationPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onScrollingStarted(WheelView wheelView) {
        // No op.
    }

    @Override
    public void onScrollingFinished(WheelView wheelView) {
        int index = picker.provinceWheel.getCurrentItem();
        String province = picker.provinceNames[index];

        index = wheelView.getCurrentItem();
        String city = picker.cityNames[index];
        // The city name must be a key in picker.cities, because the Integer is unboxed to int
        // here; cityNames holds exactly those keys.
        int id = picker.cities.get(city);
        picker.loadAreas(id);

        picker.areaAdapter = picker.new TextWheelAdapter(picker.getContext(), picker.areaNames, 0);
        picker.areaWheel.setViewAdapter(picker.areaAdapter);
        picker.areaWheel.setCurrentItem(0);
    }

}
