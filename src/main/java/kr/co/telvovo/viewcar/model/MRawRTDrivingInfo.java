/*
 * Stores one real-time driving sample from the device in the rtdrivinginfo table. A sample has a
 * capture time, several int event fields (acc, zeroacc, decc, decczero, breakonff), phone use,
 * voltage, coolant temperature, position, engine speed and vehicle speed. Each field has a
 * matching getter and setter that reads or writes it directly, with no conversion or range check.
 * The local primary key id is separate from vidcode, the identifier string that comes from the
 * device.
 */
package kr.co.telvovo.viewcar.model;

import com.roscopeco.ormdroid.Column;
import com.roscopeco.ormdroid.Entity;
import com.roscopeco.ormdroid.Table;

/*
 * 차량정보에 대한 OBD 정보를 저장하는 테이블 
 * */
@Table(name = "rtdrivinginfo")
public class MRawRTDrivingInfo extends Entity
{
	/** 장치에서 받아서 저장하는 인식 코드 */
	@Column(name = "vidcode")
	public String vidcode;

	/** 장치에서 측정한 기록 시간 */
	@Column(name = "curDate")
	public long curDate;

	/** 속도 알람 기록 */
	@Column(name = "acc")
	public int acc;

	/** 속도 알람 기록 */
	@Column(name = "zeroacc")
	public int zeroacc;
	
	/** 속도 알람 기록 */
	@Column(name = "decc")
	public int decc;
	

	/** 브레이크 작동 기록 */
	@Column(name = "breakonoff")
	public int breakonff;

	/** 속도 알람 기록 */
	@Column(name = "decczero")
	public int decczero;
	

	/** 전화사용중 */
	@Column(name = "phoneuse")
	public int phoneuse;

	/** 차량 전압 */
	@Column(name = "voltage")
	public float voltage;

	/** 차량 냉각수 정도 */
	@Column(name = "coolantemp")
	public float coolantemp;

	/** 차량 위치 상태 */
	@Column(name = "latitude")
	public double latitude;

	/** 차량 위치 상태 */
	@Column(name = "longitude")
	public double longitude;

	/** 차량 위치 상태 */
	@Column(name = "altitude")
	public double altitude;

	/** 엔진 회전수 */
	@Column(name = "rpm")
	public int rpm;

	/** 속도 */
	@Column(name = "speed")
	public int speed;

	/** 로컬 디비에서 사용하는 코드 */
	@Column(name = "rtdrivinginfo_id", primaryKey = true)
	public int id;

	/**
	 * Leaves every numeric field at zero and vidcode null until they are set.
	 */
	public MRawRTDrivingInfo()
	{
	}

	public int getDecczero()
	{
		return decczero;
	}

	public void setDecczero(int decczero)
	{
		this.decczero = decczero;
	}

	/**
	 * The field and its accessors are spelled breakonff, while the column name breakonoff comes
	 * only from the annotation. Renaming the field does not change the column.
	 */
	public int getBreakonff()
	{
		return breakonff;
	}

	public void setBreakonff(int breakonff)
	{
		this.breakonff = breakonff;
	}

	public int getPhoneuse()
	{
		return phoneuse;
	}

	public void setPhoneuse(int phoneuse)
	{
		this.phoneuse = phoneuse;
	}

	public String getVidcode()
	{
		return vidcode;
	}

	public void setVidcode(String vidcode)
	{
		this.vidcode = vidcode;
	}

	public float getCoolantemp()
	{
		return coolantemp;
	}

	public void setCoolantemp(float coolantemp)
	{
		this.coolantemp = coolantemp;
	}

	public float getVoltage()
	{
		return voltage;
	}

	public void setVoltage(float voltage)
	{
		this.voltage = voltage;
	}

	public int getZeroacc()
	{
		return zeroacc;
	}

	public void setZeroacc(int zeroacc)
	{
		this.zeroacc = zeroacc;
	}

	public int getAcc()
	{
		return acc;
	}

	public void setAcc(int acc)
	{
		this.acc = acc;
	}

	public int getDecc()
	{
		return decc;
	}

	public void setDecc(int decc)
	{
		this.decc = decc;
	}

	/**
	 * Local primary key of the row, not the device's vidcode.
	 */
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Raw long timestamp exactly as set by the caller; this class does not interpret its unit.
	 */
	public long getCurDate()
	{
		return curDate;
	}

	public void setCurDate(long curDate)
	{
		this.curDate = curDate;
	}

	/**
	 * Latitude, longitude and altitude are independent doubles; nothing here keeps them consistent
	 * with each other or with curDate.
	 */
	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getAltitude()
	{
		return altitude;
	}

	public void setAltitude(double altitude)
	{
		this.altitude = altitude;
	}

	public int getRpm()
	{
		return this.rpm;
	}

	/**
	 * Accepts any int unchanged, negative values included.
	 */
	public void setRpm(int newRpm)
	{
		this.rpm = newRpm;
	}

	public int getSpeed()
	{
		return this.speed;
	}

	public void setSpeed(int newSpeed)
	{
		this.speed = newSpeed;
	}
}
