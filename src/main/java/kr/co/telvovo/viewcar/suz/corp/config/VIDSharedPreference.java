/*
 * Keeps a cached vehicle list loaded from VehicleInfoDBHelper and tracks which vehicle is selected
 * through each entry's flag (1 for selected, 0 for not). getInstance keeps one shared object and
 * rebuilds it whenever a different Context object is passed, which reopens the DB and reloads the
 * list. Selection lookups and counts read the cached list, while setSelected and the VI-device
 * methods go straight to the DB.
 */
package kr.co.telvovo.viewcar.suz.corp.config;

import android.content.Context;

import java.util.List;

import kr.co.telvovo.viewcar.model.MVIDevice;
import kr.co.telvovo.viewcar.model.MVehicleInfo;
import kr.co.telvovo.viewcar.model.VehicleInfoDBHelper;

public class VIDSharedPreference {
    /**
     * Static state shared by every caller of getInstance.
     */
    static Context con = null;
    static VIDSharedPreference me = null;

    public VehicleInfoDBHelper theDB = null;
    public List<MVehicleInfo> theInfo = null;

    /**
     * Opens the DB and loads the list only when con has already been set, which getInstance always
     * does before constructing.
     */
    public VIDSharedPreference() {
        if (con != null) {
            theDB = VehicleInfoDBHelper.getInstance(con);
            theDB.open();
            getVehicleList();
        }
    }

    public static VIDSharedPreference getInstance(Context in) {
        if (me == null) {
            con = in;
            me = new VIDSharedPreference();
        } else if (con != in) {
            con = in;
            me = new VIDSharedPreference();
        }

        return me;

    }

    //DB Specific Methods : Start
    public List<MVehicleInfo> getVehicleList() {

        theInfo = theDB.getVehicleInfoList();
        return theInfo;
    }

    public void saveVehicleList(List<MVehicleInfo> in) {
        theInfo = in;
        theDB.setVehicleInfoList(in);
    }

    public void setSelected(MVehicleInfo in) {
        theDB.setSelected(in);
    }
    //DB Specific Methods : End

    public int getVehicleCount() {
        return theInfo.size();
    }

    //Selection Handling : Start
    public MVehicleInfo getSelectedVehicleInfo() {
        int index = getSelectedVehicleIndex();
        // An index of -1 means no vehicle is selected, and the method then returns null.
        return index >= 0 ? theInfo.get(index) : null;
    }

    public int getSelectedVehicleIndex() {
        if (theInfo != null) {
            for (int i = 0; i < theInfo.size(); i++) {
                // The first entry with a flag of 1 wins, even if more than one is flagged.
                if (theInfo.get(i).getSelecteced() == 1) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Matches ids in theList but writes flags into theInfo at the same index, so both lists must
     * have the same order and length. Each entry is then saved through setSelected.
     */
    public void setSelectedVehicleInfo(List<MVehicleInfo> theList, MVehicleInfo in) {
        for (int i = 0; i < theList.size(); i++) {
            if (theList.get(i).getId() == in.getId()) {
                theInfo.get(i).setSelecteced(1);
            } else {
                theInfo.get(i).setSelecteced(0);
            }
            setSelected(theInfo.get(i));



        }
    }
    //Selection Handling : End

    //VIDevice DBSpecific Methods : Start

    public MVIDevice getVIDeviceByVehicleID(int vid) {
        return theDB.getVIDeviceByVehicleID(vid);
    }

    public MVIDevice updateVIDevice(MVIDevice theOne) {
        return theDB.updateVIDevice(theOne);
    }
    //VIDevice DBSpecific Methods : End


    public VehicleInfoDBHelper getDBHelper() {
        return theDB;
    }

}
