// Stand-in for the Amap search SDK's LatLonPoint (com.amap.api.services.core). Java, because its
// callers read it both as properties (latitude) and through getters (getLatitude()).
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
