package kr.co.telvovo.viewcar;

/**
 *  앱에서 사용하는 permission 문자열 값들을 미리 설정해놓는다.
 */
public final class Manifest {
    /**
     * Named so that references read Manifest.permission.X. These are plain string constants, and
     * holding one here declares or grants nothing.
     */
    public static final class permission {
        /** Permission that a caller must hold in order to receive your C2DM
         * messages.  To use, create an attribute called "permission" in the
         * receiver element of the manifest.  An app must create this permission
         * for itself in order to receive C2DM messages.
         */
        public static final String C2D_MESSAGE="kr.co.telvovo.viewcar.permission.C2D_MESSAGE";
        /** Permission required to receive Google Maps data
         */
        public static final String MAPS_RECEIVE="kr.co.telvovo.viewcar.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
