package kr.co.telvovo.viewcar.webservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import kr.co.telvovo.viewcar.tools.CustomProgressDialog;

/**
 * WebTask를 AsyncTask처럼 사용하도록 하는 래퍼 클래스
 * WebTask, CustomProgressDialog, MainLooper, CallerLooper를 사용해서 구현
 * 
 *
 * @param <T>
 */
public class AsyncWebTask<T> {

	// 서비스 호출 담당 객체 
	protected WebTask<T> webTask = new WebTask<T>();

	// 메인 UI 부분의 작업들을 처리할 수 있도록, MainLooper의 메시지 핸들러를 만든다.
	protected Handler mainLoopHandler = new Handler(Looper.getMainLooper());

	private Activity activity;
	private String message;
	private CustomProgressDialog progressDialog;
	private boolean isExternalProgressDialog;

	/**
	 * 실행할 작업의 인터페이스
	 * 
	 *
	 * @param <T>
	 */
	public interface IAsyncWebTask<T> extends WebTask.IWebTask<T> {
		// 결과를 처리하는 콜백
		void doPostNetworkJob(T result);
	};

	/**
	 * AsyncWebTask 생성자 <br>
	 * 
	 * @param activity  다이얼로그를 출력하기 위한 호출된  Activity  객체
	 * @param message   처리중에 출력될 다이얼로그 메시지 <br>
	 * <ul>
	 *     <li>null 이면 기본 printing 메시지 출력</li>
	 * </ul>
	 * @param progressDialog  처리중에 출력될 다이얼로그(null이면, AsyncWebTask 자체적으로 다이얼로그 생성)
	 */
	public AsyncWebTask(Activity activity, String message, CustomProgressDialog progressDialog) {
		// If progressDialog is given by the caller, this class only sets its message text and
		// never shows or dismisses it. The caller owns its lifetime.
		this.activity = activity;
		this.message = message;

		this.progressDialog = progressDialog;
		if(this.progressDialog == null){
			makeDialog();
			this.isExternalProgressDialog = false;
		}
		else{
			this.isExternalProgressDialog = true;
		}
	}

	/**
	 * 작업을 취소한다.
	 * @return 작업의 취소 여부
	 */
	public boolean cancel() {
		return  webTask != null ? webTask.cancel() : false;
	}

	/**
	 * 프로그레스 다이얼로그를 생성한다.
	 */
	private void makeDialog() {
		this.progressDialog = new CustomProgressDialog(activity);
	}

	/**
	 * 작업을 실행한다.
	 * 
	 * @param iAsyncWebTask 실제 실행할 작업 객체
	 * @param timeoutMillies 작업 실행에 따른 타임아웃(하나의 작업이 완료되는데 걸리는 시간, 단위: 밀리초)
	 */
	public void execute(final IAsyncWebTask<T> iAsyncWebTask, final int timeoutMillies) {

		// 현재 루퍼의 메시지 핸들러를 가져온다.
		final Handler callerLoopHandler = new Handler();

		new Thread(new Runnable() {
			public void run() {

				//작업 시작전에 실행되어야 할 작업(프로그레스 다이얼로그 출력)를 처리한다.
				mainLoopHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isExternalProgressDialog == false) {
							progressDialog.show();
						}
						if (progressDialog.isShowing() && message != null) {
							progressDialog.setMessageText(message);
						}
						
					}
				});

				// The job starts at once on this worker thread and does not wait for the posted
				// dialog show to run.
				if (iAsyncWebTask != null) {

					//작업을 실행하고 결과를 받는다.
					final T result = webTask.execute(iAsyncWebTask, timeoutMillies);

					//작업 실행 후 작업 수행을 위해 작업의 발행 루퍼 핸들러에 runnable을 던진다.
					callerLoopHandler.post(new Runnable() {
						@Override
						public void run() {
							iAsyncWebTask.doPostNetworkJob(result);//결과를 처리한다.
						}
					});
				}

				//작업 완료 후 작업을 위해 메인 루퍼에 runnable을 던진다.
				mainLoopHandler.post(new Runnable() {
					@Override
					public void run() {
						if (isExternalProgressDialog == false) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}
				});
			}
		}).start();
	}
}
