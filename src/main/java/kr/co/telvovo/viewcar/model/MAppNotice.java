/*
 * Holds one row of the "appnotice" table through ormdroid column annotations, with primitive
 * fields exposed by boxed accessors. The primary key is app_notice_id. regdate keeps the
 * registration date as a raw string and is never parsed.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Table;

/**
 * 공지사항과 이용가이드 항목들에 해당.
 */


@Table(name="appnotice")	
public class MAppNotice {
	/**
	 * The annotation's name, not the field name, selects the column, so a field such as regdate
	 * can be renamed without moving data.
	 */
	@Column(name="app_notice_id",primaryKey = true)
	public int		app_notice_id;      	
	@Column(name="reg_date")
	public String	regdate;		   
	@Column(name="read_count")
	public int		read_count; 		
	@Column(name="contents")
	public String	contents;              
	@Column(name="title")
	public String	title;           
	@Column(name="reg_administrator_id")
	public int		reg_administrator_id;
	@Column(name="reg_administrator_name")
	public String	reg_administrator_name;

	
	public Integer getApp_notice_id() {
		return app_notice_id;
	}
	/**
	 * Integer parameters are unboxed into int fields, so passing null to this or any other Integer
	 * setter here throws NullPointerException.
	 */
	public void setApp_notice_id(Integer app_notice_id) {
		this.app_notice_id = app_notice_id;
	}	
	
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	
	public Integer getRead_count() {
		return read_count;
	}
	public void setRead_count(Integer read_count) {
		this.read_count = read_count;
	}
	
	public String getContents() {
		return contents;
	}
	public void setContents(String contents) {
		this.contents = contents;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Integer getReg_administrator_id() {
		return reg_administrator_id;
	}
	public void setReg_administrator_id(Integer reg_administrator_id) {
		this.reg_administrator_id = reg_administrator_id;
	}
	
	public String getReg_administrator_name() {
		return reg_administrator_name;
	}
	public void setReg_administrator_name(String reg_administrator_name) {
		this.reg_administrator_name = reg_administrator_name;
	}
	
}
