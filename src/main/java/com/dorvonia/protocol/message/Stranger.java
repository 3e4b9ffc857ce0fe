/*
 * Models another user's profile as it comes from the server: id, nickname, sex, thumbnail, leader
 * flag, distance, age, level and team details. Every setter stores its argument as given and
 * returns this, so an instance can be filled in one chained expression, and parse rebuilds one
 * from an encrypted string by decrypting it and parsing the JSON.
 */
package com.dorvonia.protocol.message;

import com.dorvonia.protocol.utils.Encrypt;
import com.dorvonia.protocol.utils.Json;
import com.dorvonia.protocol.utils.Result;

public class Stranger extends Result {
    public String user_id;
    public String nickname;
    /**
     * Typed as Sex, not Sex2; it stays null until something sets it.
     */
    public Sex sex;
    public String thumb_url;
    /**
     * An int rather than a boolean, so any number can be stored; no code here limits it to 0 or 1.
     */
    public int is_leader;
    /**
     * Only stored and returned; nothing in this class fixes its unit.
     */
    public int distance;
    public int age;
    public int level;
    public String team;
    public int team_exp;
    public int start_activity_count;
    public String id2;

    public Stranger setUserId(String user_id) {
        this.user_id = user_id;
        return this;
    }

    public String getUserId() {
        return user_id;
    }

    public Stranger setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public Stranger setSex(Sex sex) {
        this.sex = sex;
        return this;
    }

    public Sex getSex() {
        return sex;
    }

    public Stranger setThumbUrl(String thumb_url) {
        this.thumb_url = thumb_url;
        return this;
    }

    public String getThumbUrl() {
        return thumb_url;
    }

    public Stranger setIsLeader(int is_leader) {
        this.is_leader = is_leader;
        return this;
    }

    public int getIsLeader() {
        return is_leader;
    }

    public Stranger setDistance(int distance) {
        this.distance = distance;
        return this;
    }

    public int getDistance() {
        return distance;
    }

    public Stranger setAge(int age) {
        this.age = age;
        return this;
    }

    public int getAge() {
        return age;
    }

    public Stranger setLevel(int level) {
        this.level = level;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public Stranger setTeam(String team) {
        this.team = team;
        return this;
    }

    public String getTeam() {
        return team;
    }

    public Stranger setTeamExp(int team_exp) {
        this.team_exp = team_exp;
        return this;
    }

    public int getTeamExp() {
        return team_exp;
    }

    public Stranger setStartActivityCount(int start_activity_count) {
        this.start_activity_count = start_activity_count;
        return this;
    }

    public int getStartActivityCount() {
        return start_activity_count;
    }

    public Stranger setId2(String id2) {
        this.id2 = id2;
        return this;
    }

    public String getId2() {
        return id2;
    }

    /**
     * The input always goes through Encrypt.decrypt before Json.parse, so the caller must pass the
     * encrypted form.
     */
    public static Stranger parse(String s) throws Exception {
        return Json.parse(Encrypt.decrypt(s), Stranger.class);
    }
}
