/*
 * Reacts to the province wheel settling by reloading that province's cities and the areas of its
 * first city, resetting both lower wheels to position 0.
 */
package tv.galsania.onlinegrading.dialog;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class ProvinceChangedListener implements OnWheelScrollListener {
    final LocationPickerDialog picker;

    ProvinceChangedListener(LocationPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onScrollingStarted(WheelView wheelView) {
        //No op...
    }

    @Override
    public void onScrollingFinished(WheelView wheelView) {
        int index = wheelView.getCurrentItem();
        String province = picker.provinceNames[index];
        int id = picker.provinces.get(province);
        // loadCities has to run before cityNames[0] is read below, or the previous province's
        // first city would be used.
        picker.loadCities(id);

        picker.cityAdapter = picker.new TextWheelAdapter(picker.getContext(), picker.cityNames, 0);
        picker.cityWheel.setViewAdapter(picker.cityAdapter);
        picker.cityWheel.setCurrentItem(0);

        // The new province must have at least one city; its first city's areas are loaded,
        // matching the reset city wheel.
        String firstCity = picker.cityNames[0];
        id = picker.cities.get(firstCity);
        picker.loadAreas(id);

        picker.areaAdapter = picker.new TextWheelAdapter(picker.getContext(), picker.areaNames, 0);
        picker.areaWheel.setViewAdapter(picker.areaAdapter);
        picker.areaWheel.setCurrentItem(0);
    }
}
