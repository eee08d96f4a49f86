/*
 * Plain holder for one tracked driving record: place, time, trip identifier, position, rpm, speed,
 * two markers and a server-sync flag. Every field is public, and each accessor reads or writes its
 * field directly with no checks.
 */
package kr.co.telvovo.service.monitor;

public class TrackedDrivingInfo {
    public int serversync =0;
    public int getServersync() {
        return serversync;
    }
    public void setServersync(int serversync) {
        this.serversync = serversync;
    }
    public String placeID;
    /**
     * Boxed, so it stays null until set and getUpTime can return null.
     */
    public Long upTime;
    public int trip_identifier;
    /**
     * lati, longi and alti default to 0.0, which cannot be told apart from a real zero coordinate.
     */
    public double lati;
    public double longi;
    public double alti;
    public int rpm;
    public int speed;
    public int sudden_marker;
    public int other_marker;
    public String getPlaceID() {
        return placeID;
    }
    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }
    public Long getUpTime() {
        return upTime;
    }
    public void setUpTime(Long upTime) {
        this.upTime = upTime;
    }
    public int getTrip_identifier() {
        return trip_identifier;
    }
    public void setTrip_identifier(int trip_identifier) {
        this.trip_identifier = trip_identifier;
    }
    public int getRpm() {
        return rpm;
    }
    public void setRpm(int rpm) {
        this.rpm = rpm;
    }
    public int getSpeed() {
        return speed;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public int getSudden_marker() {
        return sudden_marker;
    }
    public void setSudden_marker(int sudden_marker) {
        this.sudden_marker = sudden_marker;
    }
    public int getOther_marker() {
        return other_marker;
    }
    public void setOther_marker(int other_marker) {
        this.other_marker = other_marker;
    }
    public double getLongi() {
        return longi;
    }
    public void setLongi(double longi) {
        this.longi = longi;
    }
    public double getLati() {
        return lati;
    }
    public void setLati(double lati) {
        this.lati = lati;
    }
    public double getAlti() {
        return alti;
    }
    public void setAlti(double alti) {
        this.alti = alti;
    }

}
