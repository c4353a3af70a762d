/*
 * Captures the generic type ArrayList<Integer> so Gson can rebuild AppPrefs' stored notification
 * id list.
 */
package tv.galsania.onlinegrading.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class IntegerListTypeToken extends TypeToken<ArrayList<Integer>> {
    final AppPrefs prefs;

    IntegerListTypeToken(AppPrefs prefs) {
        this.prefs = prefs;
    }

}
