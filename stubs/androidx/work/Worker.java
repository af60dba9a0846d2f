/*
 * Stand-in for AndroidX WorkManager's Worker (its registry is not reached here): work that runs
 * synchronously and says how it went.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker {

    public static final class Result {
        private Result() {
        }

        public static Result success() {
            return new Result();
        }
    }

    private final Context mAppContext;

    public Worker(Context appContext, WorkerParameters workerParams) {
        mAppContext = appContext;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public abstract Result doWork();
}
