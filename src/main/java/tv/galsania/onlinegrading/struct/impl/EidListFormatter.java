package tv.galsania.onlinegrading.struct.impl;

import com.google.gson.Gson;

import java.util.List;

/**
 * Formats the chosen examinees as one request value: a JSON array such as [{"eid":"12"}].
 */
class EidListFormatter {

    static String format(List<?> eids) {
        return new Gson().toJson(eids);
    }
}
