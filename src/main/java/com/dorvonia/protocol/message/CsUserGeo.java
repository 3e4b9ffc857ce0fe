/*
 * Holds a user's location update: sid and user_id identify the caller, lat and lng give the
 * coordinates, and province, city, county and address give the place as text. Setters return this
 * so the update chains, and parse rebuilds it from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 更新地理位置
 * <p> Client --> Server: User Geo Positioning.
 */
public class CsUserGeo extends Result {

    public String  sid;// 说明：当前用户对应的sid（身份识别号）
    public String  user_id;// 说明：用户id
    /**
     * lat and lng are doubles defaulting to 0.0, so an update that skips setLat and setLng holds
     * the point 0.0, 0.0 rather than no location.
     */
    public double  lat;// 说明：纬度
    public double  lng;// 说明：经度
    public String  province;// 说明：省
    public String  city;// 说明：市
    public String  county;// 说明：区/县
    public String  address;// 说明：详细地址

    public CsUserGeo setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsUserGeo setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * No range check; any double, including values outside -90 to 90, is stored.
     */
    public CsUserGeo setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public CsUserGeo setLng(double lng) {
        this.lng = lng;
        return this;
    }

    public double getLng() {
        return lng;
    }

    public CsUserGeo setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public CsUserGeo setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCity() {
        return city;
    }

    public CsUserGeo setCounty(String county) {
        this.county = county;
        return this;
    }

    public String getCounty() {
        return county;
    }

    public CsUserGeo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Decrypts s, then maps it with Json.parse.
     */
    public static CsUserGeo parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserGeo.class);
    }
}
