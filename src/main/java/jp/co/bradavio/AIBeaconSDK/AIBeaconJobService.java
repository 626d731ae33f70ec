package jp.co.bradavio.AIBeaconSDK;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

/**
 * provides function to restart AIBeacon scanning and location info uploading.
 */
public class AIBeaconJobService extends JobService
{

    /**
     * Always returns false, telling JobScheduler no work remains, so the job finishes at once. The
     * service start and its restart callback continue on their own.
     */
    @Override
    public boolean onStartJob(JobParameters params)
    {
        AILog.d("params = " + params);

        // get application context
        Context context = AIBeaconManager.getContext();
        AILog.d("context = " + context);
        // A missing context or missing permissions end the job without doing anything.
        if ( context == null )
            return false;

        // check permissions
        if ( !AIBeaconPermissions.checkRequiredPermissions( context, 0 ) )
        {
            AILog.d( "required permission not granted" );
            return false;
        }

        // start aibeacon service. callback will be invoked if aibeacon service is started.
        AIBeaconManager.startAiBeaconService( true, () -> {

            // get AILocationMgr singleton instance.
            AILocationManager locationMgr = AILocationManager.sharedInstance();

            // restart collecting and sending location information if needed.
            locationMgr.restartCollectingLocationInformationAsNecessary();

            // get AIBeaconManager singleton instance.
            AIBeaconManager manager = AIBeaconManager.sharedInstance();

            // restart AIBeacon detection
            manager.restartAiBeaconDetection();
        } );

        // this JobService is executed in the UI thread -> no work -> return false.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        AILog.d("params = " + params);

        // False means a stopped job is not rescheduled.
        return false;
    }
}
