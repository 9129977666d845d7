/*
 * Holds one chat message: its text, sender and receiver ids, creation time in milliseconds, a seen
 * flag, its room id, and a combined room-and-seen string. The two-argument constructor stamps the
 * current time and starts the seen flag at 0. Only setRoomID rebuilds the combined string, from
 * the room id and whatever seen value is set at that moment, so the seen value has to be in place
 * first.
 */
package com.jaldevio.emelflafel.Models;

import java.util.Date;

public class ChatMessage {

    private String RoomID;
    private String messageText ;
    private String messageUserSend;
    private String messageUserReceive;
    private long messageTime;
    private Long IsSeen;
    /**
     * Stored as the room id, an underscore, then the seen value, for example "r1_0".
     */
    private String RoomID_IsSeen;



    public ChatMessage() {
    }

    /**
     * RoomID is still null here, so the combined string starts as "null_0" until setRoomID runs.
     */
    public ChatMessage(String message, String userSend) {
        this.messageText = message;
        this.messageUserSend = userSend;
        this.messageTime = new Date().getTime();
        this.IsSeen = Long.parseLong("0");
        this.RoomID_IsSeen = getRoomID() +"_"+ getIsSeen();

    }


    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUserSend() {
        return messageUserSend;
    }

    public void setMessageUserSend(String messageUserSend) {
        this.messageUserSend = messageUserSend;
    }

    public String getMessageUserReceive() {
        return messageUserReceive;
    }

    public void setMessageUserReceive(String messageUserReceive) {
        this.messageUserReceive = messageUserReceive;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public Long getIsSeen() {
        return IsSeen;
    }

    public void setIsSeen(Long isSeen) {
        IsSeen = isSeen;
    }

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String roomID) {
        RoomID = roomID;
        // For roomID "r1" with IsSeen 0 this gives "r1_0"; if IsSeen is null, as after the
        // no-argument constructor, it gives "r1_null".
        RoomID_IsSeen = roomID + "_" + IsSeen;
    }

    public String getRoomID_IsSeen() {
        return RoomID_IsSeen;
    }

    public void setRoomID_IsSeen(String roomID_IsSeen) {
        RoomID_IsSeen = roomID_IsSeen;
    }
}
