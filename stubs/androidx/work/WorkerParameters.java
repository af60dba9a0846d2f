/*
 * Stand-in for AndroidX WorkManager's WorkerParameters: WorkManager hands one to each worker it
 * creates; no worker here reads it.
 */
package androidx.work;

public final class WorkerParameters {
    WorkerParameters() {
    }
}
