package kr.co.telvovo.viewcar.vmodel;

/**
 * One change of a consumable item, as listed for an item code and a corporation: when and by whom
 * it was changed, and its value before and after. Public fields, as Jackson reads and writes them
 * directly.
 */
public class ItemChangeHstrVO {
    public String regDate;
    public String regUser;
    public String vehicleId;
    public String itemIdx;
    public int cmd;
    public int orgValue;
    public int newValue;
}
