/*
 * Runs a network job on a private single-thread executor and blocks the calling thread until the
 * job finishes or the timeout passes. Any exception, timeout or interruption becomes a null
 * result. Each WebTask owns its own executor and handler, and only the latest Future is kept, so
 * cancel reaches only the most recent call.
 */
package kr.co.telvovo.viewcar.webservice;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.co.telvovo.viewcar.suz.corp.config.TaskStatusBase;

/**
 * timeout을 갖는 서비스 호출용 클래스 <br>
 */
public class WebTask<T> {
	public final static int BASE = 1000;
	public static class NetworkResult<T> {
		public TaskStatusBase.TaskStatus status;
		public T result;
    }
	
	protected ExecutorService executor = newSingleWorker();

	private static ExecutorService newSingleWorker() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// The single worker thread ends after 60 seconds idle, so an unused WebTask does not keep
		// a thread alive.
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}
	protected Future<T> future;
	protected WebServiceHandler webServiceHandler = new WebServiceHandler();
	
	public interface IWebTask<T> {
		/**
		 * 서비스 호출 및 데이터처리 메소드<br>
		 * 
		 * @param webServiceHandler 네트워크 상태 설정 서비스 호출 요청을 다루는 핸들러
		 * @return 네트워크 작업 결과
		 * @throws IOException *
		 */
		T doNetworkJob(WebServiceHandler webServiceHandler) throws IOException;
	}
	
	public T execute(final IWebTask<T> iAsyncWebService, int timeoutMillies) {
		future =  executor.submit(new Callable<T>() {
			public T call() throws Exception {
				T result = null;
				if (iAsyncWebService != null) {
					Thread.sleep(1);
		    		result = iAsyncWebService.doNetworkJob(webServiceHandler);
		    	}
		    	return result;
			}
		});
		T result = null;
		try {
			// For example, with timeoutMillies 3000 and a job taking 5000 ms, get throws
			// TimeoutException after 3000 ms; the job is then interrupted and null is returned.
			result = future.get(timeoutMillies, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			e.printStackTrace();
			future.cancel(true);
		}
		return result;
	}
	
	public boolean cancel() {
		return future != null ? future.cancel(true) : false;
	}

}
