package kr.co.telvovo.service.monitor;

/**
 * Smoothing tracker for one GPS coordinate. GPSMonitorHandler declares one for latitude and one
 * for longitude but does not use them yet, so it has no members.
 */
public class Tracker1D {
}
