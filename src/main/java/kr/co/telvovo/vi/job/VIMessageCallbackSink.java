/*
 * Fans out each VehicleMessage given to propagateMessage to every registered non-null
 * VIVMessageListener, with no filtering by job. register and unregister lock the sink and change
 * the count only when the queue actually adds or removes an entry.
 */
package kr.co.telvovo.vi.job;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import kr.co.telvovo.service.VehicleMessage;

public class VIMessageCallbackSink extends AbstractQueuedCallbackSink {
	
	private static final String TAG = "VIMessageCallbackSink";
	private LinkedBlockingQueue<VIVMessageListener> mListeners  = new LinkedBlockingQueue<VIVMessageListener>();
	/**
	 * Tracks queue size through successful adds and removes, and is read without locking.
	 */
	private int mListenerCount;

	public synchronized void register(VIVMessageListener listener) {
		if (this.mListeners.add(listener)) mListenerCount+=1;
	}

	
 
	public synchronized void unregister(VIVMessageListener listener) {
		if (this.mListeners.remove(listener)) mListenerCount-=1;
		 
	}

	public int getListenerCount() {
		return mListenerCount;
	}
 

 
	@Override
	protected void propagateMessage(VehicleMessage message) {
 		
		//모든 메시지는 콜백으로 전달 되도록 JOB구분이 없다.
 		synchronized (mListeners) {
			Iterator<VIVMessageListener> itr = this.mListeners.iterator();
			
			while(itr.hasNext())
			{
				VIVMessageListener aListener = itr.next();

 				if(aListener!=null) aListener.receive(message);
			
			}
			
		}
	}
}
