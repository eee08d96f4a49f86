package kr.co.telvovo.service.monitor.analytics;

import android.util.Log;

/**
 * Computes acceleration between consecutive speed samples and keeps the last AccValue it produced.
 */
public class RelativeAccCalc {
	private static final String TAG= "AnalyticsHandler";

	float prevSpeed=0.f;
	float curSpeed=0.f;
	long prevDate=0;
	long time_diff=0;
	float accValue;
	float percentage;

	AccValue theValue;
	public class AccValue
	{
		/**
		 * Speed at this nodes
		 */
		public float curSpeed;

		/**
		 * Acceleration value (speed change per second)
		 */
		public float accValue;

		/**
		 * 감속 백분율
		 * |accValue / curSpeed| * 100
		 */
		public float accPercentate;

		/**
		 * Time to receive
		 */
		public long time;

		/*
		* 감속 하는 동안 갑자기 속도가 0이 되었다가 다시 출발 했는지를 판단하기 위해서 사용한다.
		 */
		public boolean wasZero=false;

		public boolean suddenStart=false;
		public boolean suddenDeccel=false;
		public boolean suddenStop=false;
		public boolean suddenAccel=false;
	}

	/**
	 * 
	 * @param speed ; is Km/Hr
	 * @param date ; is milisecond
	 */
	public void input(float speed,long date)
	{
		if(curSpeed!=speed)
		{
			curSpeed=speed;
		}

		time_diff=(date-prevDate);

		// With an unchanged timestamp, no AccValue is created, and getAccValue keeps returning the
		// previous one. Zero speed gives an AccValue of 0 and 0%, which marks the stop.
		if(time_diff == 0 || curSpeed==0)
		{
			accValue=0.f;
			percentage=0.f;
		}
		else
		{
			// For example, 60 to 50 km/h over 500 ms gives -10 / 0.5 = -20 per second, and a
			// percentage of |-20 / 50| * 100 = 40.
			accValue=(curSpeed-prevSpeed)/(float)(time_diff/1000.0);

			percentage=(float) (Math.abs(accValue /curSpeed)*100.0);
		}
		if(time_diff != 0)
		{
			theValue=new AccValue();
			theValue.accValue=accValue;
			theValue.accPercentate=percentage;
			theValue.time=date;
			theValue.curSpeed=curSpeed;
		}
		// The previous sample advances even when no AccValue was created.
		prevSpeed=curSpeed;
		prevDate=date;
		Log.d(TAG,"curSpeed "+curSpeed+"accValue "+accValue+" percentage "+percentage);
	}
	
	public AccValue getAccValue()
	{
		return theValue;
	}
}
