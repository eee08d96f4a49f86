/*
 * Stores one work line of a repair in the repairwork table: category and part names, material
 * cost, labor cost and amount. repair_record_id ties the line to an MRepairRecord, but the class
 * itself does not check that link.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

@Table(name = "repairwork")
public class MRepairWork extends Entity
{
	@Column(name = "repairwork_id", primaryKey = true)
	public int repair_work_id;

	/**
	 * A link by value only; nothing here loads or validates the record it names.
	 */
	@Column(name = "repair_record_id")
	public int repair_record_id;

	@Column(name = "category_name")
	public String category_name;
	
	@Column(name = "part_name")
	public String part_name;
	
	/**
	 * materialCost, laborCost and amount are separate columns. amount is not computed from the two
	 * costs, so a caller who sets the costs must also set amount if the three should agree.
	 */
	@Column(name = "MATERIAL_COST")
	public int materialCost;
	
	@Column(name = "LABOR_COST")
	public int laborCost;

	@Column(name = "AMOUNT")
	public int amount;

	

	public MRepairWork()
	{

	}
	

	public int getRepair_record_id()
	{
		return repair_record_id;
	}



	public void setRepair_record_id(int repair_record_id)
	{
		this.repair_record_id = repair_record_id;
	}



	public int getRepair_work_id()
	{
		return repair_work_id;
	}



	public void setRepair_work_id(int repair_work_id)
	{
		this.repair_work_id = repair_work_id;
	}



	public String getCategory_name()
	{
		return category_name;
	}



	public void setCategory_name(String category_name)
	{
		this.category_name = category_name;
	}



	public String getPart_name()
	{
		return part_name;
	}



	public void setPart_name(String part_name)
	{
		this.part_name = part_name;
	}



	public int getMaterialCost()
	{
		return materialCost;
	}



	public void setMaterialCost(int materialCost)
	{
		this.materialCost = materialCost;
	}



	public int getLaborCost()
	{
		return laborCost;
	}



	public void setLaborCost(int laborCost)
	{
		this.laborCost = laborCost;
	}



	public int getAmount()
	{
		return amount;
	}



	public void setAmount(int amount)
	{
		this.amount = amount;
	}



	

	

}
