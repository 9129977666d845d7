/*
 * Records one like from a sender id to a target id, with its creation time in milliseconds; the
 * no-argument constructor leaves both ids null and the time 0.
 */
package com.jaldevio.emelflafel.Models;

import java.util.Date;

public class LikeIt {
    private String SendLike ;
    private String AplayLike ;
    private long TimeLike;


    public LikeIt(String sendLike, String aplayLike) {
        SendLike = sendLike;
        AplayLike = aplayLike;
        TimeLike = new Date().getTime();


    }

    public LikeIt() {

    }

    public String getSendLike() {
        return SendLike;
    }

    public void setSendLike(String sendLike) {
        SendLike = sendLike;
    }

    public String getAplayLike() {
        return AplayLike;
    }

    public void setAplayLike(String aplayLike) {
        AplayLike = aplayLike;
    }

    public long getTimeLike() {
        return TimeLike;
    }

    public void setTimeLike(long timeLike) {
        TimeLike = timeLike;
    }
}
