/*
 * Stores one repair shop linked to a vehicle in the repairshop table. A shop row has local and
 * server ids, the shop's own identifier string, a name, phone, auth code, owner name and address.
 * The accessors read and write the public fields directly.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "repairshop")
public class MRepairShop extends Entity
{

	/**
	 * Integer primary key of the local row; repairshopid below is a separate String column.
	 */
	@Column(name = "id", primaryKey = true)
	public int id;

	/**
	 * The column is named vehicleinfovid, while the field and its accessors use vehicleinfoid.
	 */
	@Column(name = "vehicleinfovid")
	public int vehicleinfoid;
	
	@Column(name = "serverid")
	public int serverid;
	
	/**
	 * Kept as a String, so identifiers with leading zeros or letters are stored unchanged.
	 */
	@Column(name = "repairshop_id")
	public String repairshopid;

	@Column(name = "repairshop_name")
	public String repairshopname;

	@Column(name = "repairshop_phone")
	public String repairshopphone;
	
	@Column(name = "repairshop_auth_code")
	public String repairShopAuthCode;
	
	@Column(name = "owner_name")
	public String ownerName;
	
	@Column(name = "address")
	public String address;
	
	
	public String getRepairShopAuthCode() {
		return repairShopAuthCode;
	}

	public void setRepairShopAuthCode(String repairShopAuthCode) {
		this.repairShopAuthCode = repairShopAuthCode;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Every String starts null and every int starts at zero.
	 */
	public MRepairShop()
	{

	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getVehicleinfoid()
	{
		return vehicleinfoid;
	}

	public void setVehicleinfoid(int vehicleinfoid)
	{
		this.vehicleinfoid = vehicleinfoid;
	}

	public int getServerid() {
		return serverid;
	}

	public void setServerid(int serverid) {
		this.serverid = serverid;
	}

	public String getRepairshopid()
	{
		return repairshopid;
	}

	public void setRepairshopid(String repairshopid)
	{
		this.repairshopid = repairshopid;
	}

	public String getRepairshopname()
	{
		return repairshopname;
	}

	public void setRepairshopname(String repairshopname)
	{
		this.repairshopname = repairshopname;
	}

	public String getRepairshopphone()
	{
		return repairshopphone;
	}

	public void setRepairshopphone(String repairshopphone)
	{
		this.repairshopphone = repairshopphone;
	}

}
