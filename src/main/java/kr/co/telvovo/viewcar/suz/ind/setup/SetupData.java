/*
 * Mutable holder for values gathered during a setup run: the run's mode, device code and password,
 * vehicle details, feature switches, Bluetooth pairing data, user level and corporate id. No
 * setter checks or converts its argument; each setter stores it and each getter returns the field
 * unchanged. Most Boolean fields have no initializer, so they are null rather than false until
 * set.
 */
package kr.co.telvovo.viewcar.suz.ind.setup;

public class SetupData {
    /**
     * Level values; userLevel itself starts at 0, which equals none of them until setUserLevel is
     * called.
     */
    public static int USER_LEVEL_ADMIN =10;
    public static int USER_LEVEL_PLAIN =9;
    public static int NEED_AUTH =2;
    /**
     * Starts as VIRGIN_INSTALL, the same default ActivitySetup uses when the launch Intent carries
     * no mode.
     */
    private int setupMode = ActivitySetup.VIRGIN_INSTALL;

    private String vidcode;
    private String repairshopId;
    private String vidPassword;
    /**
     * These Boolean fields start as null, so their getters return null until set, and assigning
     * that result to a plain boolean throws NullPointerException on unboxing.
     */
    private Boolean doorOnOff;
    private Boolean autoDinfoUpdate;
    private Boolean autoDoorOn;
    private Boolean autoDoorOff;
    private Boolean autoDooOnOffAlert;
    private Boolean saveparkingLocation;
    private Boolean autoBluetoothOn;
    private Boolean doorRemoteHold;
    private Boolean blackBox;
    /**
     * Both Bluetooth strings stay null until their setters are called.
     */
    private String btMacAddress;
    private String btPairedString;

    private String plateNumber;
    private String manufactuer;
    private String typeName;
    private String modelName;
    /**
     * Year and volume are kept as text exactly as given, while total distance is an int that
     * starts at 0 and so is never null.
     */
    private String year;
    private String fuel;
    private String volume;
    private String transmission;
    private int    totaldistance;
    private int userLevel;
    /**
     * Unlike the switches above, these start as false, so unboxing their getters does not throw
     * unless null is set on purpose.
     */
    private Boolean easyDoorOpenEnable = false;
    private Boolean autoDInfoStart = false;
    /**
     * Starts at 24; the setter accepts any int, zero and negative values included.
     */
    private int bcmCloseOutTime=24;

    /**
     * Null until setCoporateId is called.
     */
    private String coporateId;
    private Boolean bcmSupport=false;

    /**
     * Returns 0 if setUserLevel was never called.
     */
    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getSetupMode() {
        return setupMode;
    }

    public void setSetupMode(int setupMode) {
        this.setupMode = setupMode;
    }

    public Boolean getBcmSupport() {
        return bcmSupport;
    }

    public void setBcmSupport(Boolean bcmSupport) {
        this.bcmSupport = bcmSupport;
    }

    public String getCoporateId() {
        return coporateId;
    }

    public void setCoporateId(String coporateId) {
        this.coporateId = coporateId;
    }

    /**
     * getDoorRemoteHold and setDoorRemoteHold share the doorRemoteHold field with getDoorRemotHold
     * and setDoorRemotHold, so a value set through either pair is seen through both.
     */
    public Boolean getDoorRemoteHold() {
        return doorRemoteHold;
    }

    public void setDoorRemoteHold(Boolean doorRemoteHold) {
        this.doorRemoteHold = doorRemoteHold;
    }

    public int getBcmCloseOutTime() {
        return bcmCloseOutTime;
    }

    public void setBcmCloseOutTime(int bcmCloseOutTime) {
        this.bcmCloseOutTime = bcmCloseOutTime;
    }

    public Boolean getEasyDoorOpenEnable() {
        return easyDoorOpenEnable;
    }

    public void setEasyDoorOpenEnable(Boolean easyDoorOpenEnable) {
        this.easyDoorOpenEnable = easyDoorOpenEnable;
    }

    public Boolean getAutoDInfoStart() {
        return autoDInfoStart;
    }

    public void setAutoDInfoStart(Boolean autoDInfoStart) {
        this.autoDInfoStart = autoDInfoStart;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getManufactuer() {
        return manufactuer;
    }

    public void setManufactuer(String manufactuer) {
        this.manufactuer = manufactuer;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTransmission() {
        return transmission;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public int getTotaldistance() {
        return totaldistance;
    }

    public void setTotaldistance(int totaldistance) {
        this.totaldistance = totaldistance;
    }

    public String getVidcode() {
        return vidcode;
    }

    public void setVidcode(String vidcode) {
        this.vidcode = vidcode;
    }

    public String getRepairshopId() {
        return repairshopId;
    }

    public void setRepairshopId(String repairshopId) {
        this.repairshopId = repairshopId;
    }

    public String getVidPassword() {
        return vidPassword;
    }

    public void setVidPassword(String vidPassword) {
        this.vidPassword = vidPassword;
    }

    public Boolean getAutoDoorOn() {
        return autoDoorOn;
    }

    public void setAutoDoorOn(Boolean autoDoorOn) {
        this.autoDoorOn = autoDoorOn;
    }

    public Boolean getAutoDoorOff() {
        return autoDoorOff;
    }

    public void setAutoDoorOff(Boolean autoDoorOff) {
        this.autoDoorOff = autoDoorOff;
    }

    public Boolean getAutoDooOnOffAlert() {
        return autoDooOnOffAlert;
    }

    public void setAutoDooOnOffAlert(Boolean autoDooOnOffAlert) {
        this.autoDooOnOffAlert = autoDooOnOffAlert;
    }

    public Boolean getSaveparkingLocation() {
        return saveparkingLocation;
    }

    public void setSaveparkingLocation(Boolean saveparkingLocation) {
        this.saveparkingLocation = saveparkingLocation;
    }

    public Boolean getBlackBox() {
        return blackBox;
    }

    public void setBlackBox(Boolean blackBox) {
        this.blackBox = blackBox;
    }

    public String getBtMacAddress() {
        return btMacAddress;
    }

    public void setBtMacAddress(String btMacAddress) {
        this.btMacAddress = btMacAddress;
    }

    public String getBtPairedString() {
        return btPairedString;
    }

    public void setBtPairedString(String btPairedString) {
        this.btPairedString = btPairedString;
    }

    public Boolean getDoorOnOff() {
        return doorOnOff;
    }

    public void setDoorOnOff(Boolean doorOnOff) {
        this.doorOnOff = doorOnOff;
    }

    public Boolean getAutoDinfoUpdate() {
        return autoDinfoUpdate;
    }

    public void setAutoDinfoUpdate(Boolean autoDinfoUpdate) {
        this.autoDinfoUpdate = autoDinfoUpdate;
    }

    /**
     * Second accessor pair on doorRemoteHold, matching getDoorRemoteHold above.
     */
    public Boolean getDoorRemotHold() {
        return doorRemoteHold;
    }

    public void setDoorRemotHold(Boolean doorRemoteHold) {
        this.doorRemoteHold = doorRemoteHold;
    }

    public Boolean getAutoBluetoothOn() {
        return autoBluetoothOn;
    }

    public void setAutoBluetoothOn(Boolean autoBluetoothOn) {
        this.autoBluetoothOn = autoBluetoothOn;
    }
}
