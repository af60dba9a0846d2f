/*
 * Schedules MemoryPressureWorker as a periodic WorkManager job under one tag. run replaces any job
 * with that tag with a new one that first runs after five minutes and then repeats at
 * WorkManager's minimum period. cancel removes the job. If WorkManager could not be obtained in
 * the constructor, both methods return without doing anything.
 */
package mobi.jc.davincibook;

import android.util.Log;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CFMemoryPressureWorkManager {
    public static final String WORK_REQUEST_TAG = "MemoryPressureWorkRequest";
    private static final String TAG = "WM-CFMemoryPressureWorkManager";

    private WorkManager mManager = null;
    public CFMemoryPressureWorkManager(ReactApplicationContext context){
        try {
            // A runtime failure here, such as WorkManager not being initialized, leaves mManager
            // null, and later calls do nothing.
            mManager = WorkManager.getInstance(context);
        }
        catch (RuntimeException e){
            e.printStackTrace();
        }

        Log.i(TAG, "initial");
    }

    public void onResume(){

    }

    public void onDestory(){

    }

    public void run(){
        if(mManager == null){
            return;
        }
        try {
            Log.i(TAG, "run " +  new Date().getTime());
            // Cancelling first means repeated run calls leave only one scheduled job instead of
            // piling them up.
            mManager.cancelAllWorkByTag(WORK_REQUEST_TAG);
            // The period is WorkManager's smallest allowed interval, so the worker repeats as
            // often as the platform permits.
            PeriodicWorkRequest.Builder workRequestBuilder = new PeriodicWorkRequest.Builder(MemoryPressureWorker.class
                    ,   PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS
                    , TimeUnit.MILLISECONDS); // min is 15*60*1000 ms
            PeriodicWorkRequest workRequest = workRequestBuilder
                    .setInitialDelay(5 , TimeUnit.MINUTES)
                    .addTag(WORK_REQUEST_TAG)
                    .build();
            mManager.enqueue(workRequest);
        }
        catch (IllegalArgumentException
            |  IllegalStateException
            |  ClassCastException
            |  NullPointerException  e){
            e.printStackTrace();
        }

    }

    public void cancel(){
        if(mManager == null){
            return;
        }
        mManager.cancelAllWorkByTag(WORK_REQUEST_TAG);
        Log.i(TAG, "Cancel All by Tag" );
    }
}
