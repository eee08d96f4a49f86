/*
 * Callback that receives a finished job together with its JobResult.
 */
package kr.co.telvovo.vi.job;

import kr.co.telvovo.viewcar.jobs.JobResult;

public interface IJobResultListener {

	public abstract void onJobResult(AbstractJob theJob, JobResult theResult);

}
