/*
 * Holds driving statistics as flat int values. There are six measures: the safe score, the eco
 * score, and counts of acceleration, deceleration, sudden stop and sudden start events. Each
 * measure is kept for four periods: overall, the last week, the current month and the last three
 * months. Every value has one getter and one setter that store and return it unchanged with no
 * range check, so an unset value reads as 0 and a negative one is kept as given. Nothing here
 * computes or combines values; whoever fills the object decides what each one holds.
 */
package kr.co.telvovo.viewcar.vmodel;

/**
 * 스코어 통계 VModel  <br>
 */
public class ScoreSummary {

	//각 항목별 전체 스코어 값
	private int safeScoreAll;
	/**
	 * The rest of each block follows the same measure order, and only the suffix All, Week, Month
	 * or ThreeMonth marks which period a value belongs to.
	 */
	private int ecoScoreAll;
	private int accCountAll;
	private int deccCountAll;
	private int suddenStopCountAll;
	private int suddenStartCountAll;

	//각 항목별 지난 1주
	private int safeScoreWeek;
	private int ecoScoreWeek;
	private int accCountWeek;
	private int deccCountWeek;
	private int suddenStopCountWeek;
	private int suddenStartCountWeek;

	//각 항목별 당월 수치
	private int safeScoreMonth;
	private int ecoScoreMonth;
	private int accCountMonth;
	private int deccCountMonth;
	private int suddenStopCountMonth;
	private int suddenStartCountMonth;

	//각 항목별 지난 3달
	private int safeScoreThreeMonth;
	private int ecoScoreThreeMonth;
	private int accCountThreeMonth;
	private int deccCountThreeMonth;
	private int suddenStopCountThreeMonth;
	private int suddenStartCountThreeMonth;
	
	/**
	 * Accessors are grouped by measure, four periods each, while the fields are grouped by period,
	 * so match a getter or setter to its field by name, not by position.
	 */
	public int getSafeScoreAll() {
		return safeScoreAll;
	}
	/**
	 * A setter overwrites the previous value; to add events to a count, read it with the getter
	 * first and set the sum.
	 */
	public void setSafeScoreAll(int safeScoreAll) {
		this.safeScoreAll = safeScoreAll;
	}
	/**
	 * Week, Month and ThreeMonth are set independently of All; no method checks that a shorter
	 * period's value fits within a longer one.
	 */
	public int getSafeScoreWeek() {
		return safeScoreWeek;
	}
	public void setSafeScoreWeek(int safeScoreWeek) {
		this.safeScoreWeek = safeScoreWeek;
	}
	public int getSafeScoreMonth() {
		return safeScoreMonth;
	}
	public void setSafeScoreMonth(int safeScoreMonth) {
		this.safeScoreMonth = safeScoreMonth;
	}
	public int getSafeScoreThreeMonth() {
		return safeScoreThreeMonth;
	}
	public void setSafeScoreThreeMonth(int safeScoreThreeMonth) {
		this.safeScoreThreeMonth = safeScoreThreeMonth;
	}
	public int getEcoScoreAll() {
		return ecoScoreAll;
	}
	public void setEcoScoreAll(int ecoScoreAll) {
		this.ecoScoreAll = ecoScoreAll;
	}
	public int getEcoScoreWeek() {
		return ecoScoreWeek;
	}
	public void setEcoScoreWeek(int ecoScoreWeek) {
		this.ecoScoreWeek = ecoScoreWeek;
	}
	public int getEcoScoreMonth() {
		return ecoScoreMonth;
	}
	public void setEcoScoreMonth(int ecoScoreMonth) {
		this.ecoScoreMonth = ecoScoreMonth;
	}
	public int getEcoScoreThreeMonth() {
		return ecoScoreThreeMonth;
	}
	public void setEcoScoreThreeMonth(int ecoScoreThreeMonth) {
		this.ecoScoreThreeMonth = ecoScoreThreeMonth;
	}

	/**
	 * The event counts are plain ints like the scores, and nothing here keeps them non-negative.
	 */
	public int getAccCountAll() {
		return accCountAll;
	}
	public void setAccCountAll(int accCountAll) {
		this.accCountAll = accCountAll;
	}
	public int getAccCountWeek() {
		return accCountWeek;
	}
	public void setAccCountWeek(int accCountWeek) {
		this.accCountWeek = accCountWeek;
	}
	public int getAccCountMonth() {
		return accCountMonth;
	}
	public void setAccCountMonth(int accCountMonth) {
		this.accCountMonth = accCountMonth;
	}
	public int getAccCountThreeMonth() {
		return accCountThreeMonth;
	}
	public void setAccCountThreeMonth(int accCountThreeMonth) {
		this.accCountThreeMonth = accCountThreeMonth;
	}

	public int getDeccCountAll() {
		return deccCountAll;
	}
	public void setDeccCountAll(int deccCountAll) {
		this.deccCountAll = deccCountAll;
	}
	public int getDeccCountWeek() {
		return deccCountWeek;
	}
	public void setDeccCountWeek(int deccCountWeek) {
		this.deccCountWeek = deccCountWeek;
	}
	public int getDeccCountMonth() {
		return deccCountMonth;
	}
	public void setDeccCountMonth(int deccCountMonth) {
		this.deccCountMonth = deccCountMonth;
	}
	public int getDeccCountThreeMonth() {
		return deccCountThreeMonth;
	}
	public void setDeccCountThreeMonth(int deccCountThreeMonth) {
		this.deccCountThreeMonth = deccCountThreeMonth;
	}

	/**
	 * The sudden start accessors come before the sudden stop ones, although the fields are
	 * declared the other way round.
	 */
	public int getSuddenStartCountAll() {
		return suddenStartCountAll;
	}
	public void setSuddenStartCountAll(int suddenStartCountAll) {
		this.suddenStartCountAll = suddenStartCountAll;
	}
	public int getSuddenStartCountWeek() {
		return suddenStartCountWeek;
	}
	public void setSuddenStartCountWeek(int suddenStartCountWeek) {
		this.suddenStartCountWeek = suddenStartCountWeek;
	}
	public int getSuddenStartCountMonth() {
		return suddenStartCountMonth;
	}
	public void setSuddenStartCountMonth(int suddenStartCountMonth) {
		this.suddenStartCountMonth = suddenStartCountMonth;
	}
	public int getSuddenStartCountThreeMonth() {
		return suddenStartCountThreeMonth;
	}
	public void setSuddenStartCountThreeMonth(int suddenStartCountThreeMonth) {
		this.suddenStartCountThreeMonth = suddenStartCountThreeMonth;
	}

	/**
	 * Unlike ScoreTemplate, this summary has no fuel efficiency value.
	 */
	public int getSuddenStopCountAll() {
		return suddenStopCountAll;
	}
	public void setSuddenStopCountAll(int suddenStopCountAll) {
		this.suddenStopCountAll = suddenStopCountAll;
	}
	public int getSuddenStopCountWeek() {
		return suddenStopCountWeek;
	}
	public void setSuddenStopCountWeek(int suddenStopCountWeek) {
		this.suddenStopCountWeek = suddenStopCountWeek;
	}
	public int getSuddenStopCountMonth() {
		return suddenStopCountMonth;
	}
	public void setSuddenStopCountMonth(int suddenStopCountMonth) {
		this.suddenStopCountMonth = suddenStopCountMonth;
	}
	public int getSuddenStopCountThreeMonth() {
		return suddenStopCountThreeMonth;
	}
	public void setSuddenStopCountThreeMonth(int suddenStopCountThreeMonth) {
		this.suddenStopCountThreeMonth = suddenStopCountThreeMonth;
	}


}
