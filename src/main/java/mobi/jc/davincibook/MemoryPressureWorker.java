/*
 * Each run takes a fresh snapshot from ActivityManager of available memory, the low-memory
 * threshold and the low-memory flag, and writes them as one info log line. It always returns
 * success, so WorkManager treats every run as finished and never retries it.
 */
package mobi.jc.davincibook;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The periodic work that CFMemoryPressureWorkManager queues: logs the device's memory state.
 */
public class MemoryPressureWorker extends Worker {
    /**
     * The tests count worker runs by the log lines under this tag, so changing the tag breaks
     * them.
     */
    private static final String TAG = "WM-MemoryPressureWorker";

    public MemoryPressureWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        ActivityManager activityManager =
                (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Log.i(TAG, "availMem " + memoryInfo.availMem + " threshold " + memoryInfo.threshold
                + " lowMemory " + memoryInfo.lowMemory);
        return Result.success();
    }
}
