/*
 * Holds one heart reaction on a post: the post id, a user id, the sender id, its creation time in
 * milliseconds, a seen flag, and two combined strings joined with an underscore. Only the
 * three-argument constructor computes the combined strings. Their part setters leave them
 * unchanged, so a changed post id, sender, user id or seen value needs the matching combined
 * setter as well.
 */
package com.jaldevio.emelflafel.Models;

import java.util.Date;

public class Heart {

    private String HeartKey;
    private String PostID;
    private String UserID;
    private String HeartUserSend;
    /**
     * Post id and sender id joined with an underscore, for example "p9_u2".
     */
    private String PostID_HeartUserSend;
    private Long IsSeen;
    private long HeartTime;
    private String UserID_IsSeen;

    public Heart() {
    }

    public Heart(String postID, String userID, String heartUserSend) {
        this.PostID = postID;
        this.UserID = userID;
        this.HeartUserSend = heartUserSend;
        // The post id comes first, then the sender, so the same post with two different senders
        // gives two different strings.
        this.PostID_HeartUserSend = postID + "_" + heartUserSend;
        // Set before the line below, which reads it, so a new heart's combined value ends in "_0"
        // and not "_null".
        this.IsSeen = Long.parseLong("0");
        this.HeartTime = new Date().getTime();
        // With user "u5" and the seen value of 0 set above, this gives "u5_0".
        this.UserID_IsSeen = userID + "_" + getIsSeen();


    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public Long getIsSeen() {
        return IsSeen;
    }

    public void setIsSeen(Long isSeen) {
        IsSeen = isSeen;
    }

    public long getHeartTime() {
        return HeartTime;
    }

    public void setHeartTime(long heartTime) {
        HeartTime = heartTime;
    }

    public String getHeartUserSend() {
        return HeartUserSend;
    }

    public void setHeartUserSend(String heartUserSend) {
        HeartUserSend = heartUserSend;
    }

    public String getPostID_HeartUserSend() {
        return PostID_HeartUserSend;
    }

    public void setPostID_HeartUserSend(String postID_HeartUserSend) {
        PostID_HeartUserSend = postID_HeartUserSend;
    }

    public String getHeartKey() {
        return HeartKey;
    }

    public void setHeartKey(String heartKey) {
        HeartKey = heartKey;
    }

    public String getUserID_IsSeen() {
        return UserID_IsSeen;
    }

    public void setUserID_IsSeen(String userID_IsSeen) {
        UserID_IsSeen = userID_IsSeen;
    }
}
