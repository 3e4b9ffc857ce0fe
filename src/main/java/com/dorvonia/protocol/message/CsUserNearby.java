/*
 * Holds a nearby-user search: sid and user_id identify the caller; sex, the age bounds and
 * is_leader filter the results; and lat and lng, with province, city and county, give the caller's
 * location. Setters return this so a query chains, and parse rebuilds it from an encrypted string.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

/**
 * 获取临近用户
 * <p> Client --> Server: Get Nearby Users.
 */
public class CsUserNearby extends Result {

    public String  sid;
    public String  user_id;
    public Sex     sex;// 搜索男/女/全部用户
    /**
     * age_max and age_min are separate ints defaulting to 0; nothing here checks that age_min is
     * not above age_max, so min 30 with max 20 is stored as given.
     */
    public int     age_max;// 最大年龄
    public int     age_min;// 最小年龄
    /**
     * Defaults to 0, unlike CsUserEdit, where is_leader starts at -2.
     */
    public int     is_leader;// 队长/普通成员
    /**
     * Unset coordinates stay 0.0, 0.0.
     */
    public double  lat;// 纬度
    public double  lng;// 经度
    public String  province;// 最近定位所在省
    public String  city;// 最近定位所在城市
    public String  county;// 最近定位所在区

    public CsUserNearby setSid(String sid) {
        this.sid = sid;
        return this;
    }

    public String getSid() {
        return sid;
    }

    public CsUserNearby setUserId(String userId) {
        this.user_id = userId;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    /**
     * Sex is the same type that CsUserEdit and CsRegisterPreSubmit use.
     */
    public CsUserNearby setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public CsUserNearby setAgeMax(int ageMax) {
        this.age_max = ageMax;
        return this;
    }

    public int getAgeMax() {
        return age_max;
    }

    public CsUserNearby setAgeMin(int ageMin) {
        this.age_min = ageMin;
        return this;
    }

    public int getAgeMin() {
        return age_min;
    }

    public CsUserNearby setIsLeader(int isLeader) {
        this.is_leader = isLeader;
        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    public CsUserNearby setLat(double lat) {
        this.lat = lat;
        return this;
    }

    public double getLat() {
        return lat;
    }

    public CsUserNearby setLng(double lng) {
        this.lng = lng;
        return this;
    }

    public double getLng() {
        return lng;
    }

    public CsUserNearby setProvince(String province) {
        this.province = province;
        return this;
    }

    public String getProvince() {
        return province;
    }

    public CsUserNearby setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCity() {
        return city;
    }

    public CsUserNearby setCounty(String county) {
        this.county = county;
        return this;
    }

    public String getCounty() {
        return county;
    }

    /**
     * Decrypts s, then maps the plaintext onto a new CsUserNearby with Json.parse; exceptions
     * propagate.
     */
    public static CsUserNearby parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), CsUserNearby.class);
    }
}
