package kr.co.telvovo.viewcar.model;

/**
 * The user of a VID device as the server keeps it, sent with a vehicle registration
 * (MVehicleContainer.theUser) and with updateVIDUser. serverid is the server's id for the user,
 * set from the registration reply. SMSAccepted and emailAccepted are 1 when the user accepts
 * messages that way, else 0. It is not stored locally, so it is a plain bean and no Entity.
 */
public class MVIDUser {
    private int serverid;
    private String name;
    /**
     * Hyphenated, as "010-1234-5678".
     */
    private String phoneNumber;
    private String email;
    private String address;
    private int SMSAccepted;
    private int emailAccepted;

    /** "M" or "F". */
    public String gender;
    /** One of V2PersonalPrefer.item_blood. */
    public String blood;
    /** yyyyMMdd. */
    public String birth;

    public int getServerid() {
        return serverid;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSMSAccepted() {
        return SMSAccepted;
    }

    public void setSMSAccepted(int SMSAccepted) {
        this.SMSAccepted = SMSAccepted;
    }

    public int getEmailAccepted() {
        return emailAccepted;
    }

    public void setEmailAccepted(int emailAccepted) {
        this.emailAccepted = emailAccepted;
    }
}
