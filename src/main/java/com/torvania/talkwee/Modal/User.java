/*
 * A user record with getters and a few setters. The first constructor sets the friend flag and
 * leaves level and limit at 0; the second fixes isfriend to false and sets level and limit. Some
 * fields carry other meanings where they are read: MainHostLiveAdapter treats gender "true" as
 * live and reads its viewer figure through getDob.
 */
package com.torvania.talkwee.Modal;

public class User {
    /**
     * age is exposed as getDob and setDob, uid as getFirebaseid.
     */
    String id, firstname, lastname, image, thumb, email, gender, age, uniqid, type, country, onlinestatus, uid;
    long coin, level, limit;
    boolean isfriend;

    public User(String id, String firstname, String lastname, String image, String thumb, String email, String gender,
                String age, long coin, String uniqid, String type, String country, String onlinestatus, String uid,
                boolean isfriend) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.image = image;
        this.thumb = thumb;
        this.email = email;
        this.gender = gender;
        this.age = age;
        this.coin = coin;
        this.uniqid = uniqid;
        this.type = type;
        this.country = country;
        this.onlinestatus = onlinestatus;
        this.uid = uid;
        this.isfriend = isfriend;
    }

    public User(String id, String firstname, String lastname, String image, String thumb, String email, String gender,
                String age, long coin, String uniqid, String type, String country, String onlinestatus, String uid,
                long level, long limit) {
        // Delegates first, then assigns level and limit, which the other constructor leaves at 0.
        this(id, firstname, lastname, image, thumb, email, gender, age, coin, uniqid, type, country, onlinestatus, uid, false);
        this.level = level;
        this.limit = limit;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getUsername() {
        // E.g. "Ann" and "Lee" give "Ann Lee"; a null part appears as the text null.
        return firstname + " " + lastname;
    }

    /**
     * Returns image, the full picture; getThumb returns thumb.
     */
    public String getPhoto() {
        return image;
    }

    public String getThumb() {
        return thumb;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return age;
    }

    public void setDob(String dob) {
        this.age = dob;
    }

    public long getCoin() {
        return coin;
    }

    public void setCoin(long coin) {
        this.coin = coin;
    }

    public String getUniqid() {
        return uniqid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCountry() {
        return country;
    }

    public String getFirebaseid() {
        return uid;
    }

    public boolean isIsfriend() {
        return isfriend;
    }

    public void setIsfriend(boolean isfriend) {
        // UserAdapter reads this on bind, so a change shows only after that adapter rebinds the
        // row.
        this.isfriend = isfriend;
    }

    public long getLevel() {
        return level;
    }

    public long getLimit() {
        return limit;
    }
}
