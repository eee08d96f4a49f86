/*
 * Keeps a per-vehicle driving summary in the "drivinginfo" table. It holds the vehicle info id and
 * the total distance, with a flag for whether that distance has been set. It also points to the
 * latest driving record and the latest DTC record, with their times. Because it extends ormdroid's
 * Entity, the public annotated fields are its persisted columns, and each accessor only reads or
 * writes one field.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

import java.util.Date;

/**
 * 드라이빙 정보(키 생성시 변하지 않는 값을 가지고 있는)
 *
 */


@Table(name="drivinginfo")
public class MDrivingInfo extends Entity {

	
	//등록된 id값
	@Column(name="drivinginfo_id",primaryKey = true)
	public int id;
	
	
	//차량 정보 id값
	@Column(name="vehicleinfo_id")
	public int vehicleinfoid;
	
	
	//총 주행거리
	@Column(name="total_distance")
	public int totaldistance;
	
	
	//총 주행거리 저장여부
	@Column(name="is_set_total_distance")
	public int issettotaldistance;
	
	/**
	 * The flag is an int rather than a boolean, so it holds whatever integer the caller sets.
	 */
	public int getIssettotaldistance() {
		return issettotaldistance;
	}
	public void setIssettotaldistance(int issettotaldistance) {
		this.issettotaldistance = issettotaldistance;
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getVehicleinfoid() {
		return vehicleinfoid;
	}
	public void setVehicleinfoid(int vehicleinfoid) {
		this.vehicleinfoid = vehicleinfoid;
	}
	public int getTotaldistance() {
		return totaldistance;
	}
	public void setTotaldistance(int totaldistance) {
		this.totaldistance = totaldistance;
	}
	
	
	/**
	 * The latest-record columns are declared below these accessors; where a field sits in the
	 * source does not change how Java resolves it.
	 */
	public int getLatestdrid() {
		return latestdrid;
	}
	public void setLatestdrid(int latestdrid) {
		this.latestdrid = latestdrid;
	}
	/**
	 * Date fields start as null, so these getters return null until a time is set.
	 */
	public Date getLatest_dr_time() {
		return latest_dr_time;
	}
	public void setLatest_dr_time(Date latest_dr_time) {
		this.latest_dr_time = latest_dr_time;
	}
	
	public String getLatestdtcode() {
		return latestdtcode;
	}
	public void setLatestdtcode(String latestdtcode) {
		this.latestdtcode = latestdtcode;
	}
	
	public int getLatestdtrid() {
		return latestdtrid;
	}
	public void setLatestdtrid(int latestdtrid) {
		this.latestdtrid = latestdtrid;
	}
	public Date getLatest_dtcr_time() {
		return latest_dtcr_time;
	}
	public void setLatest_dtcr_time(Date latest_dtcr_time) {
		this.latest_dtcr_time = latest_dtcr_time;
	}



	/**
	 * 가장최근의 드라이빙 레코드 id
	 */
	@Column(name="latest_dr_id")
	public int latestdrid;
	
	
	/**
	 * 최신 드라이빙 레코드 끝난 시간
	 */
	@Column(name="latest_dr_time")
	public Date latest_dr_time;
	
	
	/**
	 * 최신 dtc_code
	 */
	@Column(name="latest_dtc_code")
	public String latestdtcode;
	
	/**
	 * 최신 dtcr  id
	 */
	@Column(name="latest_dtcr_id")
	public int latestdtrid;
	
	/**
	 * 최신 dtcr 끝난 시간
	 */
	@Column(name="latest_dtcr_time")
	public Date latest_dtcr_time;
	
	
}
