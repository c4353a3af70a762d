/*
 * Holds one process-wide session and config object, each created lazily on first access.
 * clearCache drops both, so the next getter call returns a fresh empty instance rather than null.
 */
package tv.galsania.onlinegrading.ui;

import tv.galsania.onlinegrading.struct.impl.StructConfig;
import tv.galsania.onlinegrading.struct.impl.StructSession;

public class SessionConfigCache {
    private static SessionConfigCache instance;
    private StructSession session;
    private StructConfig config;

    public static SessionConfigCache getInstance() {
        if (instance == null) {
            instance = new SessionConfigCache();
        }
        return instance;
    }

    public void clearCache() {
        session = null;
        config = null;
    }

    public StructSession getSession() {
        if (session == null) {
            session = new StructSession();
        }
        return session;
    }

    public StructConfig getConfig() {
        if (config == null) {
            config = new StructConfig();
        }
        return config;
    }

}
