/*
 * Stand-in for AndroidX WorkManager (its registry is not reached here), a small working
 * replacement: it creates each queued request's worker and runs it on the main looper after the
 * initial delay and then every period, until a tag of the request is cancelled. Nothing outlives
 * the process.
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WorkManager {

    private static WorkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, Set<String>> mQueued = new HashMap<>();

    private WorkManager(Context context) {
        mContext = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WorkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void enqueue(PeriodicWorkRequest request) {
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    request.mWorkerClass.getConstructor(Context.class, WorkerParameters.class)
                            .newInstance(mContext, new WorkerParameters()).doWork();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                mHandler.postDelayed(this, request.mPeriodMillis);
            }
        };
        mQueued.put(work, request.mTags);
        mHandler.postDelayed(work, request.mInitialDelayMillis);
    }

    public void cancelAllWorkByTag(String tag) {
        mQueued.entrySet().removeIf(queued -> {
            if (!queued.getValue().contains(tag)) {
                return false;
            }
            mHandler.removeCallbacks(queued.getKey());
            return true;
        });
    }
}
