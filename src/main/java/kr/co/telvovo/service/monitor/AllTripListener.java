package kr.co.telvovo.service.monitor;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.server.sync.ServerSync;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.db.TripInfoDBHandler;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;
import kr.co.telvovo.viewcar.suz.corp.config.VIDSharedPreference;

/**
 * Reads every trip the device keeps in its memory when the ECU connects (job 2014) and stores
 * the trips the phone has no record of yet, such as trips driven while the app was not running.
 * CurrentTripListener handles the current and previous trip on disconnect, and its listed-trip
 * sync then sends stored records the server does not have.
 */
public class AllTripListener implements IVehicleMonitorListenter
{
	private static final String TAG = "AllTripListener";
	Context mContext;
	VIJobManager mJobManager;
	ServerSync thesSync;
	TripInfoDBHandler theDBHandler;
	private String firmwareVersion;
	private int totalDistance = 0;

	public AllTripListener(Context context, VIJobManager theMgr) {
		mContext = context;
		mJobManager = theMgr;
		theDBHandler = new TripInfoDBHandler(context);
		thesSync = new ServerSync(context);
	}

	public void onConnected() {}

	public void onDisconnected() {}

	public void OnECUConnected()
	{
		mJobManager.sendReadAllTripJob();
	}

	public void OnECUDisConnected() {}

	/**
	 * 2014 is the all-trip read; 3005 (firmware name) and 2020 (total distance) are kept, as in
	 * CurrentTripListener, to go with the stored records.
	 */
	public void OnJobResult(JobResult jobResult)
	{
		if (jobResult.jobID == IJob.JOB_TRIP_INFO && jobResult.success)
		{
			List<String[]> results = ((JobResult.TripInfoJobResult)jobResult).results;
			MVehicleInfo mVehicle = VIDSharedPreference.getInstance(mContext).getSelectedVehicleInfo();
			if (results == null || mVehicle == null) return;

			// A trip is new when no record of this vehicle has its start date (field 0).
			VehicleInfoDBHelper dbHelper = VIDSharedPreference.getInstance(mContext).getDBHelper();
			List<String[]> newTrips = new ArrayList<String[]>();
			for (String[] trip : results) {
				if (dbHelper.getDrivingRecordList(mVehicle.id, trip[0]).isEmpty()) {
					newTrips.add(trip);
				}
			}
			Log.d(TAG, "trips on device " + results.size() + ", new " + newTrips.size());
			if (newTrips.isEmpty()) return;

			JobResult.TripInfoJobResult newResult = (JobResult.TripInfoJobResult)JobResult.makeJobResult(IJob.JOB_TRIP_INFO, 1, true);
			newResult.results = newTrips;
			// No locations or GPS states are known for trips read back from memory.
			theDBHandler.onJobTripInfo(thesSync, newResult, null, null, null, false, false, firmwareVersion, totalDistance);
		}
		else if (jobResult.jobID == IJob.JOB_READ_FW && jobResult.success)
		{
			firmwareVersion = ((JobResult.ReadFWJobResult)jobResult).FWName;
		}
		else if (jobResult.jobID == IJob.JOB_READ_TOTAL_DISTANCE && jobResult.success)
		{
			totalDistance = Double.valueOf(((JobResult.ReadTotalDistanceJobResult)jobResult).totalDistance).intValue();
		}
	}
}
