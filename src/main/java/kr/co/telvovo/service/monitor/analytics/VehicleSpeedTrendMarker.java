/*
 * Records every speed sample with its time and drops samples older than 15 s by wall clock
 * whenever a new sample arrives. checkVehicleStoping returns true when every remaining sample is
 * exactly zero, and also when none remain.
 */
package kr.co.telvovo.service.monitor.analytics;

import android.text.format.DateUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VehicleSpeedTrendMarker {
	ConcurrentLinkedQueue<SpeedMarker> theSpeedList= new ConcurrentLinkedQueue<SpeedMarker>();

	public class SpeedMarker
	{
		public float speed;
		public long time;
	}
	
	public void input(float speed,long date)
	{
		SpeedMarker marker= new SpeedMarker();
		marker.time=date;
		marker.speed=speed;
		theSpeedList.offer(marker);
		removeOldQue();
	}
	
	/**
	 * Pruning happens only on input, so samples stay in the list while no new speeds arrive.
	 */
	void removeOldQue()
	{	
		long theDelta=0;
		Iterator<SpeedMarker> theIter=theSpeedList.iterator();
		for (SpeedMarker value : theSpeedList)
		{
			if(theIter.hasNext())
			{
				SpeedMarker theLast= theIter.next();
				theDelta=System.currentTimeMillis()-theLast.time;
				if(theDelta > DateUtils.SECOND_IN_MILLIS*15) //15초이내에 주행상태인 경우를 판단하기 위해서 사용한다.
					theSpeedList.remove(theLast);
			}
		}
	}
	

	/**
	 * 15초간 이벤트를 기준으로 차량상태가 모두 정지 상태인 경우를 정지 상태로 판단한다 
	 */
	
	boolean checkVehicleStoping()
	{
		// Starts true, so an empty list counts as stopped; any non-zero speed makes it false.
		boolean bNonZero=true;
		Iterator<SpeedMarker> theIter=theSpeedList.iterator();
		for (SpeedMarker value : theSpeedList)
		{
			if(theIter.hasNext())
			{
				SpeedMarker theLast= theIter.next();
				if(theLast.speed != 0)
					bNonZero=false;
			}
		}
		
		if(bNonZero == false)
			return false;
		else
			return true;
	}
}
