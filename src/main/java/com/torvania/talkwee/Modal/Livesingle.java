/*
 * A live stream record whose times are strings of epoch seconds, as LiveHistoryAdapter parses
 * them; being Serializable, it can travel in an Intent extra or Bundle.
 */
package com.torvania.talkwee.Modal;

import java.io.Serializable;

public class Livesingle implements Serializable {
    String id, uid, title, starttime, endtime, status, earning, streamid, thumb, loc, viewers;

    public Livesingle(String id, String uid, String title, String starttime, String endtime, String status,
                      String earning, String streamid, String thumb, String loc) {
        // The ten-argument form sets viewers to "0".
        this(id, uid, title, starttime, endtime, status, earning, streamid, thumb, loc, "0");
    }

    /**
     * Every field is stored as given; nothing is parsed or checked here, so bad times fail only
     * where they are parsed.
     */
    public Livesingle(String id, String uid, String title, String starttime, String endtime, String status,
                      String earning, String streamid, String thumb, String loc, String viewers) {
        this.id = id;
        this.uid = uid;
        this.title = title;
        this.starttime = starttime;
        this.endtime = endtime;
        this.status = status;
        this.earning = earning;
        this.streamid = streamid;
        this.thumb = thumb;
        this.loc = loc;
        this.viewers = viewers;
    }

    public String getTitle() {
        return title;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getViewers() {
        return viewers;
    }
}
