/*
 * Pairs a repair record with its work lines in memory, without table mapping. The setter keeps the
 * caller's list reference, not a copy.
 */
package kr.co.telvovo.viewcar.model;

import java.util.List;

public class MRepairRecordContainer
{

	public MRepairRecord lRepairRecord;

	public List<MRepairWork> lRepairWork;

	public MRepairRecord getlRepairRecord() {
		return lRepairRecord;
	}

	public void setlRepairRecord(MRepairRecord lRepairRecord) {
		this.lRepairRecord = lRepairRecord;
	}

	public List<MRepairWork> getlRepairWork() {
		return lRepairWork;
	}

	public void setlRepairWork(List<MRepairWork> lRepairWork) {
		this.lRepairWork = lRepairWork;
	}
	
	
	
}
