/*
 * A plain stand-in for the Daum map SDK's MapView: a View that keeps the centre point, zoom level, POI items and
 * current-location flag, and draws them as text on a plain background instead of map tiles.
 */
package net.daum.mf.map.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each setter stores its value and calls invalidate so that onDraw repaints the state as lines of
 * text; no listener is ever called here, while the Daum SDK reports map and POI events to its
 * listeners.
 */
public class MapView extends View {

	public interface OpenAPIKeyAuthenticationResultListener {
		void onDaumMapOpenAPIKeyAuthenticationResult(MapView mapView, int resultCode, String resultMessage);
	}

	public interface MapViewEventListener {
		void onMapViewInitialized(MapView mapView);

		void onMapViewCenterPointMoved(MapView mapView, MapPoint mapCenterPoint);

		void onMapViewZoomLevelChanged(MapView mapView, int zoomLevel);

		void onMapViewSingleTapped(MapView mapView, MapPoint mapPoint);

		void onMapViewDoubleTapped(MapView mapView, MapPoint mapPoint);

		void onMapViewLongPressed(MapView mapView, MapPoint mapPoint);

		void onMapViewDragStarted(MapView mapView, MapPoint mapPoint);

		void onMapViewDragEnded(MapView mapView, MapPoint mapPoint);

		void onMapViewMoveFinished(MapView mapView, MapPoint mapPoint);
	}

	public interface POIItemEventListener {
		void onPOIItemSelected(MapView mapView, MapPOIItem poiItem);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem);

		void onCalloutBalloonOfPOIItemTouched(MapView mapView, MapPOIItem poiItem,
				MapPOIItem.CalloutBalloonButtonType buttonType);

		void onDraggablePOIItemMoved(MapView mapView, MapPOIItem poiItem, MapPoint newMapPoint);
	}

	private static boolean tilePersistentCacheEnabled;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<MapPOIItem> poiItems = new ArrayList<MapPOIItem>();
	private MapPoint center;
	private int zoomLevel;
	private boolean showingCurrentLocationMarker;

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE0));
		paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
	}

	public static void setMapTilePersistentCacheEnabled(boolean enabled) {
		tilePersistentCacheEnabled = enabled;
	}

	public void zoomIn(boolean animated) {
		setZoomLevel(zoomLevel - 1, animated);
	}

	public void zoomOut(boolean animated) {
		setZoomLevel(zoomLevel + 1, animated);
	}

	/**
	 * The animated argument is ignored, unlike the Daum SDK, which animates the change when it is
	 * true.
	 */
	public void setZoomLevel(int zoomLevel, boolean animated) {
		this.zoomLevel = zoomLevel;
		invalidate();
	}

	public void setMapCenterPoint(MapPoint center, boolean animated) {
		this.center = center;
		invalidate();
	}

	public void addPOIItem(MapPOIItem item) {
		poiItems.add(item);
		invalidate();
	}

	public boolean isShowingCurrentLocationMarker() {
		return showingCurrentLocationMarker;
	}

	public void setShowCurrentLocationMarker(boolean show) {
		showingCurrentLocationMarker = show;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float line = paint.getTextSize() * 1.4f;
		float y = line;
		paint.setColor(Color.DKGRAY);
		canvas.drawText(describe(center) + "  zoom " + zoomLevel + (showingCurrentLocationMarker ? "  +" : ""),
				line / 2, y, paint);
		for (MapPOIItem item : poiItems) {
			y += line;
			paint.setColor(item.markerType == MapPOIItem.MarkerType.RedPin ? Color.RED : Color.BLUE);
			canvas.drawText(item.itemName + "  " + describe(item.mapPoint), line / 2, y, paint);
		}
	}

	private static String describe(MapPoint p) {
		return p == null ? "-" : String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
	}
}
