/*
 * Describes a usage-guide entry with the same registration, title, contents, read count and
 * administrator columns as the notice model, and it also names the "appnotice" table. Each field
 * is public and has a getter and setter that only box or unbox it.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Table;

@Table(name="appnotice")	
public class MAppUsageGuide {
	/**
	 * The key column is app_usage_guide while the Java field is appUsageGuideID; only the
	 * annotation's name decides which column is read.
	 */
	@Column(name="app_usage_guide",primaryKey = true) 	
	public int		appUsageGuideID;      	// entity id
	@Column(name="reg_date")    			
	public String	regdate;		    	// 등록 날짜
	@Column(name="read_count") 				
	public int		read_count; 			// 조회수
	@Column(name="contents")                
	public String	contents;               // 내용
	@Column(name="title")           	    
	public String	title;           		// 제목
	@Column(name="reg_administrator_id")	
	public int		reg_administrator_id;	// 관리자 id
	@Column(name="reg_administrator_name")	
	public String	reg_administrator_name;	// 관리자 이름
	
	public Integer getAppUsageGuideID() {
		return appUsageGuideID;
	}
	/**
	 * Unboxing means a null argument throws NullPointerException, and the read count and
	 * administrator id setters behave the same way.
	 */
	public void setAppUsageGuideID(Integer appUsageGuideID) {
		this.appUsageGuideID = appUsageGuideID;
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
