/*
 * Keeps a queue of connection listeners and calls onConnected or onDisconnected on each one in
 * registration order. Every add, remove and broadcast locks the queue, so registration waits while
 * a broadcast is running. The queue allows duplicates: a listener registered twice is counted
 * twice and notified twice.
 */
package kr.co.telvovo.vi.job;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class VIFrontConnectionCallbackSink {

	private static final String TAG = "VIFrontConnectionCallbackSink";
	private LinkedBlockingQueue<VIFrontConnectionListener> mListeners;
	/**
	 * Changes only when an add or remove succeeds; getListenerCount reads it without taking the
	 * lock.
	 */
	private int mListenerCount;
	
	
	public VIFrontConnectionCallbackSink(){
		mListeners = new LinkedBlockingQueue<VIFrontConnectionListener>();
	}
	
	public synchronized void register(VIFrontConnectionListener l){
		
			synchronized(mListeners){
				if(mListeners.add(l)) mListenerCount++;
			}
	}
	
	public void unregister(VIFrontConnectionListener l){
		//will unregister for all events
		synchronized(mListeners){
			// Removes a single occurrence, so a listener registered twice needs two calls.
			if(mListeners.remove(l)) mListenerCount--;
		}
	}
	

	public int getListenerCount(){
		return mListenerCount;
	}
	
	/**
	 * Notify all registered listeners of a connection
	 */
	public void propagateConnection(){
		synchronized(mListeners){
			Iterator<VIFrontConnectionListener> itr = mListeners.iterator();
			while(itr.hasNext()){
				VIFrontConnectionListener aListener = itr.next();
				if(null != aListener){
					aListener.onConnected();
					
				}
			}
		}
	}
	
	public void propagateDisConnection(){
		synchronized(mListeners){
			Iterator<VIFrontConnectionListener> itr = mListeners.iterator();
			while(itr.hasNext()){
				VIFrontConnectionListener aListener = itr.next();
				if(null != aListener){
					aListener.onDisconnected();
					
				}
			}
		}
		
	}
	
}
