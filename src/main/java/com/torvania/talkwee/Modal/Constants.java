/*
 * Holds app-wide state in public static fields that any class can read and write directly: two
 * User slots, a friends list, the Cam tab filter, a push token, server settings, coin keys and VIP
 * times. Nothing here synchronizes access.
 */
package com.torvania.talkwee.Modal;

import java.util.ArrayList;

public class Constants {
    /**
     * Null until some code assigns it.
     */
    public static User user;
    public static User singleruserview;
    /**
     * Starts empty, so readers can iterate it before any load.
     */
    public static ArrayList<User> friends = new ArrayList<>();
    /**
     * One shared instance; a setter call changes the filter for every reader.
     */
    public static Filter filter = new Filter();
    public static String token;
    /** Authorization header of the push endpoint. */
    public static String serverKey = "key=talkwee-push";
    /** Name of the live token server: https://<livetokenurl>.herokuapp.com */
    public static String livetokenurl = "talkwee-token";
    public static String coinurl = "https://app-backend.example/Api/Vip/addcoins.php";
    public static String Stream_TYPE = "allowstreaming";
    public static String keybasic300 = "coins300";
    public static String keybasic1200 = "coins1200";
    public static String keybasic3000 = "coins3000";
    public static String keybasic5000 = "coins5000";
    public static String keybasic15000 = "coins15000";
    public static String keybasic15 = "coins15m";
    public static String keybasic2 = "coins2m";
    /** VIP start and end in epoch seconds; 0 until known. */
    public static long vipstarttime, vipendtime;
    public static boolean isfirstlist = true;
    public static boolean editprofil = false;

    /** The filters of the Cam tab. */
    public static class Filter {
        /**
         * These defaults hold until the setters run.
         */
        String country = "global";
        String gender = "both";

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }
    }
}
