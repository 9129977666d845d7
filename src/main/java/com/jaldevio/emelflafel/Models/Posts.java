/*
 * Holds one post: its key, text, creation time, like, share and copy counts, an active flag, a
 * category, its author as a User, and an image reference. The constructors differ only in how many
 * of these they fill; the ones taking text stamp the current time. It implements Parcelable, so
 * writeToParcel and the Parcel constructor must write and read the same fields in the same order
 * and with the same types, and the nested Category and User must be parcelable in turn.
 */
package com.jaldevio.emelflafel.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Posts implements Parcelable {
    private String Key;
    private String messagePost ;
    private long messageTime;
    private long messageLike;
    private long messageShare;
    private long messageCopy;
    private Category category;
    private long messageIsActive;
    private User user;
    private String ImagePost ;


    /**
     * Sets only the text and time; counts and the active flag stay 0, while category, user, image
     * and key stay null.
     */
    public Posts(String messagePost) {
        this.messagePost = messagePost;
        this.messageTime = new Date().getTime();

    }

    public Posts() {
    }

    public String getMessagePost() {
        return messagePost;
    }

    public void setMessagePost(String messagePost) {
        this.messagePost = messagePost;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * Sets the counts but no text, and leaves messageTime at 0.
     */
    public Posts(long messageLike, long messageShare, long messageCopy) {
        this.messageLike = messageLike;
        this.messageShare = messageShare;
        this.messageCopy = messageCopy;
    }

    /**
     * Leaves the user, image and key null.
     */
    public Posts(String messagePost, long messageLike, long messageShare, long messageCopy, long messageIsActive, Category category) {
        this.messagePost = messagePost;
        this.messageTime = new Date().getTime();
        this.messageLike = messageLike;
        this.messageShare = messageShare;
        this.messageCopy = messageCopy;
        this.messageIsActive = messageIsActive;
        this.category = category;


    }

    /**
     * The only constructor that sets the image; the key is still left null.
     */
    public Posts(String messagePost, long messageLike, long messageShare, long messageCopy, long messageIsActive, Category category, User user, String imagePost) {
        this.messagePost = messagePost;
        this.messageTime = new Date().getTime();
        this.messageLike = messageLike;
        this.messageShare = messageShare;
        this.messageCopy = messageCopy;
        this.messageIsActive = messageIsActive;
        this.category = category;
        this.user = user;
        ImagePost = imagePost;
    }

    /**
     * Same as the eight-argument constructor except that the image stays null.
     */
    public Posts(String messagePost, long messageLike, long messageShare, long messageCopy, long messageIsActive, Category category, User user) {
       this.messagePost = messagePost;
        this.messageTime = new Date().getTime();
        this.messageLike = messageLike;
        this.messageShare = messageShare;
        this.messageCopy = messageCopy;
        this.messageIsActive = messageIsActive;
        this.category = category;
        this.user = user;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public long getMessageIsActive() {
        return messageIsActive;
    }

    public void setMessageIsActive(long messageIsActive) {
        this.messageIsActive = messageIsActive;
    }

    public long getMessageLike() {
        return messageLike;
    }

    public void setMessageLike(long messageLike) {
        this.messageLike = messageLike;
    }

    public long getMessageShare() {
        return messageShare;
    }

    public void setMessageShare(long messageShare) {
        this.messageShare = messageShare;
    }

    public long getMessageCopy() {
        return messageCopy;
    }

    public void setMessageCopy(long messageCopy) {
        this.messageCopy = messageCopy;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getImagePost() {
        return ImagePost;
    }

    public void setImagePost(String imagePost) {
        ImagePost = imagePost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getKey());
        dest.writeString(getMessagePost());
        dest.writeLong(getMessageTime());
        dest.writeParcelable(getCategory(), flags);
        dest.writeLong(getMessageLike());
        dest.writeParcelable(getUser(), flags);
        dest.writeString(getImagePost());
        dest.writeLong(getMessageShare());
        dest.writeLong(getMessageCopy());
        dest.writeLong(getMessageIsActive());
    }


    /**
     * Reads each field in the write order; reading out of step would place later values in the
     * wrong fields. The class loaders let the nested Category and User be found when they are
     * rebuilt.
     */
    protected Posts(Parcel in) {
        Key = in.readString();
        messagePost = in.readString();
        messageTime = in.readLong();
        category = in.readParcelable(Category.class.getClassLoader());
        messageLike= in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        ImagePost = in.readString();
        messageShare = in.readLong();
        messageCopy = in.readLong();
        messageIsActive = in.readLong();

    }


    /**
     * The Android framework finds this public static final field by the name CREATOR to rebuild
     * Posts objects and arrays from a Parcel.
     */
    public static final Creator<Posts> CREATOR = new Creator<Posts>() {
        @Override
        public Posts createFromParcel(Parcel source) {
            return new Posts(source);
        }

        @Override
        public Posts[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new Posts[size];
        }
    };

    public static Creator<Posts> getCREATOR() {
        return CREATOR;
    }




}
