package kr.co.telvovo.viewcar.suz.ind.config;

/**
 * The contact picked from the phone book for the SOS or airbag message: display name and number.
 */
public class ContactUserInfo {
	private String name;
	private String phoneNumber;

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
}
