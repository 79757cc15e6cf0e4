package lib.common.base.base;

import android.app.Application;

/**
 * Holds the application for the permission requests; set up at start by InitProvider.
 */
public final class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    private Application application;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the stored application.
     */
    public void init(Application application) {
        this.application = application;
    }
}
