package hk.com.lanberel;

import android.app.Activity;
import android.app.Application;

/**
 * Keeps the activity in front. The Application implements it and registers itself as the lifecycle
 * callbacks, so every activity is tracked; screens outside ExtendedActivity may also call it.
 */
public interface ActivityTracker extends Application.ActivityLifecycleCallbacks {

    void setCurrentActivity(Activity activity);

    void clearCurrentActivity();
}
