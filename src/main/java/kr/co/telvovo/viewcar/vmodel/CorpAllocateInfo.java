package kr.co.telvovo.viewcar.vmodel;

import java.io.Serializable;

/**
 * The vehicle dispatched to a corporate user, as the server answers allocateChk. Serializable so
 * that it can be handed to V2ConfigDispatchVehicleReturn in an Intent. An allocateId of "-1" means
 * no vehicle is dispatched.
 */
public class CorpAllocateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String allocateId;
    private String modelMaster;
    private String plateNumber;
    /**
     * The last address the vehicle was parked at; the server may send the text "null".
     */
    private String recentAddr;
    private String startDate;
    private String endDate;

    public String getAllocateId() {
        return allocateId;
    }

    public void setAllocateId(String allocateId) {
        this.allocateId = allocateId;
    }

    public String getModelMaster() {
        return modelMaster;
    }

    public void setModelMaster(String modelMaster) {
        this.modelMaster = modelMaster;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getRecentAddr() {
        return recentAddr;
    }

    public void setRecentAddr(String recentAddr) {
        this.recentAddr = recentAddr;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
