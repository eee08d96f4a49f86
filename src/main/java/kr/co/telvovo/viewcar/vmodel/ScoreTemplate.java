/*
 * Holds one period's driving figures: two int scores, four int event counts and a double fuel
 * efficiency. Each figure has a plain getter and setter that store the value unchanged, so unset
 * fields read as 0 or 0.0.
 */
package kr.co.telvovo.viewcar.vmodel;

/**
 * 각 기간별 공통항목 스코어 <br>
 */
public class ScoreTemplate {

	//안전 주행 점수
	private int safeScore;

	//경제 운전 점수
	private int ecoScore;

	//급가속 횟수
	private int accCount;

	//급감속 횟수
	private int deccCount;

	//급출발 횟수
	private int suddenStart;

	//급정지 횟수
	private int suddenStrop;

	//연료 소비효율
	private double fuelEfficiency;

	public double getFuelEfficiency() {
		return fuelEfficiency;
	}
	public void setFuelEfficiency(double fuelEfficiency) {
		this.fuelEfficiency = fuelEfficiency;
	}
	public int getSafeScore() {
		return safeScore;
	}
	public void setSafeScore(int safeScore) {
		this.safeScore = safeScore;
	}
	public int getEcoScore() {
		return ecoScore;
	}
	public void setEcoScore(int ecoScore) {
		this.ecoScore = ecoScore;
	}
	public int getAccCount() {
		return accCount;
	}
	public void setAccCount(int accCount) {
		this.accCount = accCount;
	}
	public int getDeccCount() {
		return deccCount;
	}
	public void setDeccCount(int deccCount) {
		this.deccCount = deccCount;
	}
	public int getSuddenStart() {
		return suddenStart;
	}
	public void setSuddenStart(int suddenStart) {
		this.suddenStart = suddenStart;
	}
	/**
	 * The accessor names keep the field's spelling suddenStrop, so any code that binds by property
	 * name must use that spelling.
	 */
	public int getSuddenStrop() {
		return suddenStrop;
	}
	public void setSuddenStrop(int suddenStrop) {
		this.suddenStrop = suddenStrop;
	}






}
