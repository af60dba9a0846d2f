/*
 * Stand-in for AndroidX WorkManager's PeriodicWorkRequest: which worker to run, after what delay,
 * how often, and under which tags.
 */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {

    public static final long MIN_PERIODIC_INTERVAL_MILLIS = 15 * 60 * 1000L;

    final Class<? extends Worker> mWorkerClass;
    final long mPeriodMillis;
    final long mInitialDelayMillis;
    final Set<String> mTags;

    private PeriodicWorkRequest(Builder builder) {
        mWorkerClass = builder.mWorkerClass;
        mPeriodMillis = builder.mPeriodMillis;
        mInitialDelayMillis = builder.mInitialDelayMillis;
        mTags = builder.mTags;
    }

    public static final class Builder {
        private final Class<? extends Worker> mWorkerClass;
        private final long mPeriodMillis;
        private long mInitialDelayMillis = 0;
        private final Set<String> mTags = new HashSet<>();

        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            mWorkerClass = workerClass;
            // The period is kept as given, so one shorter than MIN_PERIODIC_INTERVAL_MILLIS stays
            // short in this stub, while WorkManager raises it to that minimum.
            mPeriodMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
            mInitialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder addTag(String tag) {
            mTags.add(tag);
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
