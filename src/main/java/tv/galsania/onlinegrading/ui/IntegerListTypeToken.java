package tv.galsania.onlinegrading.ui;

import java.util.ArrayList;

class IntegerListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<Integer>> {
    final AppPrefs prefs;

    IntegerListTypeToken(AppPrefs prefs) {
        this.prefs = prefs;
    }

}
