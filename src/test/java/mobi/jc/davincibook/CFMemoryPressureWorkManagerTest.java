/*
 * Counts worker runs by the log lines MemoryPressureWorker writes under its tag while the main
 * looper's clock is advanced. The expected counts show the first run after five minutes, another
 * every fifteen minutes, a single schedule even though run() is called twice, and no runs after
 * cancel().
 */
package mobi.jc.davincibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CFMemoryPressureWorkManagerTest {

    private static int workerRuns() {
        return ShadowLog.getLogsForTag("WM-MemoryPressureWorker").size();
    }

    @Test
    public void oneWorkerRunsAfterTheDelayAndEveryPeriodUntilCancelled() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A known value, so the first log line can be matched as "availMem 1234 ".
        memory.availMem = 1234;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        CFMemoryPressureWorkManager manager =
                new CFMemoryPressureWorkManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        manager.run();
        manager.run();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Four minutes gives no run; the fifth minute brings the first.
        looper.idleFor(Duration.ofMinutes(4));
        assertEquals(0, workerRuns());
        looper.idleFor(Duration.ofMinutes(1));
        assertEquals(1, workerRuns());
        assertTrue(ShadowLog.getLogsForTag("WM-MemoryPressureWorker").get(0).msg.startsWith("availMem 1234 "));
        looper.idleFor(Duration.ofMinutes(15));
        // Fifteen more minutes, twenty in all, gives exactly the second run.
        assertEquals(2, workerRuns());
        manager.cancel();
        looper.idleFor(Duration.ofHours(1));
        assertEquals(2, workerRuns());
    }
}
