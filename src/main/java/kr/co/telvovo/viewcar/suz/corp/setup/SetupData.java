/*
 * Mutable holder for the values gathered during vehicle setup: user level, setup mode, vehicle
 * details, Bluetooth pairing data, codes and on/off options. Every field is reached only through a
 * plain getter and setter pair with no checks, so any value, including null, is stored as given.
 * It keeps its own setupMode, separate from the static one in ActivitySetup, so the two must be
 * set independently. Boolean fields use the wrapper type, so those without an initializer start as
 * null rather than false.
 */
package kr.co.telvovo.viewcar.suz.corp.setup;

public class SetupData {
	
	/**
	 * These three are static but not final, so every instance shares them and an assignment
	 * anywhere changes them for all readers.
	 */
	public static int USER_LEVEL_ADMIN = 10; // ADMIM LEVEL
	public static int USER_LEVEL_PLAIN = 9;  // NORMAL LEVEL
	public static int NEED_AUTH =2;  // TAB ID 인증 사용 안하는 경우 1 , 사용하는 경우 2
	
	/**
	 * Defaults to 0, which matches neither USER_LEVEL_ADMIN nor USER_LEVEL_PLAIN until
	 * setUserLevel is called.
	 */
	private int userLevel; // 10, 9 
	/**
	 * Starts from the constant ActivitySetup.VIRGIN_INSTALL; later changes to
	 * ActivitySetup.setupMode do not reach this field.
	 */
	private int setupMode=ActivitySetup.VIRGIN_INSTALL; /// Virgin=1, add=2, include corpsetup=3, only PK=4, Change_PASSWORD=5;
	/**
	 * This and the other Boolean fields without an initializer start as null, and unboxing one
	 * into a boolean before its setter runs throws NullPointerException.
	 */
	private Boolean  autoBluetoothOn ;  //차량단말 자동 시동 데이타 자동 수집 
	private Boolean  autoDinfoUpdate ; // DINFO 자동 업데이트 
	private Boolean  doorRemoteHold;
	private Boolean  autoDooOnOffAlert ; // 잠금열림시 성공시 차량에 경적 및 라이트
	private Boolean blackBox  ;
	private Boolean  doorOnOff ; //Door ON OFF Enable or Disable
	private String btMacAddress;
	private String btPairedString;
	private String plateNumber;
	private String manufactuer;
	private String typeName;
	private String modelName;
	private String year;
	private String fuel;
	private String volume;
	private String transmission;
	private String vidcode;
	private String repairshopId;
	private String vidPassword;
	private Boolean autoDoorOn ;  //자동 열림 을 사용할지 결정
	private Boolean autoDoorOff;  // 자동 잠김을 사용할지 결정
	private Boolean saveparkingLocation;   // 자동으로 저장 할지 결정
	/**
	 * Defaults to 0 when never set.
	 */
	private int totaldistance;
	/**
	 * This flag and the two flags initialized below start as false rather than null, so their
	 * getters return a usable value from the start.
	 */
	private Boolean easyDoorOpenEnable=false;  // Easy door open 기능 수행 유무 
	private Boolean autoDInfoStart=false;    //BCM to Dinfo Start command(a2) 자동 보냄 Setting 
	/**
	 * Starts at 24; the setter accepts any int, including zero or a negative value.
	 */
	private int bcmCloseOutTime=24;  //BCM 자동 잠금 시간 
	private Boolean bcmSupport=false;   // BCM 지원 유무 
	private String coporateId;
	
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
	 * This pair and getDoorRemotHold/setDoorRemotHold all read or write the same doorRemoteHold
	 * field, so either pair can be used.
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

	/**
	 * The parameter is named type but fills typeName.
	 */
	public void setTypeName(String type) {
		this.typeName = type;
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
