/* A plain stand-in for the Daum map SDK's MapPOIItem: a named point shown on the MapView stand-in. */
package net.daum.mf.map.api;

public class MapPOIItem {

	public enum MarkerType {
		BluePin, RedPin
	}

	public enum ShowAnimationType {
		NoAnimation, SpringFromGround
	}

	public enum CalloutBalloonButtonType {
		MainButton
	}

	MapPoint mapPoint;
	String itemName;
	MarkerType markerType = MarkerType.BluePin;
	ShowAnimationType showAnimationType = ShowAnimationType.NoAnimation;

	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setMarkerType(MarkerType markerType) {
		this.markerType = markerType;
	}

	public void setShowAnimationType(ShowAnimationType showAnimationType) {
		this.showAnimationType = showAnimationType;
	}
}
