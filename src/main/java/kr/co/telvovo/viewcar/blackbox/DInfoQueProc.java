/*
 * Buffers recent driving-info results in a static deque and turns them into a SAMI subtitle
 * document. insertQue adds entries until startDownload sets bStartDownload, which freezes the
 * queue while a video is downloaded. toSMIString then empties the queue into timed lines. Clearing
 * the flag, through stoptDownload or BlackBoxMain after its download, lets new entries in again.
 */
package kr.co.telvovo.viewcar.blackbox;

import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

import kr.co.telvovo.viewcar.LogMgt;
import kr.co.telvovo.viewcar.jobs.JobResult;

public class DInfoQueProc {
	public static String Header = "<SAMI><HEAD><STYLE TYPE=\"text/css\"></STYLE></HEAD><BODY>\n";
	public static String Tail = "\n </BODY></SAMI>";
	public static LinkedBlockingDeque<JobResult.GetDINFOJobResult> mDInfoList = new LinkedBlockingDeque<JobResult.GetDINFOJobResult>();
	/**
	 * An entry is removed only when the size already exceeds 120 before the add, so the deque tops
	 * out at 121: at 121, one is dropped and one added.
	 */
	public static int QUE_SIZE=120;
	public static boolean bStartDownload=false;
	// Keeps the most recent driving info entries; ignored while a download is in progress
	public static void insertQue(final JobResult.GetDINFOJobResult info) 
	{
		// While the flag is set, incoming results are discarded, so the queue keeps the data from
		// before the download began.
		if(bStartDownload==true) return;
		try {
			if(mDInfoList.size()>QUE_SIZE)
				mDInfoList.removeFirst();
			LogMgt.debug("DInfoQueProc","insertQue"+info.checkDate);
			mDInfoList.putLast(info);
		} catch (InterruptedException e)  
		{
			e.printStackTrace();
		}
	}
	public static void startDownload()
	{
		bStartDownload=true;
	}
	public static void stoptDownload()
	{
		bStartDownload=false;
	}
	
	// Drains the queue into a SAMI subtitle document, timed relative to the first entry
	public static String toSMIString() 
	{
		String sResult=Header;
		// Needs at least one entry, because getFirst on an empty deque throws
		// NoSuchElementException. The first entry's time is the zero point for every Start value.
		Date dOffset=mDInfoList.getFirst().checkDate;
		while(mDInfoList.size()>0) 
		{
			JobResult.GetDINFOJobResult info=null;
			try {
				info = mDInfoList.takeFirst();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			info.toString();
			Date date = info.checkDate;
			// Offset in milliseconds, the unit SAMI Start uses; the first entry gives 0 and one
			// 1.5 s later gives Start=1500.
			int diff = (int)(date.getTime() - dOffset.getTime());
			LogMgt.debug("DInfoQueProc","insertQue "+date+ " "+dOffset+" "+diff);
			String strContent =   " <SYNC Start=" +diff+"> "; 
			strContent+=" <P Class=KRCC>";
			strContent+="  rpm:"+info.rpm;
			strContent+="  speed:"+info.speed;
			strContent+=" \n";
			LogMgt.debug("DInfoQueProc",strContent);
			sResult += strContent;
		}
		sResult += Tail;
		return sResult;
	}
}
