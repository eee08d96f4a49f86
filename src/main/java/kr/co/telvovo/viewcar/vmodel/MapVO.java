package kr.co.telvovo.viewcar.vmodel;

/**
 * One tracked point of a trip as the server returns it from getTripTdr: the fields of the
 * TrackedDrivingInfo message the app sends with notifySendTDR. Public fields, as Jackson reads
 * and writes them directly.
 */
public class MapVO {
    public double lon;
    public double lat;
    public double alt;
    public long gpstime;
    public int rpm;
    public int speed;
    public int suddenMark;
    public int otherMark;
}
