/*
 * Holds a corporation code, a repair shop id, driving, user and vehicle records, and a VID code
 * together in one object. It has no ormdroid annotations and does not extend Entity, so it is
 * never stored as a table row. Its fields are public, so the accessors are optional.
 */
package kr.co.telvovo.viewcar.model;

public class MVehicleContainer {
    public String corpCd;
    public int repairShopID;
    public MDrivingInfo theDriving;
    public MVIDUser theUser;
    public MVehicleInfo theInfo;
    public String VIDCode;

    public String getCorpCd() {
        return corpCd;
    }

    public void setCorpCd(String corpCd) {
        this.corpCd = corpCd;
    }

    public int getRepairShopID() {
        return repairShopID;
    }

    public void setRepairShopID(int repairShopID) {
        this.repairShopID = repairShopID;
    }

    public MDrivingInfo getTheDriving() {
        return theDriving;
    }

    public void setTheDriving(MDrivingInfo theDriving) {
        this.theDriving = theDriving;
    }

    public MVIDUser getTheUser() {
        return theUser;
    }

    public void setTheUser(MVIDUser theUser) {
        this.theUser = theUser;
    }

    public MVehicleInfo getTheInfo() {
        return theInfo;
    }

    public void setTheInfo(MVehicleInfo theInfo) {
        this.theInfo = theInfo;
    }

    public String getVIDCode() {
        return VIDCode;
    }

    public void setVIDCode(String VIDCode) {
        this.VIDCode = VIDCode;
    }
}
