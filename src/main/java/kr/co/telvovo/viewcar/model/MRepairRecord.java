/*
 * Stores one repair record in the repairrecord table. A record has vehicle and server-id link
 * columns, a date, a remark, cost and VAT totals, payment splits by method, the worker, the
 * odometer distance, a text list of repaired items and the shop name. Every amount is an
 * independent int with a plain getter and setter, so no total is derived from its parts here.
 * Whoever fills the object is responsible for keeping the amounts consistent. The detailed work
 * lines are MRepairWork rows, which MRepairRecordContainer can pair with a record.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "repairrecord")
public class MRepairRecord extends Entity
{

	/**
	 * Local primary key, kept apart from server_id in column repairrecord_server_id.
	 */
	@Column(name = "repairrecord_id", primaryKey = true)
	public int id;

	/**
	 * Vehicle link in column vehicle_info_id. vehicle_ID below maps a second column,
	 * VEHICLEINFO_ID, and the two are read and written separately.
	 */
	@Column(name = "vehicle_info_id")
	public int vehicleinfoid;
	
	@Column(name = "repairrecord_server_id")
	public int server_id;
	
	@Column(name = "CREATED_DATE")
	public String createdDate;
	
	@Column(name = "REMARK")
	public String remark;
	
	/**
	 * Material and labor totals; totalAmount is its own column and is not computed from these two.
	 */
	@Column(name = "TOTAL_MCOST")
	public int totalMCost;
	
	@Column(name = "TOTAL_LCOST")
	public int totalLCost;
	
	@Column(name = "TOTAL_AMOUNT")
	public int totalAmount;
	
	@Column(name = "CARD_VAT")
	public int cardVat;

	@Column(name = "CASH_VAT")
	public int cashVat;

	/**
	 * totalPayment is stored as given; the card, cash, discount, coupon and credit parts are not
	 * summed into it anywhere in this class.
	 */
	@Column(name = "TOTAL_PAYMENT")
	public int totalPayment;

	@Column(name = "CARD_PAYMENT")
	public int cardPayment;

	@Column(name = "CASH_PAYMENT")
	public int cashPayment;
	
	@Column(name = "DISCOUNT_PAYMENT")
	public int discountPayment;

	@Column(name = "COUPON_PAYMENT")
	public int couponPayment;

	@Column(name = "CREDIT_PAYMENT")
	public int creditPayment;
	
	@Column(name = "WORKER")
	public String worker;
	
	@Column(name = "TOTAL_DISTANCE")
	public int totalDistance;

	/**
	 * The repaired items are held as a single String, so any list structure depends on how callers
	 * encode it.
	 */
	@Column(name = "REPAIR_ITEM_LIST")
	public String repairitemlist;

	@Column(name = "VEHICLEINFO_ID")
	public int vehicle_ID;
	
	@Column(name = "REPAIRSHOP_NAME")
	public String repairShopName;

	public MRepairRecord()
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

	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public int getVehicleinfoid()
	{
		return vehicleinfoid;
	}

	public void setVehicleinfoid(int vehicleinfoid)
	{
		this.vehicleinfoid = vehicleinfoid;
	}

	public String getCreatedDate()
	{
		return createdDate;
	}

	public void setCreatedDate(String createdDate)
	{
		this.createdDate = createdDate;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public int getTotalMCost()
	{
		return totalMCost;
	}

	public void setTotalMCost(int totalMCost)
	{
		this.totalMCost = totalMCost;
	}

	public int getTotalLCost()
	{
		return totalLCost;
	}

	public void setTotalLCost(int totalLCost)
	{
		this.totalLCost = totalLCost;
	}

	public int getTotalAmount()
	{
		return totalAmount;
	}

	public void setTotalAmount(int totalAmount)
	{
		this.totalAmount = totalAmount;
	}

	public int getCardVat()
	{
		return cardVat;
	}

	public void setCardVat(int cardVat)
	{
		this.cardVat = cardVat;
	}

	public int getCashVat()
	{
		return cashVat;
	}

	public void setCashVat(int cashVat)
	{
		this.cashVat = cashVat;
	}

	public int getTotalPayment()
	{
		return totalPayment;
	}

	public void setTotalPayment(int totalPayment)
	{
		this.totalPayment = totalPayment;
	}

	public int getCardPayment()
	{
		return cardPayment;
	}

	public void setCardPayment(int cardPayment)
	{
		this.cardPayment = cardPayment;
	}

	public int getCashPayment()
	{
		return cashPayment;
	}

	public void setCashPayment(int cashPayment)
	{
		this.cashPayment = cashPayment;
	}

	public int getDiscountPayment()
	{
		return discountPayment;
	}

	public void setDiscountPayment(int discountPayment)
	{
		this.discountPayment = discountPayment;
	}

	public int getCouponPayment()
	{
		return couponPayment;
	}

	public void setCouponPayment(int couponPayment)
	{
		this.couponPayment = couponPayment;
	}

	public int getCreditPayment()
	{
		return creditPayment;
	}

	public void setCreditPayment(int creditPayment)
	{
		this.creditPayment = creditPayment;
	}

	public String getWorker()
	{
		return worker;
	}

	public void setWorker(String worker)
	{
		this.worker = worker;
	}

	public int getTotalDistance()
	{
		return totalDistance;
	}

	public void setTotalDistance(int totalDistance)
	{
		this.totalDistance = totalDistance;
	}

	/**
	 * Reads the field mapped to VEHICLEINFO_ID, not vehicleinfoid.
	 */
	public int getVehicle_ID()
	{
		return vehicle_ID;
	}

	public void setVehicle_ID(int vehicle_ID)
	{
		this.vehicle_ID = vehicle_ID;
	}

	public String getRepairShopName()
	{
		return repairShopName;
	}

	public void setRepairShopName(String repairShopName)
	{
		this.repairShopName = repairShopName;
	}

	public String getRepairitemlist() {
		return repairitemlist;
	}

	public void setRepairitemlist(String repairitemlist) {
		this.repairitemlist = repairitemlist;
	}
}
