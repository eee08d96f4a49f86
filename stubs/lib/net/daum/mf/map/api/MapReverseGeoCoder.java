/* A plain stand-in for the Daum map SDK's MapReverseGeoCoder: only its result listener type is used. */
package net.daum.mf.map.api;

public class MapReverseGeoCoder {

	public interface ReverseGeoCodingResultListener {
		void onReverseGeoCoderFoundAddress(MapReverseGeoCoder coder, String address);

		void onReverseGeoCoderFailedToFindAddress(MapReverseGeoCoder coder);
	}

	private MapReverseGeoCoder() {
	}
}
