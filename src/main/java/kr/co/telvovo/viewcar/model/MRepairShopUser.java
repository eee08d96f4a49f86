/*
 * Stores a repair shop user name tied to a vehicle in the repairshopuser table, with local and
 * server ids and plain accessors.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "repairshopuser")
public class MRepairShopUser extends Entity
{

	/**
	 * Primary key; the field and its accessors are spelled reparShopUserId, while the column is
	 * repairshop_user_id.
	 */
	@Column(name = "repairshop_user_id", primaryKey = true)
	public int reparShopUserId;
	
	@Column(name = "server_id")
	public int serverID;

	@Column(name = "vehicle_id")
	public int vehicleID;

	/**
	 * MRepairReservation has a column with the same name in its own table. It holds the name as
	 * text and does not refer to this row's key.
	 */
	@Column(name = "repairshop_user_name")
	public String repairShopUserName;
	
	public MRepairShopUser()
	{

	}

	public int getReparShopUserId() {
		return reparShopUserId;
	}

	public void setReparShopUserId(int reparShopUserId) {
		this.reparShopUserId = reparShopUserId;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getRepairShopUserName() {
		return repairShopUserName;
	}

	public void setRepairShopUserName(String repairShopUserName) {
		this.repairShopUserName = repairShopUserName;
	}

	public int getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(int vehicleID) {
		this.vehicleID = vehicleID;
	}

	
	
	
}
