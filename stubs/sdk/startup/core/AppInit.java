/* Stands in for the startup SDK (sdk.startup.core) that the app starts with its notification channel; nothing to start here. */
package sdk.startup.core;

import android.app.Application;

public class AppInit {
    public AppInit(Application application, String channelId) {
    }

    public AppInit(Application application) {
    }
}
