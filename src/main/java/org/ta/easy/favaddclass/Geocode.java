/*
 * Gson model of one geocoder result, with each field bound to its JSON key by @SerializedName and
 * the coordinates nested as a Coords object. Strings missing from the JSON stay null and precision
 * stays 0, so readers must allow for both.
 */
package org.ta.easy.favaddclass;

import com.google.gson.annotations.SerializedName;

/**
 * The parts of a resolved address.
 */
public class Geocode {

    @SerializedName("type")
    private String type;
    @SerializedName("street")
    private String street;
    @SerializedName("home")
    private String home;
    @SerializedName("entrance")
    private String entrance;
    @SerializedName("city")
    private String city;
    /**
     * The JSON key is place_name, with an underscore, while the field is camel case.
     */
    @SerializedName("place_name")
    private String placeName;
    @SerializedName("precision")
    private int precision;
    /**
     * Stays null when the JSON has no coords object, so check it before reading lat or lng.
     */
    @SerializedName("coords")
    private Coords coords;

    public void setType(String type) {
        this.type = type;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public Coords getCoords() {
        return coords;
    }

    public void setCoords(Coords coords) {
        this.coords = coords;
    }
}
