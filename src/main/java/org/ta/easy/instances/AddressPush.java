/*
 * Mutable holder for one stop of an order. Its text parts start as empty strings, so they can be
 * joined without null checks unless a setter stores null. The position is kept as two doubles and
 * turned into a LatLng on demand. addressNew keeps a NewGeocode alongside the parts.
 */
package org.ta.easy.instances;

import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.queries.newgeo.NewGeocode;

/**
 * One point of an order's road: its address parts, coordinates and the reverse geocode it came
 * from.
 */
public class AddressPush {

    /**
     * Only one form exists, so every title is the point name.
     */
    public enum Place {
        POINT
    }

    /**
     * A plain int with no range check in this class.
     */
    private int dataType;
    private String street = "";
    private String house = "";
    private String entrance = "";
    private String housing = "";
    private String room = "";
    private String oneStr = "";
    private String country = "";
    private String city = "";
    private String placeName = "";
    /**
     * isPointExist treats both null and empty as no point.
     */
    private String point = "";
    private double latitude;
    private double longitude;
    /**
     * Stays null until setAddressNew is called.
     */
    private NewGeocode addressNew;

    /**
     * The title of the point in the given form; a POINT is the place's own name.
     */
    public String placeConstructor(Place place) {
        // The default label shares the POINT branch, so a new constant without its own case still
        // returns the point name. A null place throws NullPointerException at the switch.
        switch (place) {
            case POINT:
            default:
                // Setters accept null, so a null point is mapped back to an empty title here.
                return point == null ? "" : point;
        }
    }

    public boolean isPointExist() {
        return point != null && !point.isEmpty();
    }

    public LatLng getLatitudeLongitude() {
        // Returns a new LatLng on each call; a stop never given coordinates reads as 0,0.
        return new LatLng(latitude, longitude);
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setOneStr(String oneStr) {
        this.oneStr = oneStr;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String get_PlaceName() {
        return placeName;
    }

    public void set_PlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public NewGeocode getAddressNew() {
        return addressNew;
    }

    public void setAddressNew(NewGeocode addressNew) {
        this.addressNew = addressNew;
    }
}
