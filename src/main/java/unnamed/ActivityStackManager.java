/*
 * Process-wide registry of activities that can all be finished in one call; every access is
 * synchronized.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录一组界面（如证件识别流程的界面），需要时一次全部关闭
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    /**
     * Holds strong references until finishAllActivities empties it.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void finishAllActivities() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped, and the list is cleared afterwards so
            // nothing is finished twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
