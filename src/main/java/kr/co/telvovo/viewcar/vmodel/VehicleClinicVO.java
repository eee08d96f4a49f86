/*
 * Holds values for vehicle-maintenance screens as a mutable bean. It stores search and paging
 * inputs, trouble-code issue rows, per-part consumable status (a flag, a percentage and a maximum
 * for each part), vehicle and model details, and repair records with their costs. Each property is
 * a private field with a plain getter and setter, and nearly all of them are Strings, so no value
 * is parsed, range-checked or derived from another. The one static method, getFieldName, turns an
 * integer part code into the name prefix its consumable fields share. No call order is required,
 * and fields left unset stay null.
 */
package kr.co.telvovo.viewcar.vmodel;

/**
 * There is no declared constructor, so the default no-argument one is used and every field starts
 * as null until its setter runs.
 */
public class VehicleClinicVO {

/**
 * Holds whatever the caller passes, including null or an empty string; nothing in the class reads
 * it except its own getter.
 */
private String searchTab;

	
	public String getSearchTab() {
		return searchTab;
	}

	public void setSearchTab(String searchTab) {
		this.searchTab = searchTab;
	}


	//remain
	private String remain;
	//max
	private String max;
	
	/**
	 * remain and max are independent Strings; nothing here parses them or checks that one is not
	 * larger than the other, so any numeric meaning is up to the code that sets and reads them.
	 */
	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}




	
	
	/**
	 * The accessors keep this spelling (getFeild/setFeild), so the property name seen through the
	 * getter and setter is "feild".
	 */
	private String feild;
	//회원의 차 아이디
	private String searchVehicleId;
	
		/**
		 * Returns the stored reference unchanged; null if setFeild was never called.
		 */
		public String getFeild() {
			return feild;
		}

		public void setFeild(String feild) {
			this.feild = feild;
		}

		/**
		 * searchVehicleId is kept apart from vehicleId further down; setting one never updates the
		 * other.
		 */
		public String getSearchVehicleId() {
			return searchVehicleId;
		}

		public void setSearchVehicleId(String searchVehicleId) {
			this.searchVehicleId = searchVehicleId;
		}
		
		//Page Form 전송 Index
		private String pageFrmIndex;
		
		/**
		 * Stored as a String, so an index such as "2" is not turned into a number here and a
		 * non-numeric value is accepted.
		 */
		public String getPageFrmIndex() {
			return pageFrmIndex;
		}

		public void setPageFrmIndex(String pageFrmIndex) {
			this.pageFrmIndex = pageFrmIndex;
		}

		
		//Dtc Desc 축약.
		private String itemIssueShort;
		/**
		 * Nothing in the class derives dtcDescShort from dtcDesc or itemIssueShort from itemIssue;
		 * each short form is set on its own, so a caller that changes the full text must also set
		 * the short one to keep them matching.
		 */
		private String dtcDescShort;
		
		public String getItemIssueShort() {
			return itemIssueShort;
		}

		public void setItemIssueShort(String itemIssueShort) {
			this.itemIssueShort = itemIssueShort;
		}

		public String getDtcDescShort() {
			return dtcDescShort;
		}

		public void setDtcDescShort(String dtcDescShort) {
			this.dtcDescShort = dtcDescShort;
		}

	
	/**
	 * year is a String, so "2020" and "20" are both stored as given, with no format check.
	 */
	private String year;
	
	//히스토리 아이디
	private String hstrId;
	//DTC Issue List 변수
	private String issueDate;	//발생일자
	/**
	 * issueId and hstrId are separate fields; the class does not link an issue to a history record
	 * by itself.
	 */
	private String issueId;	//발생 아이디
	private String dtcCode;	//DTC Code
	private String dtcDesc;	//DTC Desc
	private String partNm;	//Part Nm	    
	/**
	 * Counts are Strings here; a caller that adds or compares them must parse them first and deal
	 * with null or non-numeric text.
	 */
	private String issueCnt; // 해당 과제가 나타난 횟수.
	/**
	 * itemIssueCnt is stored apart from issueCnt; neither is computed from the other inside this
	 * class.
	 */
	private String itemIssueCnt;// 그룹핑한 과제 나타난 횟수.

	//DTC Issue 아이템명
	private String itemIssue;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getHstrId() {
		return hstrId;
	}

	public void setHstrId(String hstrId) {
		this.hstrId = hstrId;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getDtcCode() {
		return dtcCode;
	}

	public void setDtcCode(String dtcCode) {
		this.dtcCode = dtcCode;
	}

	public String getDtcDesc() {
		return dtcDesc;
	}

	public void setDtcDesc(String dtcDesc) {
		this.dtcDesc = dtcDesc;
	}

	public String getPartNm() {
		return partNm;
	}

	public void setPartNm(String partNm) {
		this.partNm = partNm;
	}

	public String getItemIssueCnt() {
		return itemIssueCnt;
	}

	public void setItemIssueCnt(String itemIssueCnt) {
		this.itemIssueCnt = itemIssueCnt;
	}

	public String getItemIssue() {
		return itemIssue;
	}

	public void setItemIssue(String itemIssue) {
		this.itemIssue = itemIssue;
	}

	//소모품 상태
	private String missionOilAFlag;
	/**
	 * Each consumable part has a Flag field and a Per field named prefix + "Flag" and prefix +
	 * "Per", where prefix is the value getFieldName returns for that part's code.
	 */
	private String missionOilAPer;
	private String missionOilMFlag;
	private String missionOilMPer;
	private String batteryFlag;
	private String batteryPer;
	/**
	 * antiFrieeze is its own value with getAntiFrieeze/setAntiFrieeze. It is a different field
	 * from antiFreeze, which is declared further down with getAntiFreeze/setAntiFreeze, and
	 * setting one leaves the other unchanged.
	 */
	private String antiFrieeze;
	private String antiFrieezeFlag;
	private String antiFrieezePer;
	
	/**
	 * The break* fields follow the same prefix pattern: getFieldName(4) gives "breakOil", which
	 * with "Flag" and "Per" names breakOilFlag and breakOilPer.
	 */
	private String breakOilFlag;
	private String breakOilPer;
	private String breakPadFFlag;
	private String breakPadFPer;
	private String breakPadBFlag;
	private String breakPadBPer;
	private String engineOilFlag;
	private String engineOilPer;
	private String fuelFillterFlag;
	private String fuelFillterPer;
	private String beltSetFlag;
	private String beltSetPer;
	/**
	 * fulgG and fulgD are separate parts with their own Flag, Per and Max fields, returned for
	 * codes 10 and 11.
	 */
	private String fulgGFlag;	
	private String fulgGPer;
	
	private String fulgDFlag;
	private String fulgDPer;
	private String timmingBeltFlag;
	private String timmingBeltPer;
	private String pwrOilFlag;
	private String pwrOilPer;
	private String antiBacteriaFillterFlag;
	/**
	 * Last field of the status block; getFieldName(14) gives "antiBacteriaFillter", the prefix of
	 * this field and of antiBacteriaFillterFlag.
	 */
	private String antiBacteriaFillterPer;
	
	
	/**
	 * The issueCnt accessors sit here, away from the field's declaration; where they are placed
	 * has no effect on behavior.
	 */
	public String getIssueCnt() {
		return issueCnt;
	}

	public void setIssueCnt(String issueCnt) {
		this.issueCnt = issueCnt;
	}

	/**
	 * Percentage getters return the stored text as-is, so a value such as "85" is not limited to 0
	 * to 100 by this class.
	 */
	public String getMissionOilAFlag() {
		return missionOilAFlag;
	}

	public void setMissionOilAFlag(String missionOilAFlag) {
		this.missionOilAFlag = missionOilAFlag;
	}

	public String getMissionOilAPer() {
		return missionOilAPer;
	}

	public void setMissionOilAPer(String missionOilAPer) {
		this.missionOilAPer = missionOilAPer;
	}

	public String getMissionOilMFlag() {
		return missionOilMFlag;
	}

	public void setMissionOilMFlag(String missionOilMFlag) {
		this.missionOilMFlag = missionOilMFlag;
	}

	public String getMissionOilMPer() {
		return missionOilMPer;
	}

	public void setMissionOilMPer(String missionOilMPer) {
		this.missionOilMPer = missionOilMPer;
	}

	public String getBatteryFlag() {
		return batteryFlag;
	}

	public void setBatteryFlag(String batteryFlag) {
		this.batteryFlag = batteryFlag;
	}

	public String getBatteryPer() {
		return batteryPer;
	}

	public void setBatteryPer(String batteryPer) {
		this.batteryPer = batteryPer;
	}

	public String getAntiFrieeze() {
		return antiFrieeze;
	}

	public void setAntiFrieeze(String antiFrieeze) {
		this.antiFrieeze = antiFrieeze;
	}

	public String getAntiFrieezeFlag() {
		return antiFrieezeFlag;
	}

	public void setAntiFrieezeFlag(String antiFrieezeFlag) {
		this.antiFrieezeFlag = antiFrieezeFlag;
	}

	public String getAntiFrieezePer() {
		return antiFrieezePer;
	}

	public void setAntiFrieezePer(String antiFrieezePer) {
		this.antiFrieezePer = antiFrieezePer;
	}

	public String getBreakOilFlag() {
		return breakOilFlag;
	}

	public void setBreakOilFlag(String breakOilFlag) {
		this.breakOilFlag = breakOilFlag;
	}

	public String getBreakOilPer() {
		return breakOilPer;
	}

	public void setBreakOilPer(String breakOilPer) {
		this.breakOilPer = breakOilPer;
	}

	public String getBreakPadFFlag() {
		return breakPadFFlag;
	}

	public void setBreakPadFFlag(String breakPadFFlag) {
		this.breakPadFFlag = breakPadFFlag;
	}

	public String getBreakPadFPer() {
		return breakPadFPer;
	}

	public void setBreakPadFPer(String breakPadFPer) {
		this.breakPadFPer = breakPadFPer;
	}

	public String getBreakPadBFlag() {
		return breakPadBFlag;
	}

	public void setBreakPadBFlag(String breakPadBFlag) {
		this.breakPadBFlag = breakPadBFlag;
	}

	public String getBreakPadBPer() {
		return breakPadBPer;
	}

	public void setBreakPadBPer(String breakPadBPer) {
		this.breakPadBPer = breakPadBPer;
	}

	public String getEngineOilFlag() {
		return engineOilFlag;
	}

	public void setEngineOilFlag(String engineOilFlag) {
		this.engineOilFlag = engineOilFlag;
	}

	public String getEngineOilPer() {
		return engineOilPer;
	}

	public void setEngineOilPer(String engineOilPer) {
		this.engineOilPer = engineOilPer;
	}

	public String getFuelFillterFlag() {
		return fuelFillterFlag;
	}

	public void setFuelFillterFlag(String fuelFillterFlag) {
		this.fuelFillterFlag = fuelFillterFlag;
	}

	public String getFuelFillterPer() {
		return fuelFillterPer;
	}

	public void setFuelFillterPer(String fuelFillterPer) {
		this.fuelFillterPer = fuelFillterPer;
	}

	public String getBeltSetFlag() {
		return beltSetFlag;
	}

	public void setBeltSetFlag(String beltSetFlag) {
		this.beltSetFlag = beltSetFlag;
	}

	public String getBeltSetPer() {
		return beltSetPer;
	}

	public void setBeltSetPer(String beltSetPer) {
		this.beltSetPer = beltSetPer;
	}

	public String getFulgGFlag() {
		return fulgGFlag;
	}

	public void setFulgGFlag(String fulgGFlag) {
		this.fulgGFlag = fulgGFlag;
	}

	public String getFulgGPer() {
		return fulgGPer;
	}

	public void setFulgGPer(String fulgGPer) {
		this.fulgGPer = fulgGPer;
	}

	public String getFulgDFlag() {
		return fulgDFlag;
	}

	public void setFulgDFlag(String fulgDFlag) {
		this.fulgDFlag = fulgDFlag;
	}

	public String getFulgDPer() {
		return fulgDPer;
	}

	public void setFulgDPer(String fulgDPer) {
		this.fulgDPer = fulgDPer;
	}

	public String getTimmingBeltFlag() {
		return timmingBeltFlag;
	}

	public void setTimmingBeltFlag(String timmingBeltFlag) {
		this.timmingBeltFlag = timmingBeltFlag;
	}

	public String getTimmingBeltPer() {
		return timmingBeltPer;
	}

	public void setTimmingBeltPer(String timmingBeltPer) {
		this.timmingBeltPer = timmingBeltPer;
	}

	public String getPwrOilFlag() {
		return pwrOilFlag;
	}

	public void setPwrOilFlag(String pwrOilFlag) {
		this.pwrOilFlag = pwrOilFlag;
	}

	public String getPwrOilPer() {
		return pwrOilPer;
	}

	public void setPwrOilPer(String pwrOilPer) {
		this.pwrOilPer = pwrOilPer;
	}

	public String getAntiBacteriaFillterFlag() {
		return antiBacteriaFillterFlag;
	}

	public void setAntiBacteriaFillterFlag(String antiBacteriaFillterFlag) {
		this.antiBacteriaFillterFlag = antiBacteriaFillterFlag;
	}

	public String getAntiBacteriaFillterPer() {
		return antiBacteriaFillterPer;
	}

	public void setAntiBacteriaFillterPer(String antiBacteriaFillterPer) {
		this.antiBacteriaFillterPer = antiBacteriaFillterPer;
	}

	
	//소모품 Max 주기 
	private String missionOilAMax;
	/**
	 * Every consumable part has one Max field named prefix + "Max": missionOilA, missionOilM,
	 * battery, antiFrieeze, breakOil, breakPadF, breakPadB, engineOil, fuelFillter, beltSet,
	 * fulgG, fulgD, timmingBelt, pwrOil and antiBacteriaFillter.
	 */
	private String missionOilMMax;
	private String batteryMax;
	private String antiFrieezeMax;
	private String breakOilMax;
	private String breakPadFMax;
	private String breakPadBMax;
	private String engineOilMax;
	private String fuelFillterMax;
	private String beltSetMax;
	private String fulgGMax;
	private String fulgDMax;
	private String timmingBeltMax;
	private String pwrOilMax;
	private String antiBacteriaFillterMax;
	
	//수리내역 항목 코드
	public static String getFieldName(int fieldCode)
	{
		// Starts as null and stays null when no case matches, so an unknown code gives null rather
		// than an exception.
		String result = null;
		
		// There is no default branch. Any code below 0 or above 14, such as -1 or 15, falls
		// through every case and returns null, so callers must check for null before appending a
		// suffix to the result.
		switch(fieldCode)
		{
		// Codes 0 to 14 follow the order of the Max fields above, one code for each part, 15 codes
		// in all.
		case 0:
			result = "missionOilA";
			break;
		case 1:
			result = "missionOilM";
			break;
		case 2:
			result = "battery";
			break;
		case 3:
			// Code 3 gives the "antiFrieeze" spelling, which matches antiFrieeze, antiFrieezeFlag,
			// antiFrieezePer and antiFrieezeMax, not the antiFreeze field.
			result = "antiFrieeze";
			break;
		case 4:
			result = "breakOil";
			break;
		case 5:
			result = "breakPadF";
			break;
		case 6:
			result = "breakPadB";
			break;
		case 7:
			// Example: getFieldName(7) returns "engineOil"; appending "Max" gives "engineOilMax",
			// the field read by getEngineOilMax, and appending "Per" gives "engineOilPer".
			result = "engineOil";
			break;
		case 8:
			result = "fuelFillter";
			break;
		case 9:
			result = "beltSet";
			break;
		case 10:
			result = "fulgG";
			break;
		case 11:
			result = "fulgD";
			break;
		case 12:
			result = "timmingBelt";
			break;
		case 13:
			result = "pwrOil";
			break;
		case 14:
			// 14 is the highest code handled; a new part needs a new case here plus matching Flag,
			// Per and Max fields, or names built from the result will not match any field.
			result = "antiBacteriaFillter";
			break;
		}
		
		// The method is static and keeps no state, so every call with the same code returns the
		// same name no matter which instance exists.
		return result;
	}

	/**
	 * Max getters return the stored String unchanged; no default is filled in when the value is
	 * null.
	 */
	public String getMissionOilAMax() {
		return missionOilAMax;
	}

	public void setMissionOilAMax(String missionOilAMax) {
		this.missionOilAMax = missionOilAMax;
	}

	public String getMissionOilMMax() {
		return missionOilMMax;
	}

	public void setMissionOilMMax(String missionOilMMax) {
		this.missionOilMMax = missionOilMMax;
	}

	public String getBatteryMax() {
		return batteryMax;
	}

	public void setBatteryMax(String batteryMax) {
		this.batteryMax = batteryMax;
	}

	public String getAntiFrieezeMax() {
		return antiFrieezeMax;
	}

	public void setAntiFrieezeMax(String antiFrieezeMax) {
		this.antiFrieezeMax = antiFrieezeMax;
	}

	public String getBreakOilMax() {
		return breakOilMax;
	}

	public void setBreakOilMax(String breakOilMax) {
		this.breakOilMax = breakOilMax;
	}

	public String getBreakPadFMax() {
		return breakPadFMax;
	}

	public void setBreakPadFMax(String breakPadFMax) {
		this.breakPadFMax = breakPadFMax;
	}

	public String getBreakPadBMax() {
		return breakPadBMax;
	}

	public void setBreakPadBMax(String breakPadBMax) {
		this.breakPadBMax = breakPadBMax;
	}

	public String getEngineOilMax() {
		return engineOilMax;
	}

	public void setEngineOilMax(String engineOilMax) {
		this.engineOilMax = engineOilMax;
	}

	public String getFuelFillterMax() {
		return fuelFillterMax;
	}

	public void setFuelFillterMax(String fuelFillterMax) {
		this.fuelFillterMax = fuelFillterMax;
	}

	public String getBeltSetMax() {
		return beltSetMax;
	}

	public void setBeltSetMax(String beltSetMax) {
		this.beltSetMax = beltSetMax;
	}

	public String getFulgGMax() {
		return fulgGMax;
	}

	public void setFulgGMax(String fulgGMax) {
		this.fulgGMax = fulgGMax;
	}

	public String getFulgDMax() {
		return fulgDMax;
	}

	public void setFulgDMax(String fulgDMax) {
		this.fulgDMax = fulgDMax;
	}

	public String getTimmingBeltMax() {
		return timmingBeltMax;
	}

	public void setTimmingBeltMax(String timmingBeltMax) {
		this.timmingBeltMax = timmingBeltMax;
	}

	public String getPwrOilMax() {
		return pwrOilMax;
	}

	public void setPwrOilMax(String pwrOilMax) {
		this.pwrOilMax = pwrOilMax;
	}

	public String getAntiBacteriaFillterMax() {
		return antiBacteriaFillterMax;
	}

	public void setAntiBacteriaFillterMax(String antiBacteriaFillterMax) {
		this.antiBacteriaFillterMax = antiBacteriaFillterMax;
	}

	//Page Navigator
	private PageNavigator pageNavi;

	/**
	 * Returns the same PageNavigator reference that setPageNavi stored; the class does not create
	 * one, so it is null until set.
	 */
	public PageNavigator getPageNavi() {
		return pageNavi;
	}

	/**
	 * Stores the given reference directly without copying, so later changes made to that object
	 * through another reference show up here too.
	 */
	public void setPageNavi(PageNavigator pageNavi) {
		this.pageNavi = pageNavi;
	}

	//관리업체 선택
	private String searchCorp;
	
/**
 * searchCorp is a search input and corpId further down is a record field; they are set separately.
 */
public String getSearchCorp() {
		return searchCorp;
	}

	public void setSearchCorp(String searchCorp) {
		this.searchCorp = searchCorp;
	}

	//Search
	private String searchType;
	private String searchText;
	
	/**
	 * searchType and searchText are stored as given; this class applies no trimming, case change
	 * or check that they belong together.
	 */
	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	//v-model
private String searchOrder;
/**
 * Start and end dates are Strings, so the class never checks that the start comes before the end
 * or that either one is a valid date.
 */
private String searchOrderStartDate;
private String searchOrderEndDate;
/**
 * searchOrderDateType is stored next to the dates but is not used to read or check them here.
 */
private String searchOrderDateType;

public String getSearchOrder() {
	return searchOrder;
}

public void setSearchOrder(String searchOrder) {
	this.searchOrder = searchOrder;
}

public String getSearchOrderStartDate() {
	return searchOrderStartDate;
}

public void setSearchOrderStartDate(String searchOrderStartDate) {
	this.searchOrderStartDate = searchOrderStartDate;
}

public String getSearchOrderEndDate() {
	return searchOrderEndDate;
}

public void setSearchOrderEndDate(String searchOrderEndDate) {
	this.searchOrderEndDate = searchOrderEndDate;
}

public String getSearchOrderDateType() {
	return searchOrderDateType;
}

public void setSearchOrderDateType(String searchOrderDateType) {
	this.searchOrderDateType = searchOrderDateType;
}
	
	
	//업체 아이디.
	private String corpId;
	//사용자 아이디.
	private String userId;
	//등록일자
	private String regDate;
	//정비 아이디
	private String maintenanceId;
	
	//사진 (L, S)
	private String imgL;
	/**
	 * imgL and imgS are separate values; setting one does not fill in the other.
	 */
	private String imgS;
	
	//차량 차량아이디.
	private String vehicleId;
	//차량 번호판.
	private String plateNumber;
	//차량 모델타입 명.
	private String videviceModel;
	//차량 모델타입 코드.
	private String videviceCd;
	//완성차 회사 명.
	private String corpNm;
	//배기량
	private String volume;
	//변속기종류
	private String transmission;
	//누적 거리
	private String totDistance;
	
	
	//모델마스터, 제조사, 모델 헤더
	private String modelMaster;
	/**
	 * modelHeaderShort, like the other short fields, is set on its own and not cut from
	 * modelHeader by this class.
	 */
	private String manufacture;
	private String modelHeader;
	private String modelHeaderShort;
	private String fuel;
	private String color;
	
	//정비소 명
	private String clinicNm;
	//거리, 위치
	private String distance;
	//정비일자
	private String clinicDate;
	/**
	 * The hour and minute sit in their own fields next to clinicDate, and nothing here combines
	 * the three into one time.
	 */
	private String clinicH;
	private String clinicM;
	//정비내용
	private String clinicContents;
	//정비소 수리 상세 내역
	private String maintenanceContents;
	/**
	 * maintenanceContentsShort has no link to maintenanceContents in this class; both must be set
	 * by the caller.
	 */
	private String maintenanceContentsShort;
	//수리 항목수
	private String maintenanceCnt;
	//품질
	private String partsQualyty;
	/**
	 * partsCnt, partsPay and wage are stored as text, so sums or products must be worked out by
	 * the caller after parsing.
	 */
	private String partsCnt;
	private String partsPay;
	private String wage;
	/**
	 * payTot, partsPayTot and wageTot are set separately; this class does not add partsPayTot and
	 * wageTot into payTot, so the three agree only if the caller makes them agree.
	 */
	private String payTot;
	private String partsPayTot;
	private String wageTot;
	
	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public String getMaintenanceId() {
		return maintenanceId;
	}

	public void setMaintenanceId(String maintenanceId) {
		this.maintenanceId = maintenanceId;
	}

	public String getImgL() {
		return imgL;
	}

	public void setImgL(String imgL) {
		this.imgL = imgL;
	}

	public String getImgS() {
		return imgS;
	}

	public void setImgS(String imgS) {
		this.imgS = imgS;
	}

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getVideviceModel() {
		return videviceModel;
	}

	public void setVideviceModel(String videviceModel) {
		this.videviceModel = videviceModel;
	}

	public String getVideviceCd() {
		return videviceCd;
	}

	public void setVideviceCd(String videviceCd) {
		this.videviceCd = videviceCd;
	}

	public String getCorpNm() {
		return corpNm;
	}

	public void setCorpNm(String corpNm) {
		this.corpNm = corpNm;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getTotDistance() {
		return totDistance;
	}

	public void setTotDistance(String totDistance) {
		this.totDistance = totDistance;
	}

	public String getModelMaster() {
		return modelMaster;
	}

	public void setModelMaster(String modelMaster) {
		this.modelMaster = modelMaster;
	}

	public String getManufacture() {
		return manufacture;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public String getModelHeader() {
		return modelHeader;
	}

	public void setModelHeader(String modelHeader) {
		this.modelHeader = modelHeader;
	}

	public String getModelHeaderShort() {
		return modelHeaderShort;
	}

	public void setModelHeaderShort(String modelHeaderShort) {
		this.modelHeaderShort = modelHeaderShort;
	}

	public String getFuel() {
		return fuel;
	}

	public void setFuel(String fuel) {
		this.fuel = fuel;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getClinicNm() {
		return clinicNm;
	}

	public void setClinicNm(String clinicNm) {
		this.clinicNm = clinicNm;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getClinicDate() {
		return clinicDate;
	}

	public void setClinicDate(String clinicDate) {
		this.clinicDate = clinicDate;
	}

	public String getClinicH() {
		return clinicH;
	}

	public void setClinicH(String clinicH) {
		this.clinicH = clinicH;
	}

	public String getClinicM() {
		return clinicM;
	}

	public void setClinicM(String clinicM) {
		this.clinicM = clinicM;
	}

	public String getClinicContents() {
		return clinicContents;
	}

	public void setClinicContents(String clinicContents) {
		this.clinicContents = clinicContents;
	}

	public String getMaintenanceContents() {
		return maintenanceContents;
	}

	public void setMaintenanceContents(String maintenanceContents) {
		this.maintenanceContents = maintenanceContents;
	}

	public String getMaintenanceContentsShort() {
		return maintenanceContentsShort;
	}

	public void setMaintenanceContentsShort(String maintenanceContentsShort) {
		this.maintenanceContentsShort = maintenanceContentsShort;
	}

	public String getMaintenanceCnt() {
		return maintenanceCnt;
	}

	public void setMaintenanceCnt(String maintenanceCnt) {
		this.maintenanceCnt = maintenanceCnt;
	}

	public String getPartsQualyty() {
		return partsQualyty;
	}

	public void setPartsQualyty(String partsQualyty) {
		this.partsQualyty = partsQualyty;
	}

	public String getPartsCnt() {
		return partsCnt;
	}

	public void setPartsCnt(String partsCnt) {
		this.partsCnt = partsCnt;
	}

	public String getPartsPay() {
		return partsPay;
	}

	public void setPartsPay(String partsPay) {
		this.partsPay = partsPay;
	}

	public String getWage() {
		return wage;
	}

	public void setWage(String wage) {
		this.wage = wage;
	}

	public String getPayTot() {
		return payTot;
	}

	public void setPayTot(String payTot) {
		this.payTot = payTot;
	}

	public String getPartsPayTot() {
		return partsPayTot;
	}

	public void setPartsPayTot(String partsPayTot) {
		this.partsPayTot = partsPayTot;
	}

	public String getWageTot() {
		return wageTot;
	}

	public void setWageTot(String wageTot) {
		this.wageTot = wageTot;
	}
	
	
	
	
	
	//미션오일 A
	public String getMissionOilA() {
		// The missionOilA accessors come before the field's declaration; Java allows a field to be
		// used anywhere in its class, so this order has no effect.
		return missionOilA;
	}

	public void setMissionOilA(String missionOilA) {
		this.missionOilA = missionOilA;
	}

	/**
	 * missionOilA is the bare value whose name getFieldName(0) returns; the same string plus
	 * "Flag", "Per" or "Max" names the part's other fields.
	 */
	private String missionOilA;
	
	//미션오일 M
	public String getMissionOilM() {
		return missionOilM;
	}

	public void setMissionOilM(String missionOilM) {
		this.missionOilM = missionOilM;
	}

	/**
	 * getFieldName(1) returns "missionOilM", which names this field directly.
	 */
	private String missionOilM;
	
	//배터리
	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	/**
	 * battery pairs with batteryFlag, batteryPer and batteryMax through the prefix getFieldName(2)
	 * returns.
	 */
	private String battery;
	
	//부동액/냉각수
	private String antiFreeze;
	
	public String getAntiFreeze() {
		return antiFreeze;
	}

	public void setAntiFreeze(String antiFreeze) {
		this.antiFreeze = antiFreeze;
	}

	//브레이크오일
	private String breakOil;
	
	public String getBreakOil() {
		return breakOil;
	}

	public void setBreakOil(String breakOil) {
		this.breakOil = breakOil;
	}

	//브레이크 패드(앞)
	private String breakPadF;

	/**
	 * breakPadF and breakPadB are separate parts, codes 5 and 6, each with its own field set.
	 */
	public String getBreakPadF() {
		return breakPadF;
	}

	public void setBreakPadF(String breakPadF) {
		this.breakPadF = breakPadF;
	}
	
	//브레이크 패드(뒤)
	private String breakPadB;
	
	public String getBreakPadB() {
		return breakPadB;
	}

	public void setBreakPadB(String breakPadB) {
		this.breakPadB = breakPadB;
	}
	
	//엔진오일
	private String engineOil;
	
	public String getEngineOil() {
		return engineOil;
	}

	public void setEngineOil(String engineOil) {
		this.engineOil = engineOil;
	}

	//연료 필터
	private String fuelFillter;
	
	public String getFuelFillter() {
		return fuelFillter;
	}

	public void setFuelFillter(String fuelFillter) {
		this.fuelFillter = fuelFillter;
	}

	//벨트셋
	private String beltSet;
	
	public String getBeltSet() {
		return beltSet;
	}

	public void setBeltSet(String beltSet) {
		this.beltSet = beltSet;
	}

	//점화플러그(가솔린)
	private String fulgG;
	
	public String getFulgG() {
		return fulgG;
	}

	public void setFulgG(String fulgG) {
		this.fulgG = fulgG;
	}

	/**
	 * fulgD is the bare value for code 11, matching fulgDFlag, fulgDPer and fulgDMax.
	 */
	private String fulgD;
	
	public String getFulgD() {
		return fulgD;
	}

	public void setFulgD(String fulgD) {
		this.fulgD = fulgD;
	}

	//타이밍벨트
	private String timmingBelt;
	
	/**
	 * timmingBelt keeps this spelling in every related name, and getFieldName(12) returns it that
	 * way.
	 */
	public String getTimmingBelt() {
		return timmingBelt;
	}

	public void setTimmingBelt(String timmingBelt) {
		this.timmingBelt = timmingBelt;
	}

	//동력조향 오일/파워 오일
	private String pwrOil;
	
	public String getPwrOil() {
		return pwrOil;
	}

	public void setPwrOil(String pwrOil) {
		this.pwrOil = pwrOil;
	}

	//항균/탈취 필터
	private String antiBacteriaFillter;
	
	/**
	 * Last bare value in the class; code 14 returns its name, and it is null until
	 * setAntiBacteriaFillter is called.
	 */
	public String getAntiBacteriaFillter() {
		return antiBacteriaFillter;
	}

	public void setAntiBacteriaFillter(String antiBacteriaFillter) {
		this.antiBacteriaFillter = antiBacteriaFillter;
	}

	
}
