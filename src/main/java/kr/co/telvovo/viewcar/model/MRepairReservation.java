/*
 * Stores one repair booking in the repairreservation table. A booking ties a vehicle to a repair
 * shop and to the registering administrator. It also holds registration and reservation dates,
 * free-text contents, the shop user's name and a cancellation marker. All values pass through
 * plain accessors without parsing or checks.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "repairreservation")
public class MRepairReservation extends Entity
{

	/**
	 * Local primary key, separate from the server_id column below.
	 */
	@Column(name = "reservation_id", primaryKey = true)
	public int reservationID;
	
	@Column(name = "server_id")
	public int serverID;

	@Column(name = "vehicle_id")
	public int vehicleID;

	@Column(name = "repairshop_id")
	public int repairshopID;
	
	@Column(name = "reg_administrator_id")
	public int regAdministratorID;
	
	/**
	 * Both dates are Strings, so sorting or comparing them depends on the text format callers use.
	 */
	@Column(name = "reg_date")
	public String regDate;
	
	@Column(name = "reservation_date")
	public String reservationDate;
	
	@Column(name = "contents")
	public String contents;
	
	/**
	 * Holds the shop user's name as text, not MRepairShopUser's key.
	 */
	@Column(name = "repairshop_user_name")
	public String repairshopUserNAME;

	/**
	 * A String rather than a boolean, and the class defines no fixed set of values for it.
	 */
	@Column(name = "canceled")
	public String canceled;
	
	public MRepairReservation()
	{

	}

	public String getCanceled() {
		return canceled;
	}

	public void setCanceled(String canceled) {
		this.canceled = canceled;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public int getReservationID() {
		return reservationID;
	}

	public void setReservationID(int reservationID) {
		this.reservationID = reservationID;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getReservationDate() {
		return reservationDate;
	}

	public void setReservationDate(String reservationDate) {
		this.reservationDate = reservationDate;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getRepairshopUserNAME() {
		return repairshopUserNAME;
	}

	public void setRepairshopUserNAME(String repairshopUserNAME) {
		this.repairshopUserNAME = repairshopUserNAME;
	}

	public int getRegAdministratorID() {
		return regAdministratorID;
	}

	public void setRegAdministratorID(int regAdministratorID) {
		this.regAdministratorID = regAdministratorID;
	}

	public int getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}

	public int getRepairshopID() {
		return repairshopID;
	}

	public void setRepairshopID(int repairshopID) {
		this.repairshopID = repairshopID;
	}

	
}
