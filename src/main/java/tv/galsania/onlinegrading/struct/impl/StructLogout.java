/*
 * Sends a logout request to a URL built from the session id. It clears the saved session in
 * AppPrefs as soon as super.request() returns and never reads a reply.
 */
package tv.galsania.onlinegrading.struct.impl;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;

public class StructLogout extends StructBase {

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getLogoutUrl(getSessionId());
    }

    @Override
    public void request() {
        super.request();
        AppPrefs.getInstance().clearSession();
    }

}
