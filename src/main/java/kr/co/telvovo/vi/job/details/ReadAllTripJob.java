/*
 * Reads every stored trip in two phases. doRun sends the trip hash request without waiting, and
 * receive picks up the matching reply, unregisters the job, parses fixed 32-byte hash entries and
 * starts a worker thread. run then reads each trip's memory block with a blocking send, parses it
 * into a string array and, after the loop, delivers the whole list in resultMsg. theTripHashList
 * carries the state from receive to run, so run must not start before receive has filled it.
 */
package kr.co.telvovo.vi.job.details;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.co.telvovo.service.JastekBlockingMessageListener;
import kr.co.telvovo.service.VehicleMessage;
import kr.co.telvovo.vi.job.AbstractJob;
import kr.co.telvovo.vi.job.VIJobManager;
import kr.co.telvovo.viewcar.jobs.IJob;
import kr.co.telvovo.viewcar.jobs.JobResult;

import viewcar.protocol.memory.ReadMemoryCommand;
import viewcar.protocol.trip.GetCurrentTripIdentifier;
import viewcar.protocol.trip.GetTripOnlyDataHash;
import viewcar.protocol.trip.TripHash;
import viewcar.protocol.trip.TripHashResolver;
import viewcar.protocol.trip.TripResolver;

public class ReadAllTripJob extends AbstractJob implements Runnable {
	private static final String TAG = "ReadAllTripJob";
	/**
	 * Built once per job with client 1 and the trip-info id, independent of mClient; run fills its
	 * results.
	 */
	JobResult.TripInfoJobResult resultMsg = (JobResult.TripInfoJobResult) JobResult
			.makeJobResult(IJob.JOB_TRIP_INFO, 1, true);
	/**
	 * Declared here as well as in AbstractJob, so the constructor's assignment and every use in
	 * this class refer to this field.
	 */
	VIJobManager mJobManager = null;
	private String[] resolvedResult;
	GetCurrentTripIdentifier theCurrentIdentifierCommand = new GetCurrentTripIdentifier();
	GetTripOnlyDataHash theTripHashCommand = new GetTripOnlyDataHash();
	int k = 0;
	List<String[]> tripTrimmed;
	List<TripHash> theTripHashList = new ArrayList<TripHash>();
	ReadMemoryCommand theReadMemory;
	
	public ReadAllTripJob(VIJobManager mgr, int contextJobID, int client,
			int limit, Object[] args) {
		this.mJobManager = mgr;
		this.mContextJobID = contextJobID;
		this.mClient = client;

	}

	@Override
	public int init() {
		return 0; // No Procedure
	}

	@Override
	public int termiante() {
		return 0;
	}

	/**
	 * 해당 잡을 실행한다.
	 */
	@Override
	public int doRun() {
		int nReturn = 0;

		VehicleMessage aMessageRequest = AbstractJob
				.buildVehicleMessage(theTripHashCommand);
		mJobManager.send(aMessageRequest);
		return nReturn;
	}

	@Override
	public String getName() {
		return "ReadAllTripJob";
	}

	@Override
	public int stopNow() {
		return 0;
	}

	@Override
	public int getID() {
		return 3006;
	}

	@Override
	public int clearInputStream() {
		return 0;
	}

	@Override
	public void receive(VehicleMessage value) {

		byte[] outBuffer = value.mBuffer.toByteArray();
		// Replies to other commands are ignored, so the job stays registered until the hash reply
		// arrives.
		if (theTripHashCommand.checkResultWithSubCommand(outBuffer)) {
			mJobManager.unresiterVIVMessageListener(this);
			outBuffer = theTripHashCommand.decodingforJastek(outBuffer);
			// each trip hash entry is 32 bytes, starting at offset 7
			int byte_offset = 7;
			int nLength = 0;
			int available = 0;
			// A buffer shorter than 7 bytes leaves nLength and available at 0, so no entries are
			// parsed and run reports an empty list.
			if (outBuffer != null && outBuffer.length >= byte_offset) {
				// Bytes 5 and 6 hold the declared payload length, read big-endian.
				byte[] bLength = { outBuffer[5], outBuffer[6] };

				nLength = theTripHashCommand
						.byteArrayToshortBigEndian(bLength);
				available = (outBuffer.length - byte_offset) / 32;
			}
			// Takes the smaller of the declared and the present entry counts so the copy stays
			// inside the buffer; e.g. nLength 96 with a 71-byte buffer gives min(3, (71-7)/32 = 2)
			// = 2.
			int total_size = Math.min(nLength / 32, available);
			// One 32-byte scratch array is reused for every entry.
			byte[] payload = new byte[32];
			theTripHashList = new ArrayList<TripHash>();

			for (int i = 0; i < total_size; i++) {
				System.arraycopy(outBuffer, byte_offset, payload, 0, 32);
				TripHash hash = TripHashResolver.parsePacket(payload);
				theTripHashList.add(hash);
				byte_offset += 32;

			}
			// The memory reads run on a new thread, so receive returns without waiting for them.
			new Thread(this).start();		
		}

	}

	@Override
	public void run() {

		JastekBlockingMessageListener callback = null;

		int hash_size = theTripHashList.size();
		tripTrimmed = new ArrayList<String[]>();
		for (int i = 0; i < hash_size; i++) {
			int address = theTripHashList.get(i).getStartAddress();
			// Every trip is read with this same fixed length, whatever its hash entry holds.
			short size = 249;

			ReadMemoryCommand cmd = new ReadMemoryCommand(address, size);

			VehicleMessage aMessageRequest = AbstractJob.buildVehicleMessage(cmd);
			callback = new JastekBlockingMessageListener(aMessageRequest);

			VehicleMessage aReturn = null;
			try {
				// A RemoteException is only printed; aReturn stays null and that trip is left out
				// of the list.
				aReturn = mJobManager.sendSync(aMessageRequest, callback);
				mJobManager.unresiterVIVMessageListener(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			if(aReturn !=null){
				byte[] outBuffer = aReturn.mBuffer.toByteArray();
				
				// The raw reply is fed into the command so that getFormattedResult can build the
				// parsed form.
				cmd.resultList.add(outBuffer);

				resolvedResult = TripResolver.parsePacket(
						cmd.getFormattedResult());
				// When the parsed array has at least 51 fields, field 50 is overwritten with the
				// hash entry's save index.
				if (resolvedResult.length > 50) {
					resolvedResult[50] = "" + theTripHashList.get(i).getSave_index();
				}
				Log.d(TAG,"tripTrimmed  trip result start Time "+
						resolvedResult[0] + " end time "+ resolvedResult[1]);
				tripTrimmed.add(resolvedResult);
			}

		}
		// Trips that failed to read are missing, so results can be shorter than the hash list.
		resultMsg.results = tripTrimmed;
		mJobManager.onJobResult(ReadAllTripJob.this, resultMsg);
		mJobManager.unresiterVIVMessageListener(callback);
	}

}
