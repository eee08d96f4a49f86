/*
 * Mutable record of one insurance entry, keyed by plate number and corpId, with its name, start
 * and end dates, and three mileage fields. Every value is a String passed through plain getters
 * and setters without validation, and all fields start as null.
 */
package kr.co.telvovo.viewcar.vmodel;

public class InsuranceInfo {

    private String plateNumber;
    private String insuranceNm;
    /**
     * Start and end dates are independent Strings; nothing checks their order or format.
     */
    private String insuranceStartDate;
    private String insuranceEndDate;
    /**
     * Mileage flag, value and start are kept as text, so callers handle any numeric comparison or
     * parsing.
     */
    private String mileageFlag;
    private String mileageValue;
    private String mileageStart;
    private String corpId;

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getInsuranceNm() {
        return insuranceNm;
    }

    public void setInsuranceNm(String insuranceNm) {
        this.insuranceNm = insuranceNm;
    }

    public String getInsuranceStartDate() {
        return insuranceStartDate;
    }

    public void setInsuranceStartDate(String insuranceStartDate) {
        this.insuranceStartDate = insuranceStartDate;
    }

    public String getInsuranceEndDate() {
        return insuranceEndDate;
    }

    public void setInsuranceEndDate(String insuranceEndDate) {
        this.insuranceEndDate = insuranceEndDate;
    }

    public String getMileageFlag() {
        return mileageFlag;
    }

    public void setMileageFlag(String mileageFlag) {
        this.mileageFlag = mileageFlag;
    }

    public String getMileageValue() {
        return mileageValue;
    }

    public void setMileageValue(String mileageValue) {
        this.mileageValue = mileageValue;
    }

    public String getMileageStart() {
        return mileageStart;
    }

    public void setMileageStart(String mileageStart) {
        this.mileageStart = mileageStart;
    }
}
