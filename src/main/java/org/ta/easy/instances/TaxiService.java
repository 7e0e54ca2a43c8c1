/*
 * One class is both a directory entry and the app-wide current service. changeTaxi copies an
 * entry's fields into INSTANCE, and the rest of the code reads the current service through
 * getInstance. Parcel transport reuses Gson: the whole object is written as one JSON string and
 * read back, so only non-transient fields cross. getServiceUri gives the root URI from protocol
 * and ip, which MarkerDrawer extends with its query parameters.
 */
package org.ta.easy.instances;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A taxi service of the directory, and the current one as the singleton. The transient fields are
 * the app's running state, kept out of the Gson cache and the Parcel.
 */
public class TaxiService implements Parcelable {

    /**
     * Created once, when the class loads. Its fields hold the defaults below until changeTaxi
     * overwrites them.
     */
    private static final TaxiService INSTANCE = new TaxiService();

    private int id;
    private String name = "";
    private String ip = "";
    /**
     * Gson uses the implicit no-arg constructor, so these initial values remain when the JSON
     * lacks a key.
     */
    private String protocol = "http";
    private String phoneFormat = "";
    private LatLng city;
    /**
     * ARGB ints: 0xFF is the opaque alpha byte, followed by red, green and blue.
     */
    private int brandColor = 0xFF1565C0;
    private int brandColor2 = 0xFFD32F2F;
    private TaxiServiceSettings settings = new TaxiServiceSettings();

    /**
     * Gson skips transient fields, so a service rebuilt from a Parcel has these at their initial
     * values, e.g. an empty service list, never the sender's.
     */
    private transient LatLng latLng;
    private transient List<TaxiService> serviceList = new ArrayList<>();
    private transient int autoC_roads;
    private transient boolean updateMap;
    private transient String cur_aucomp_text = "";
    private transient List<ModelPoint> listPlace_yandex = new ArrayList<>();
    private transient String userResponseToken = "";

    public static TaxiService getInstance() {
        return INSTANCE;
    }

    /**
     * Copies field by field instead of replacing INSTANCE, so every holder of the singleton sees
     * the new service. settings and city are shared with the source object, not copied. Transient
     * state other than latLng stays as it was.
     */
    public void changeTaxi(TaxiService service) {
        id = service.id;
        name = service.name;
        ip = service.ip;
        protocol = service.protocol;
        phoneFormat = service.phoneFormat;
        city = service.city;
        brandColor = service.brandColor;
        brandColor2 = service.brandColor2;
        settings = service.settings;
        latLng = service.latLng;
    }

    /**
     * A service counts as empty while id is 0, its value before any changeTaxi.
     */
    public boolean isEmpty() {
        return id == 0;
    }

    public Uri.Builder getServiceUri() {
        return new Uri.Builder().scheme(protocol).encodedAuthority(ip).path("/");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getPhoneFormat() {
        return phoneFormat;
    }

    public void setPhoneFormat(String phoneFormat) {
        this.phoneFormat = phoneFormat;
    }

    public TaxiServiceSettings getSettings() {
        return settings;
    }

    public LatLng getCity_srvice() {
        return city;
    }

    public LatLng getLatLng() {
        // Falls back to the city while no position has been set.
        return latLng != null ? latLng : city;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getBrandColor() {
        return brandColor;
    }

    public int getBrandColor2() {
        return brandColor2;
    }

    public List<TaxiService> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<TaxiService> serviceList) {
        this.serviceList = serviceList;
    }

    public int getAutoC_roads() {
        return autoC_roads;
    }

    public void setAutoC_roads(int autoC_roads) {
        this.autoC_roads = autoC_roads;
    }

    public boolean getUpdateMap() {
        return updateMap;
    }

    public void setUpdateMap(boolean updateMap) {
        this.updateMap = updateMap;
    }

    public String getCur_aucomp_text() {
        return cur_aucomp_text;
    }

    public void setCur_aucomp_text(String cur_aucomp_text) {
        this.cur_aucomp_text = cur_aucomp_text;
    }

    public List<ModelPoint> getListPlace_yandex() {
        return listPlace_yandex;
    }

    public String get_UserResponseToken() {
        return userResponseToken;
    }

    public void set_UserResponseToken(String userResponseToken) {
        this.userResponseToken = userResponseToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object is written as one Gson string, without the transient fields.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<TaxiService> CREATOR = new Creator<TaxiService>() {
        @Override
        public TaxiService createFromParcel(Parcel source) {
            // Gson fills a new object, never INSTANCE; apply changeTaxi to make it current.
            return new Gson().fromJson(source.readString(), TaxiService.class);
        }

        @Override
        public TaxiService[] newArray(int size) {
            return new TaxiService[size];
        }
    };
}
