/*
 * Mutable record of user profile fields. The two-argument constructor fills an identifier and
 * phone-number pair, and the company, team, personal and rule fields are set one at a time through
 * setters. No method checks or converts a value. Every field is null until set, except mId, which
 * is 0.
 */
package kr.co.telvovo.viewcar.vmodel;

public class CorpUserInfo {

    /**
     * sCorpId and sPhoneNumber are the only fields the two-argument constructor sets.
     */
    private String sCorpId;
    /**
     * Separate from mPhoneNumber: neither setter updates the other field, so the two values can
     * differ.
     */
    private String sPhoneNumber;
    /**
     * The only numeric field; an unset id reads as 0.
     */
    private int mId;
    private String mCompanyName;
    private String mTeamName;
    private String mTeamPosition;
    private String mUserName;
    private String mCorpCode;
    private String mPhoneNumber;
    /**
     * Stored as the String given, with no format check.
     */
    private String mBirthDate;
    private String mBloodType;
    private String mGender;
    private String mRule;


    /**
     * mRule has plain accessors like the other fields and is not set by either constructor.
     */
    public String getmRule(){ return mRule; }
    public void setmRule(String mRule){ this.mRule = mRule; }

    /**
     * Leaves every field unset, to be filled through setters.
     */
    public CorpUserInfo(){}

    /**
     * Other fields keep their defaults; only the two s-prefixed values are assigned.
     */
    public CorpUserInfo(String sCorpId, String sPhoneNumber){
        this.sCorpId = sCorpId;
        this.sPhoneNumber = sPhoneNumber;
    }

    public String getsCorpId() {
        return sCorpId;
    }

    public void setsCorpId(String sCorpId) {
        this.sCorpId = sCorpId;
    }

    public String getsPhoneNumber() {
        return sPhoneNumber;
    }

    public void setsPhoneNumber(String sPhoneNumber) {
        this.sPhoneNumber = sPhoneNumber;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getmTeamName() {
        return mTeamName;
    }

    public void setmTeamName(String mTeamName) {
        this.mTeamName = mTeamName;
    }

    public String getmTeamPosition() {
        return mTeamPosition;
    }

    public void setmTeamPosition(String mTeamPosition) {
        this.mTeamPosition = mTeamPosition;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmCorpCode() {
        return mCorpCode;
    }

    public void setmCorpCode(String mCorpCode) {
        this.mCorpCode = mCorpCode;
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getmBirthDate() {
        return mBirthDate;
    }

    public void setmBirthDate(String mBirthDate) {
        this.mBirthDate = mBirthDate;
    }

    public String getmBloodType() {
        return mBloodType;
    }

    public void setmBloodType(String mBloodType) {
        this.mBloodType = mBloodType;
    }

    public String getmGender() {
        return mGender;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }
}
