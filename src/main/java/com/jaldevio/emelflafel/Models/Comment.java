/*
 * Holds one comment on a post: the post id, a user id, the sender id, the comment text, its
 * creation time in milliseconds, a seen flag, and two combined strings joined with an underscore.
 * Only the four-argument constructor computes the combined strings. The setters for the post id,
 * user id, sender and seen flag do not rebuild them, so after changing one of those parts the
 * matching combined setter has to be called too, or the two values disagree.
 */
package com.jaldevio.emelflafel.Models;

import java.util.Date;

public class Comment {

    private String CommentKey;
    private String PostID;
    private String UserID;
    private String CommentUserSend;
    /**
     * Post id and sender id joined with an underscore, set together so that both parts are held in
     * one string.
     */
    private String PostID_CommentUserSend;
    private Long IsSeen;
    private long CommetTime;
    /**
     * User id and seen value joined with an underscore, for example "u5_0" for a new comment.
     */
    private String UserID_IsSeen;
    private String CommetText;

    public Comment() {
    }

    public Comment(String postID, String userID, String commentUserSend , String commetText) {
        this.PostID = postID;
        this.UserID = userID;
        this.CommentUserSend = commentUserSend;
        // For post "p9" and sender "u2" this gives "p9_u2".
        this.PostID_CommentUserSend = postID + "_" + commentUserSend;
        // Must be assigned before the line below, which reads it through getIsSeen; otherwise the
        // combined value would end in "null".
        this.IsSeen = Long.parseLong("0");
        this.CommetTime = new Date().getTime();
        // With user "u5" and the seen value of 0 set just above, this gives "u5_0".
        this.UserID_IsSeen = userID + "_" + getIsSeen();
        this.CommetText = commetText;


    }

    public String getCommentKey() {
        return CommentKey;
    }

    public void setCommentKey(String commentKey) {
        CommentKey = commentKey;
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

    public String getCommentUserSend() {
        return CommentUserSend;
    }

    public void setCommentUserSend(String commentUserSend) {
        CommentUserSend = commentUserSend;
    }

    public String getPostID_CommentUserSend() {
        return PostID_CommentUserSend;
    }

    public void setPostID_CommentUserSend(String postID_CommentUserSend) {
        PostID_CommentUserSend = postID_CommentUserSend;
    }

    public String getUserID_IsSeen() {
        return UserID_IsSeen;
    }

    public void setUserID_IsSeen(String userID_IsSeen) {
        UserID_IsSeen = userID_IsSeen;
    }

    public Long getIsSeen() {
        return IsSeen;
    }

    public void setIsSeen(Long isSeen) {
        IsSeen = isSeen;
    }

    public long getCommetTime() {
        return CommetTime;
    }

    public void setCommetTime(long commetTime) {
        CommetTime = commetTime;
    }

    public String getCommetText() {
        return CommetText;
    }

    public void setCommetText(String commetText) {
        CommetText = commetText;
    }
}
