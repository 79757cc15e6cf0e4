/*
 * Stand-in for the permission-request library (not served here) that PhotoAlbumActivity uses under
 * this name: it asks for the given permissions through the activity's result registry and hands
 * one result per permission to the consumer.
 */
package u5186u30adu5186ue3u438u438u5186.ud615u5186u438u438u30adud615.u5186u5186u30adud615;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.functions.Consumer;

import java.util.Map;

public final class ud615u5186u30adu30adu30adue3 {

    private final FragmentActivity activity;

    public ud615u5186u30adu30adu30adue3(FragmentActivity activity) {
        this.activity = activity;
    }

    public Request キキキキキ형キи(String... permissions) {
        return new Request(permissions);
    }

    public final class Request {
        private final String[] permissions;

        Request(String[] permissions) {
            this.permissions = permissions;
        }

        public void ãキ円형ããã(Consumer<u5186u5186u30adud615> consumer) {
            String key = "permissions#" + System.nanoTime();
            ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
            launcher[0] = activity.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        launcher[0].unregister();
                        for (String name : permissions) {
                            boolean granted = Boolean.TRUE.equals(result.get(name));
                            try {
                                consumer.accept(new u5186u5186u30adud615(name, granted,
                                        !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
            launcher[0].launch(permissions);
        }
    }
}
