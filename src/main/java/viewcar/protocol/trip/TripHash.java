package viewcar.protocol.trip;

import java.util.Date;

/**
 * One 32-byte trip index record: save index, start and end time, start and end address in the trip memory.
 * TripHashResolver fills it.
 */
public class TripHash {
	int save_index;
	Date statrTime;
	Date endTime;
	int startAddress;
	int endAddress;

	public int getSave_index() {
		return save_index;
	}

	public Date getStatrTime() {
		return statrTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public int getStartAddress() {
		return startAddress;
	}

	public int getEndAddress() {
		return endAddress;
	}
}
