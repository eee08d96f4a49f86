/*
 * Carries one FAQ entry with column names for the appnotice table; unlike the other model classes
 * here, it does not extend Entity. Its fields are primitive ints and Strings, while several
 * accessors box or unbox them as Integer.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Table;

@Table(name = "appnotice")
public class MHomepageFAQItem
{

	@Column(name = "faqID", primaryKey = true)
	public int faqID;

	@Column(name = "title")
	public String title;

	@Column(name = "regAdministratorID")
	public int regAdministratorID;

	@Column(name = "regAdministratorName")
	public String regAdministratorName;

	@Column(name = "regDate")
	public String regDate;

	/**
	 * Primitive counter, so an unset value reads as 0.
	 */
	@Column(name = "readCount")
	public int readCount;

	@Column(name = "contents")
	public String contents;

	@Column(name = "classified")
	public String classified;

	public MHomepageFAQItem()
	{

	}

	/**
	 * Boxes the int field, so it never returns null.
	 */
	public Integer getFaqID()
	{
		return faqID;
	}

	/**
	 * Writes faqID despite its name. A null argument throws NullPointerException on unboxing, and
	 * so does a null passed to setRead_count or setReg_administrator_id.
	 */
	public void setAppUsageGuideID(Integer faqID)
	{
		this.faqID = faqID;
	}

	public String getRegdate()
	{
		return regDate;
	}

	public void setRegdate(String regdate)
	{
		this.regDate = regdate;
	}

	public Integer getRead_count()
	{
		return readCount;
	}

	public void setRead_count(Integer read_count)
	{
		this.readCount = read_count;
	}

	public String getContents()
	{
		return contents;
	}

	public void setContents(String contents)
	{
		this.contents = contents;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Integer getReg_administrator_id()
	{
		return regAdministratorID;
	}

	public void setReg_administrator_id(Integer reg_administrator_id)
	{
		this.regAdministratorID = reg_administrator_id;
	}

	public String getReg_administrator_name()
	{
		return regAdministratorName;
	}

	public void setReg_administrator_name(String reg_administrator_name)
	{
		this.regAdministratorName = reg_administrator_name;
	}

}
