/*
 * Links one user id to one chat id, with a key and an int delete marker; the two-argument
 * constructor sets the marker to 0 and the three-argument one takes it as given.
 */
package com.jaldevio.emelflafel.Models;

public class ChatRel {

    private String Key;
    private String UserID;
    private String ChatID;

    public ChatRel() {
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getChatID() {
        return ChatID;
    }

    public void setChatID(String chatID) {
        ChatID = chatID;
    }

    public ChatRel(String userID, String chatID, int isDelete) {
        UserID = userID;
        ChatID = chatID;
        IsDelete = isDelete;
    }

    public int getIsDelete() {
        return IsDelete;
    }

    public void setIsDelete(int isDelete) {
        IsDelete = isDelete;
    }

    /**
     * A primitive int, so an instance from the no-argument constructor also reads 0 here.
     */
    private int IsDelete;

    public ChatRel(String userID, String chatID) {

        UserID = userID;
        ChatID = chatID;
        IsDelete = 0;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
