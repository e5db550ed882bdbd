/*
 * A cashout record: id, status and diamond amount as strings, plus its time in epoch seconds, all
 * fixed at construction.
 */
package com.torvania.talkwee.Modal;

public class Cashout {
    String id, status, dimonds;
    long time;

    /** time is in epoch seconds. */
    public Cashout(String id, String status, String dimonds, long time) {
        this.id = id;
        this.status = status;
        this.dimonds = dimonds;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getDimonds() {
        return dimonds;
    }

    public long getTime() {
        return time;
    }
}
