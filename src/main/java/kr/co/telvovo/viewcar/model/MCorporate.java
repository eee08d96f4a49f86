package kr.co.telvovo.viewcar.model;

/**
 * Plain holder for a corporate account's ids, phone, vidid, password and level, with no table
 * mapping. Its fields are package-private, so classes in this package can bypass the accessors.
 */
public class MCorporate{

	String CorporateID;
	String repairShopID;
	String phone;
	String vidid;
	String password;
	/**
	 * This field is boxed, so it reads null until it is set.
	 */
	Integer userLevel;
	
	
	
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getVidid() {
		return vidid;
	}
	public void setVidid(String vidid) {
		this.vidid = vidid;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public Integer getUserLevel() {
		return userLevel;
	}
	public void setUserLevel(Integer userLevel) {
		this.userLevel = userLevel;
	}
	public String getCorporateID() {
		return CorporateID;
	}
	public void setCorporateID(String CorporateID) {
		this.CorporateID = CorporateID;
	}
	public String getRepairShopID() {
		return repairShopID;
	}
	public void setRepairShopID(String repairShopID) {
		this.repairShopID = repairShopID;
	}	
}
