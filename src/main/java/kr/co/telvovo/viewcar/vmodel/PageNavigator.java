package kr.co.telvovo.viewcar.vmodel;

/**
 * Paging state of a list search, carried by VehicleClinicVO. The app reads and sets only the
 * reference, so it holds nothing yet.
 */
public class PageNavigator {
}
