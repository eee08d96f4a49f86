/*
 * Calls each navigation listener in turn for a new fix, a connect or a disconnect, in the order
 * they were registered. Register, unregister and every propagation all hold the queue's monitor,
 * so another thread cannot add or remove a listener during a delivery. Each call runs on the
 * caller's thread, so a slow listener holds up the ones after it.
 */
package kr.co.telvovo.service.navigation;

import android.location.Location;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends location and connection events to navigation listeners in registration order.
 */
public class NavigationCallBackSink {

	private LinkedBlockingQueue<INavigationListener> mListeners = new LinkedBlockingQueue<INavigationListener>();

	public void register(INavigationListener l){
		synchronized(mListeners){
			mListeners.add(l);
		}
	}

	public void unregister(INavigationListener l){
		synchronized(mListeners){
			// Removes one occurrence only; a listener registered twice keeps getting events until
			// it is removed twice.
			mListeners.remove(l);
		}
	}

	public void propagateOnLocationChanged(Location location){
		synchronized(mListeners){
			Iterator<INavigationListener> itr = mListeners.iterator();
			while(itr.hasNext()){
				itr.next().onLocationChanged(location);
			}
		}
	}

	public void propagateConnection(){
		synchronized(mListeners){
			Iterator<INavigationListener> itr = mListeners.iterator();
			while(itr.hasNext()){
				itr.next().onConnected();
			}
		}
	}

	public void propagateDisConnection(){
		synchronized(mListeners){
			Iterator<INavigationListener> itr = mListeners.iterator();
			while(itr.hasNext()){
				itr.next().onDisconnected();
			}
		}
	}
}
