/*
 * Gives car screens a shared map. initMap takes the map from a MapView, and every marker and
 * camera helper acts on that map, so initMap must run before any of them. The start marker is kept
 * in startMarker, while an end marker is added without being kept.
 */
package com.elrevex.enterprisehouse100.car.activity;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * Base of the car screens that show a map: the map, its start and end markers and its camera.
 */
public abstract class BaseCarNewActivity extends BaseActivity {
    protected TencentMap tencentMap;
    protected Marker startMarker;

    /** Whether the screen may be closed by a swipe; map screens turn it off. */
    protected boolean isSwipeEnabled() {
        return true;
    }

    protected void initMap(MapView mapView) {
        tencentMap = mapView.getMap();
    }

    protected void addStartMarker(double lat, double lng, int iconRes) {
        startMarker = addMarker(lat, lng, iconRes);
    }

    protected void addEndMarker(double lat, double lng, int iconRes) {
        addMarker(lat, lng, iconRes);
    }

    private Marker addMarker(double lat, double lng, int iconRes) {
        // Each call adds a new marker. Calling addStartMarker twice leaves both markers on the
        // map, with only the second held in startMarker.
        return tencentMap.addMarker(new MarkerOptions(new LatLng(lat, lng))
                .icon(BitmapDescriptorFactory.fromResource(iconRes)));
    }

    protected void setMarkerTitle(Marker marker, String title) {
        marker.setTitle(title);
    }

    protected LatLngBounds getBounds(LatLng from, LatLng to) {
        // The bounds are the smallest box that holds both points, for example the start and end of
        // a trip.
        return LatLngBounds.builder().include(from).include(to).build();
    }

    protected void moveCamera(CameraUpdate update) {
        tencentMap.moveCamera(update);
    }

    protected void moveCamera(double lat, double lng) {
        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }
}
