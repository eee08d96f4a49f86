/*
 * Mutable record of one vehicle's details: server and user identifiers, registration and model
 * data, engine and fuel figures, support flags, a date interval, and image and group names.
 * sUserId can also be filled by the one-argument constructor. Every other value goes in only
 * through its setter and comes back unchanged through its getter. Numbers such as year, volume and
 * fuel efficiency are held as Strings, so callers do any parsing or unit handling. Only
 * mTotaldistance is an int, and it reads 0 until it is set.
 */
package kr.co.telvovo.viewcar.vmodel;

public class CorpVehicleInfo {

    /**
     * Set by the one-argument constructor; all other fields start as null.
     */
    private String sUserId;
    /**
     * Held separately from sUserId; neither accessor pair touches the other field.
     */
    private String serverVehicleId;
    private String mPlateNumber;
    private String mManufactuer;
    private String mTypeName;
    private String mModelName;
    /**
     * Year, volume and both fuel-efficiency values stay as the text supplied, with no conversion.
     */
    private String mYear;
    private String mFuel;
    private String mVolume;
    private String mTransmission;
    private String mVidcode;
    private String mVidPassword;
    /**
     * The only numeric field. As an int it cannot be null and defaults to 0, so an unset distance
     * reads the same as a distance of zero.
     */
    private int mTotaldistance;
    private String mDbType;
    private String mDbVersion;
    private String mFuelEfficiency;
    private String mCompoundFuelEfficiency;
    /**
     * The support flags and mConvCode are Strings, so callers decide how each value is compared.
     */
    private String mBcmSupport;
    private String mConvCode;
    private String mSrsSupport;
    /**
     * Interval start and end are independent Strings; nothing keeps the end after the start.
     */
    private String mIntervalStartDate;
    private String mIntervalEndDate;
    private String imgS;
    private String vehicleGroupNm;

    /**
     * imgS and vehicleGroupNm use accessor names without the m or s prefix used by the other
     * fields.
     */
    public String getImgS() {
        return imgS;
    }

    public void setImgS(String imgS) {
        this.imgS = imgS;
    }

    public String getVehicleGroupNm() {
        return vehicleGroupNm;
    }

    public void setVehicleGroupNm(String vehicleGroupNm) {
        this.vehicleGroupNm = vehicleGroupNm;
    }

    /**
     * Leaves every field at its default, to be filled through setters.
     */
    public CorpVehicleInfo() {}

    /**
     * Only sUserId is assigned; serverVehicleId and the rest stay null.
     */
    public CorpVehicleInfo(String sUserId) {
        this.sUserId = sUserId;
    }

    public String getServerVehicleId() {
        return serverVehicleId;
    }

    public void setServerVehicleId(String serverVehicleId) {
        this.serverVehicleId = serverVehicleId;
    }

    public String getmDbType() {
        return mDbType;
    }

    public void setmDbType(String mDbType) {
        this.mDbType = mDbType;
    }

    public String getmDbVersion() {
        return mDbVersion;
    }

    public void setmDbVersion(String mDbVersion) {
        this.mDbVersion = mDbVersion;
    }

    public String getmFuelEfficiency() {
        return mFuelEfficiency;
    }

    public void setmFuelEfficiency(String mFuelEfficiency) {
        this.mFuelEfficiency = mFuelEfficiency;
    }

    public String getmCompoundFuelEfficiency() {
        return mCompoundFuelEfficiency;
    }

    public void setmCompoundFuelEfficiency(String mCompoundFuelEfficiency) {
        this.mCompoundFuelEfficiency = mCompoundFuelEfficiency;
    }

    public String getmBcmSupport() {
        return mBcmSupport;
    }

    public void setmBcmSupport(String mBcmSupport) {
        this.mBcmSupport = mBcmSupport;
    }

    public String getmConvCode() {
        return mConvCode;
    }

    public void setmConvCode(String mConvCode) {
        this.mConvCode = mConvCode;
    }

    public String getmSrsSupport() {
        return mSrsSupport;
    }

    public void setmSrsSupport(String mSrsSupport) {
        this.mSrsSupport = mSrsSupport;
    }

    public String getmIntervalStartDate() {
        return mIntervalStartDate;
    }

    public void setmIntervalStartDate(String mIntervalStartDate) {
        this.mIntervalStartDate = mIntervalStartDate;
    }

    public String getmIntervalEndDate() {
        return mIntervalEndDate;
    }

    public void setmIntervalEndDate(String mIntervalEndDate) {
        this.mIntervalEndDate = mIntervalEndDate;
    }

    public String getsUserId() {
        return sUserId;
    }

    public void setsUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public String getmPlateNumber() {
        return mPlateNumber;
    }

    public void setmPlateNumber(String mPlateNumber) {
        this.mPlateNumber = mPlateNumber;
    }

    public String getmManufactuer() {
        return mManufactuer;
    }

    public void setmManufactuer(String mManufactuer) {
        this.mManufactuer = mManufactuer;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = mTypeName;
    }

    public String getmModelName() {
        return mModelName;
    }

    public void setmModelName(String mModelName) {
        this.mModelName = mModelName;
    }

    public String getmYear() {
        return mYear;
    }

    public void setmYear(String mYear) {
        this.mYear = mYear;
    }

    public String getmFuel() {
        return mFuel;
    }

    public void setmFuel(String mFuel) {
        this.mFuel = mFuel;
    }

    public String getmVolume() {
        return mVolume;
    }

    public void setmVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    public String getmTransmission() {
        return mTransmission;
    }

    public void setmTransmission(String mTransmission) {
        this.mTransmission = mTransmission;
    }

    /**
     * Returns 0 when no distance has been set.
     */
    public int getmTotaldistance() {
        return mTotaldistance;
    }

    public void setmTotaldistance(int mTotaldistance) {
        this.mTotaldistance = mTotaldistance;
    }

    public String getmVidcode() {
        return mVidcode;
    }

    public void setmVidcode(String mVidcode) {
        this.mVidcode = mVidcode;
    }

    public String getmVidPassword() {
        return mVidPassword;
    }

    public void setmVidPassword(String mVidPassword) {
        this.mVidPassword = mVidPassword;
    }
}
