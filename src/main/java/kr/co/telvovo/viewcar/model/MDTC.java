/*
 * Maps one diagnostic trouble code row in the "dtc" table through ormdroid's Entity base. It pairs
 * the code and its description with the affected part and with the driving-info row it belongs to.
 * Dates stay as unparsed strings, and every column is a public field wrapped by a getter and
 * setter.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

/**
 * DTC 클래스
 *
 */
@Table(name="dtc")
public class MDTC extends Entity{	

	/**
	 * 등록된 id 값
	 */
	@Column(name="dtc_id",primaryKey = true)
	public int		dtc_id;
	
	/**
	* DTC 고장 코드
	*/
	@Column(name="dtc_code")
	public String	dtc_code;

	/**
	 * DTC 고장 설명 텍스트
	 */
	@Column(name="dtc_desc")
	public String	dtc_desc;
	
	/**
	 * 고장 부위 명 텍스트
	 */
	@Column(name="part_name")
	public String	part_name;
	
	/**
	 * 고장 부위 코드
	 */
	@Column(name="part_code")
	public String	part_code;
	
	/**
	 * 생성된 시간
	 */
	@Column(name="reg_date")	
	public String	reg_date;
	
	
	/**
	 * Master의 drivingInfo id 값
	 */
	@Column(name="vehicle_driving_info_id")
	public int		drivingInfo_id;
	
	
	/**
	 * These dates are kept as strings, like reg_date, so no format is enforced when they are set.
	 */
	@Column(name="issue_date")
	public String issue_date;
	
	@Column(name="check_date")
	public String check_date;
	
	/**
	 * Stored as an int; the setter accepts any value and checks no range.
	 */
	@Column(name="emergency")
	public int emergency;
	
	public int getEmergency() {
		return emergency;
	}
	public void setEmergency(int emergency) {
		this.emergency = emergency;
	}
	public String getIssue_date() {
		return issue_date;
	}
	public void setIssue_date(String issue_date) {
		this.issue_date = issue_date;
	}
	/**
	 * Returns the primitive key, while the setter below takes a boxed Integer.
	 */
	public int getDtc_id() {
		return dtc_id;
	}
	/**
	 * The Integer argument is unboxed, so null throws NullPointerException; setDrivingInfo_id
	 * behaves the same way.
	 */
	public void setDtc_id(Integer dtc_id) {
		this.dtc_id = dtc_id;
	}
	
	public Integer getDrivingInfo_id() {
		return drivingInfo_id;
	}
	public void setDrivingInfo_id(Integer drivingInfo_id) {
		this.drivingInfo_id = drivingInfo_id;
	}
	
	public String getDtc_code() {
		return dtc_code;
	}
	public void setDtc_code(String dtc_code) {
		this.dtc_code = dtc_code;
	}
	
	public String getDtc_desc() {
		return dtc_desc;
	}
	public void setDtc_desc(String dtc_desc) {
		this.dtc_desc = dtc_desc;
	}
	
	public String getPart_name() {
		return part_name;
	}
	public void setPart_name(String part_name) {
		this.part_name = part_name;
	}
	
	public String getPart_code() {
		return part_code;
	}
	public void setPart_code(String part_code) {
		this.part_code = part_code;
	}
	
	public String getReg_date() {
		return reg_date;
	}	
	public void setReg_date(String reg_date) {
		this.reg_date = reg_date;
	}
	public String getCheck_date() {
		return check_date;
	}
	public void setCheck_date(String check_date) {
		this.check_date = check_date;
	}
	

}
