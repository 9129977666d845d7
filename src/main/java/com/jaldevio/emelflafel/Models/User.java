/*
 * Holds one user profile: its id, name, email, image, an admin marker kept as a String, a token,
 * online, show-email, block-chat and notification flags, and the last login time in milliseconds.
 * The two- and four-argument constructors set the admin marker to "0" and the five-argument one
 * takes it as given. Only the six-argument constructor also sets the flags and stamps the last
 * login time. It implements Parcelable, writing booleans as ints, and writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.jaldevio.emelflafel.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class User implements Parcelable {


    private String UserId;
    private String UserName;
    private String UserEmail;
    private String UserImage;
    /**
     * A String, not a boolean; the constructors that do not take it use "0".
     */
    private String UserIsAdmin;
    private String UserToken;
    private boolean IsOnline;
    private boolean ShowEmail;
    private boolean BlockChat;
    private long  LastLogin;
    private boolean ReciveNotifications;


    /**
     * Email, image and token stay null, all flags stay false and LastLogin stays 0.
     */
    public User(String userId, String userName) {
        UserId = userId;
        UserName = userName;
        UserIsAdmin = "0";
    }

    public User() {

    }

    public User(String userId, String userName, String userEmail, String userImage) {
        UserId = userId;
        UserName = userName;
        UserEmail = userEmail;
        UserImage = userImage;
        UserIsAdmin = "0";
    }
    /**
     * Takes the admin marker as given, but leaves the token null, the flags false and LastLogin 0.
     */
    public User(String userId, String userName, String userEmail, String userImage,String userIsAdmin) {
        UserId = userId;
        UserName = userName;
        UserEmail = userEmail;
        UserImage = userImage;
        UserIsAdmin = userIsAdmin;
    }
    /**
     * Defaults the user to online, email shown, chat not blocked and notifications on, and records
     * the current time as the last login.
     */
    public User(String userId, String userName, String userEmail, String userImage,String userIsAdmin,String userToken) {
        UserId = userId;
        UserName = userName;
        UserEmail = userEmail;
        UserImage = userImage;
        UserIsAdmin = userIsAdmin;
        UserToken=userToken;
        this.IsOnline = true;
        this.ShowEmail = true;
        this.BlockChat = false;
        this.LastLogin = new Date().getTime();
        this.ReciveNotifications = true;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserEmail() {
        return UserEmail;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }

    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getUserIsAdmin() {
        return UserIsAdmin;
    }

    public void setUserIsAdmin(String userIsAdmin) {
        UserIsAdmin = userIsAdmin;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getUserId());
        dest.writeString(getUserName());
        dest.writeString(getUserEmail());
        dest.writeString(getUserImage());
        dest.writeString(getUserIsAdmin());
        dest.writeString(getUserToken());
        // Parcel is given booleans as ints here: true becomes 1 and false becomes 0.
        dest.writeInt(isOnline() ? 1 : 0);
        dest.writeInt(isShowEmail() ? 1 : 0);
        dest.writeInt(isBlockChat() ? 1 : 0);
        dest.writeLong(getLastLogin());
        dest.writeInt(isReciveNotifications() ? 1 : 0);
    }

    /**
     * Reads in the same order as writeToParcel; an int flag counts as true only when it equals 1,
     * so any other value reads as false.
     */
    protected User(Parcel in) {
        UserId = in.readString();
        UserName = in.readString();
        UserEmail = in.readString();
        UserImage = in.readString();
        UserIsAdmin = in.readString();
        UserToken = in.readString();
        IsOnline = in.readInt() == 1;
        ShowEmail = in.readInt() == 1;
        BlockChat = in.readInt() == 1;
        LastLogin = in.readLong();
        ReciveNotifications = in.readInt() == 1;
    }

    /**
     * The Android framework finds this public static final field by the name CREATOR to rebuild
     * User objects, including a User nested inside a parcelled Posts.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new User[size];
        }
    };

    private void readFromParcel(Parcel in) {
        UserId = in.readString();
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }


    public boolean isOnline() {
        return IsOnline;
    }

    public void setOnline(boolean online) {
        IsOnline = online;
    }

    public boolean isShowEmail() {
        return ShowEmail;
    }

    public void setShowEmail(boolean showEmail) {
        ShowEmail = showEmail;
    }

    public boolean isBlockChat() {
        return BlockChat;
    }

    public void setBlockChat(boolean blockChat) {
        BlockChat = blockChat;
    }

    public long getLastLogin() {
        return LastLogin;
    }

    public void setLastLogin(long lastLogin) {
        LastLogin = lastLogin;
    }

    public boolean isReciveNotifications() {
        return ReciveNotifications;
    }

    public void setReciveNotifications(boolean reciveNotifications) {
        ReciveNotifications = reciveNotifications;
    }
}
