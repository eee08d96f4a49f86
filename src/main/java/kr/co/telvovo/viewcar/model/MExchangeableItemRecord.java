/*
 * Holds one exchange history entry in the exchangeableitemrecord table. It links to an item
 * through exchangeableItemId and to that item's code through exchangeableItemCode. It has plain
 * accessors only, and nothing here checks that the id and the code belong to the same item.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

/*
 * 주기별 교환 내역 상세 
 * */
@Table(name = "exchangeableitemrecord")
public class MExchangeableItemRecord extends Entity
{

	@Column(name = "EXCHANGEABLEITEM_ID")
	public int exchangeableItemId;

	@Column(name = "EXCHANGEABLEITEM_CODE")
	public int exchangeableItemCode;

	/**
	 * Primary key of this record; exchangeableItemId above is the link to the item, not this row's
	 * key.
	 */
	@Column(name = "EXCHANGEABLEITEM_RECORD_ID", primaryKey = true)
	public int exchangeableItemRecordID;

	/**
	 * Stored as text, so its format is whatever the caller writes.
	 */
	@Column(name = "REG_DATE")
	public String regDate;

	/**
	 * agent and distance are private, so code outside the class reaches them only through their
	 * getters and setters.
	 */
	@Column(name = "AGENT")
	private String agent;

	@Column(name = "DISTANCE")
	private int distance;

	public MExchangeableItemRecord()
	{

	}

	public String getAgent()
	{
		return agent;
	}

	public void setAgent(String agent)
	{
		this.agent = agent;
	}

	public int getExchangeableItemRecordID()
	{
		return exchangeableItemRecordID;
	}

	public void setExchangeableItemRecordID(int exchangeableItemRecordID)
	{
		this.exchangeableItemRecordID = exchangeableItemRecordID;
	}

	public int getExchangeableItemId()
	{
		return exchangeableItemId;
	}

	public void setExchangeableItemId(int exchangeableItemId)
	{
		this.exchangeableItemId = exchangeableItemId;
	}

	public int getExchangeableItemCode()
	{
		return exchangeableItemCode;
	}

	public void setExchangeableItemCode(int exchangeableItemCode)
	{
		this.exchangeableItemCode = exchangeableItemCode;
	}

	public String getRegDate()
	{
		return regDate;
	}

	public void setRegDate(String regDate)
	{
		this.regDate = regDate;
	}

	public int getDistance()
	{
		return distance;
	}

	public void setDistance(int distance)
	{
		this.distance = distance;
	}

}
