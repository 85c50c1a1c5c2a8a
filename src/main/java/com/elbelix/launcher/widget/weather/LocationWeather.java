/*
 * Holds one place for the weather feature as strings: id, name, coordinates and address, all set
 * in the constructor. Only the coordinates can be read back, while name and address can be
 * replaced.
 */
package com.elbelix.launcher.widget.weather;

public class LocationWeather {
    private String id;
    private String name;
    /**
     * Kept as text, the form that CacheWeather.getSumLatLon takes.
     */
    private String latitude;
    private String longitude;
    private String address;

    public LocationWeather(String id, String name, String latitude, String longitude, String address) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
