/*
 * Keeps the current deceleration episode as a queue of non-positive acceleration samples, pruned
 * to the last 5 s by wall clock on each add. It reports the peak deceleration percentage and
 * whether speed reached zero. An acceleration above 0.1 ends the episode by clearing the queue;
 * values in (0, 0.1] neither join nor clear it.
 */
package kr.co.telvovo.service.monitor.analytics;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DeaccTrendMarker {
	private static final String TAG= "AnalyticsHandler";
	ConcurrentLinkedQueue<RelativeAccCalc.AccValue> theDeaccelList= new ConcurrentLinkedQueue<RelativeAccCalc.AccValue>();

	void addAccelValue(RelativeAccCalc.AccValue v)
	{
		// Example: -3 is queued, 0.05 is ignored, and 0.5 clears everything queued so far.
		if(v.accValue <=0)
			theDeaccelList.offer(v);

		//0.1 이상으로 가속된 경우 감속이벤트가 아니므로 QUE에서 제거한다.
		if(v.accValue > 0.1)
			theDeaccelList.clear();

		removeOldQue();

	}

	/**
	 * Age is measured against System.currentTimeMillis, so sample times must be wall-clock
	 * milliseconds. Samples older than 5000 ms are removed.
	 */
	void removeOldQue()
	{
		long theDelta=0;
		Iterator<RelativeAccCalc.AccValue> theIter=theDeaccelList.iterator();
		for (RelativeAccCalc.AccValue value : theDeaccelList)
		{
			if(theIter.hasNext())
			{
				RelativeAccCalc.AccValue theLast= theIter.next();
				theDelta=System.currentTimeMillis()-theLast.time;
				if(theDelta>5000)
					theDeaccelList.remove(theLast);
			}
		}
	}

	/**
	 * 최대감속 계산
	 */
	public RelativeAccCalc.AccValue getMaxDeaccelPercentage()
	{
		// Because the maximum starts at 0, this returns null for an empty queue or when every
		// percentage is 0.
		float max_value=0f;
		RelativeAccCalc.AccValue maxVaue=null;
		Iterator<RelativeAccCalc.AccValue> theIter=theDeaccelList.iterator();
		for (RelativeAccCalc.AccValue value : theDeaccelList)
		{
			RelativeAccCalc.AccValue theLast= theIter.next();
			if(max_value<theLast.accPercentate){
				max_value=theLast.accPercentate;
				maxVaue=theLast;
			}

			Log.d(TAG,"getMaxDeaccelPercentage loop +value.accValue  "+theLast.accValue);
		}
		Log.d(TAG,"getMaxDeaccelPercentage"+max_value);
		return maxVaue;
	}

	/**
	 * 감속이벤트 구간중 0인경우가 있는지를 판단한다.
	 */
	public boolean wasZeroValue()
	{
		Iterator<RelativeAccCalc.AccValue> theIter=theDeaccelList.iterator();
		for (RelativeAccCalc.AccValue value : theDeaccelList)
		{
			RelativeAccCalc.AccValue theLast= theIter.next();

			// Only a speed of exactly 0 counts.
			if(theLast.curSpeed == 0)
				return true;
			Log.d(TAG,"wasZeroValue loop +value.curSpeed  "+theLast.curSpeed);
		}
		return false;
	}

	public void ClearQue()
	{
		theDeaccelList.clear();
	}
}
