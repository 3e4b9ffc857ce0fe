/*
 * Holds one bargain offer read from an encrypted message: parse decrypts the string, then Json
 * maps it onto the public fields, including a nested MerchantInfo object and a BargainStatus enum.
 * The accessors read and write those fields directly, and each setter returns the same instance so
 * that calls can be chained.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class BargainInfo extends Result {
    public String title;
    public String image_url;
    public String detail_url;
    public MerchantInfo merchant;
    /**
     * The BargainStatus constants each hold a value string equal to their name.
     */
    public BargainStatus status;
    /**
     * Start and end times default to empty strings rather than null, so an instance made with new
     * has non-null values here.
     */
    public String start_time = "";
    public String end_time = "";
    /**
     * Prices are float, so a value such as 0.1 is not held exactly.
     */
    public float price;

    public float our_price;
    public int member_count;
    public String short_title;

    /**
     * The string is decrypted before mapping; an exception from either step propagates.
     */
    public static BargainInfo parse(String s) throws Exception {
        s = Encrypt.decrypt(s);
        BargainInfo ins = Json.parse( s, BargainInfo.class );
        return ins;
    }

    public BargainInfo setTitle(String s) {
        this.title = s;
        return this;
    }

    public String getTitle() {  
        return this.title;
    }

    public BargainInfo setImageUrl(String s) {
        this.image_url = s;
        return this;
    }

    public String getImageUrl() {  
        return this.image_url;
    }

    public BargainInfo setDetailUrl(String s) {
        this.detail_url = s;
        return this;
    }

    public String getDetailUrl() {  
        return this.detail_url;
    }

    public BargainInfo setMerchant(MerchantInfo s) {
        this.merchant = s;
        return this;
    }

    public MerchantInfo getMerchant() {  
        return this.merchant;
    }

    public BargainInfo setStatus(BargainStatus s) {
        this.status = s;
        return this;
    }

    public BargainStatus getStatus() {  
        return this.status;
    }

    public BargainInfo setStartTime(String s) {
        this.start_time = s;
        return this;
    }

    public String getStartTime() {  
        return this.start_time;
    }

    public BargainInfo setEndTime(String s) {
        this.end_time = s;
        return this;
    }

    public String getEndTime() {  
        return this.end_time;
    }

    public BargainInfo setPrice(float s) {
        this.price = s;
        return this;
    }

    public float getPrice() {  
        return this.price;
    }

    public BargainInfo setOurPrice(float s) {
        this.our_price = s;
        return this;
    }

    public float getOurPrice() {  
        return this.our_price;
    }

    public BargainInfo setMemberCount(int s) {
        this.member_count = s;
        return this;
    }

    public int getMemberCount() {  
        return this.member_count;
    }

    public BargainInfo setShortTitle(String s) {
        this.short_title = s;
        return this;
    }

    public String getShortTitle() {  
        return this.short_title;
    }

}
