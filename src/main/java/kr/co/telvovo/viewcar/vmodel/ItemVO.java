/*
 * Mutable record of one item on a vehicle for a user: identifiers, a command code, names in two
 * forms, a current value with its maximum, and a remove marker. All members are plain accessors,
 * and nothing ties itemValue to itemMax.
 */
package kr.co.telvovo.viewcar.vmodel;

public class ItemVO {
    private String userId;
    private String vehicleId;
    private String itemIdx;
    /**
     * Set to 0 explicitly, the same value an int field would get anyway.
     */
    private int cmd = 0;
    private String itemNm;
    private String itemNmEn;
    private int itemValue;
    /**
     * No check keeps itemValue within itemMax.
     */
    private int itemMax;
    /**
     * Kept as a String, so callers decide which values count as set.
     */
    private String remove;

    public String getUserId(){
        return userId;
    }
    public void setUserId(String userId){
        this.userId = userId;
    }
    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getItemIdx() {
        return itemIdx;
    }

    public void setItemIdx(String itemIdx) {
        this.itemIdx = itemIdx;
    }

    public String getItemNm() {
        return itemNm;
    }

    public void setItemNm(String itemNm) {
        this.itemNm = itemNm;
    }

    public String getItemNmEn() {
        return itemNmEn;
    }

    public void setItemNmEn(String itemNmEn) {
        this.itemNmEn = itemNmEn;
    }

    public int getItemValue() {
        return itemValue;
    }

    public void setItemValue(int itemValue) {
        this.itemValue = itemValue;
    }

    public int getItemMax() {
        return itemMax;
    }

    public void setItemMax(int itemMax) {
        this.itemMax = itemMax;
    }

    public String getRemove() {
        return remove;
    }

    public void setRemove(String remove) {
        this.remove = remove;
    }
}
