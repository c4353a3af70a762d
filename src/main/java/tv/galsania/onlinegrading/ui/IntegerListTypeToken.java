package tv.galsania.onlinegrading.ui;

import java.util.ArrayList;

class IntegerListTypeToken extends com.google.a.c.a_2<ArrayList<Integer>> {
    final AppPrefs prefs;

    IntegerListTypeToken(AppPrefs prefs) {
        this.prefs = prefs;
    }

}
