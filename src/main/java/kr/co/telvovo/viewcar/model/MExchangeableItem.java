/*
 * Holds one row of the exchangeableitem table through ORMDroid's Entity mapping. Each row has a
 * vehicle and item code, a replacement period, the distance recorded at the last update and the
 * next distance. The fields are public and are mirrored by plain getters and setters, so both
 * routes read and write the same state. No method computes one distance from another.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

/*
 * 교환주기 및 다음거리 
 * */
@Table(name = "exchangeableitem")
public class MExchangeableItem extends Entity
{
	/**
	 * Copies all seven mapped fields from item, including the primary key exchangeableItemID, so
	 * the copy points at the same row. item must not be null, or the first getter call throws
	 * NullPointerException.
	 */
	public MExchangeableItem(MExchangeableItem item)
	{
		exchangeableItemID = item.getExchangeableItemID();
		code = item.getCode();
		server_item_id = item.getServer_item_id();
		iVehcileID = item.getiVehcileID();
		nextPoint = item.getNextPoint();
		periodic = item.getPeriodic();
		pointAtUpdated = item.getPointAtUpdated();
	}

	/**
	 * Primary key of the local row, kept apart from server_item_id.
	 */
	@Column(name = "EXCHANGEABLEITEM_ID", primaryKey = true)
	public int exchangeableItemID;

	/**exchangexbleitem 에 대한 고유 코드 - 부품코드 & 부품카테고리코드*/
	@Column(name = "ITEMCODE")
	public int code;

	/**서버에서 사용하는 아이템 아이디*/
	@Column(name = "server_item_id")
	public int server_item_id;
	
	/**차량 아이디*/
	@Column(name = "VEHICLE_ID")
	public int iVehcileID;
	
	/**교환주기*/
	@Column(name = "PERIODIC")
	public int periodic;

	/**교환 주행거리 (마지막 차량 교환시 누적 거리)*/
	@Column(name = "POINT_AT_UPDATED")
	public int pointAtUpdated;
	
	/**다음 교환 주행거리*/
	@Column(name = "NEXT_POINT")
	public int nextPoint;

	public MExchangeableItem()
	{
	}

	public int getExchangeableItemID()
	{
		return exchangeableItemID;
	}

	public void setExchangeableItemID(int exchangeableItemID)
	{
		this.exchangeableItemID = exchangeableItemID;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public int getServer_item_id() {
		return server_item_id;
	}

	public void setServer_item_id(int server_item_id) {
		this.server_item_id = server_item_id;
	}

	public int getPeriodic()
	{
		return periodic;
	}

	public void setPeriodic(int periodic)
	{
		this.periodic = periodic;
	}

	public int getPointAtUpdated()
	{
		return pointAtUpdated;
	}

	public void setPointAtUpdated(int pointAtUpdated)
	{
		this.pointAtUpdated = pointAtUpdated;
	}

	public int getNextPoint()
	{
		return nextPoint;
	}

	public void setNextPoint(int nextPoint)
	{
		this.nextPoint = nextPoint;
	}

	public int getiVehcileID()
	{
		return iVehcileID;
	}

	public void setiVehcileID(int iVehcileID)
	{
		this.iVehcileID = iVehcileID;
	}

}
