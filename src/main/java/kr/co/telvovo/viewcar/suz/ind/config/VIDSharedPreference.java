/*
 * Keeps one shared access object for the vehicle database and caches its vehicle list. getInstance
 * reuses the instance only while it is called with the same Context; a different Context builds a
 * new one. Building an instance opens VehicleInfoDBHelper and loads the list into theInfo.
 * Selection lookups read that cached list, while saves and selection changes are also written to
 * the database.
 */
package kr.co.telvovo.viewcar.suz.ind.config;

import android.content.Context;

import java.util.List;

import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;

public class VIDSharedPreference
{
	static Context con = null;
	public VehicleInfoDBHelper theDB = null;
	public List<MVehicleInfo> theInfo = null;
	
	static VIDSharedPreference me = null;
	/**
	 * Contexts are compared by reference, so always passing the application context keeps a single
	 * instance and a single list load.
	 */
	public static VIDSharedPreference getInstance(Context ct)
	{
		if(me == null)
		{
			con=ct;
			me = new VIDSharedPreference();
		}else
		{
			if(con != ct)
			{
				con = ct;
				me = new VIDSharedPreference();
			}
		}
		return me;
	}
	
	public VIDSharedPreference()
	{
		// Without a context (direct construction before getInstance) theDB and theInfo stay null.
		if(con != null)
		{
			theDB = VehicleInfoDBHelper.getInstance(con);
			theDB.open();
			getVehicleList();
		}
	}
	public List<MVehicleInfo> getVehicleList()
	{
			theInfo = theDB.getVehicleInfoList();
		return theInfo;
	}

	public void saveVehicleList(List<MVehicleInfo> theInfo)
	{
		this.theInfo = theInfo;
		theDB.setVehicleInfoList(theInfo);
	}

	public void setSelected(MVehicleInfo theInfo)
	{
		theDB.setSelected(theInfo);
	}
	
	public int getVehicleCount()
	{
		return theInfo.size();
	}
	
	public MVehicleInfo getSelectedVehicleInfo()
	{
		int index = getSelectedVehicleIndex();
		if(index >= 0)
			return theInfo.get(index);
		else
			return null;
	}
	
	/**
	 * Returns the first entry whose selected flag is 1, or -1 when none is or the list was never
	 * loaded.
	 */
	public int getSelectedVehicleIndex()
	{
		if(theInfo != null)
		{
			for(int i=0; i<theInfo.size(); i++)
			{
				if(theInfo.get(i).getSelecteced() == 1)
					return i;
			}
		}
		return -1;
	}
	
	public void setSelectedVehicleInfo(List<MVehicleInfo> theList, MVehicleInfo v)
	{
		// Walks theList but sets the flag on the entry at the same index in theInfo, writing each
		// entry to the database through setSelected.
		for(int i=0; i<theList.size(); i++)
		{
			if(theList.get(i).getId() == v.getId())
			{
				theInfo.get(i).setSelecteced(1);
			}else
			{
				theInfo.get(i).setSelecteced(0);
			}
			setSelected(theInfo.get(i));
		}
	}

	public MVIDevice getVIDeviceByVehicleID(int vid)
	{
		MVIDevice d =  theDB.getVIDeviceByVehicleID(vid);
		return d;
	}
	
	public MVIDevice updateVIDevice(MVIDevice d)
	{
		return theDB.updateVIDevice(d);
	}
	
	public VehicleInfoDBHelper getDBHelper()
	{
		return theDB;
	}
	
}
