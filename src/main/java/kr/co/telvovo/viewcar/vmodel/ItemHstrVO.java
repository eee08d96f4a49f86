/*
 * Mutable record of one change to an item: who made it, for which vehicle and item, a command
 * code, and the value, maximum and names from before and after the change, each held as an org/new
 * pair. The long constructor fills every field except regDate, which stays null until setRegDate
 * is called. The empty constructor leaves every field at its default, to be filled through
 * setters. No method derives or checks a value.
 */
package kr.co.telvovo.viewcar.vmodel;

public class ItemHstrVO {
    /**
     * Not a constructor parameter, so it must be set separately.
     */
    private String regDate;
    private String regUser;
    private String vehicleId;
    private String itemIdx;
    /**
     * Held as a raw int code; this class does not interpret it.
     */
    private int cmd;
    /**
     * Each org field pairs with a new field of the same kind. For example, orgValue 3, newValue 5,
     * orgMax 10 and newMax 10 record a value change under an unchanged maximum.
     */
    private int orgValue;
    private int newValue;
    private int orgMax;
    private int newMax;

    private String orgItemNm;
    private String newItemNm;

    /**
     * English-name pair, kept beside the primary-name pair.
     */
    private String orgItemNmEn;
    private String newItemNmEn;

    public ItemHstrVO(){}

    /**
     * Arguments are assigned in declaration order. Each org/new pair shares a type, so a swapped
     * pair still compiles; callers must keep the order.
     */
    public ItemHstrVO(String regUser,
                      String vehicleId,
                      String itemIdx,
                      int cmd,
                      int orgValue,
                      int newValue,
                      int orgMax,
                      int newMax,
                      String orgItemNm,
                      String newItemNm,
                      String orgItemNmEn,
                      String newItemNmEn){
        this.regUser = regUser;
        this.vehicleId = vehicleId;
        this.itemIdx = itemIdx;
        this.cmd = cmd;
        this.orgValue = orgValue;
        this.newValue = newValue;
        this.orgMax = orgMax;
        this.newMax = newMax;
        this.orgItemNm = orgItemNm;
        this.newItemNm = newItemNm;
        this.orgItemNmEn = orgItemNmEn;
        this.newItemNmEn = newItemNmEn;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getRegUser() {
        return regUser;
    }

    public void setRegUser(String regUser) {
        this.regUser = regUser;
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

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getOrgValue() {
        return orgValue;
    }

    public void setOrgValue(int orgValue) {
        this.orgValue = orgValue;
    }

    public int getNewValue() {
        return newValue;
    }

    public void setNewValue(int newValue) {
        this.newValue = newValue;
    }

    public int getOrgMax() {
        return orgMax;
    }

    public void setOrgMax(int orgMax) {
        this.orgMax = orgMax;
    }

    public int getNewMax() {
        return newMax;
    }

    public void setNewMax(int newMax) {
        this.newMax = newMax;
    }

    public String getOrgItemNm() {
        return orgItemNm;
    }

    public void setOrgItemNm(String orgItemNm) {
        this.orgItemNm = orgItemNm;
    }

    public String getNewItemNm() {
        return newItemNm;
    }

    public void setNewItemNm(String newItemNm) {
        this.newItemNm = newItemNm;
    }

    public String getOrgItemNmEn() {
        return orgItemNmEn;
    }

    public void setOrgItemNmEn(String orgItemNmEn) {
        this.orgItemNmEn = orgItemNmEn;
    }

    public String getNewItemNmEn() {
        return newItemNmEn;
    }

    public void setNewItemNmEn(String newItemNmEn) {
        this.newItemNmEn = newItemNmEn;
    }
}
