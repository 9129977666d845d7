/*
 * Holds one chat room summary: its id and name, the last message text, sender and receiver ids, an
 * embedded ChatMessage, two reference strings, a time in milliseconds and a chat relation id. The
 * seven-argument constructor stamps the current time and leaves roomID and chatRelID null for
 * their setters. getMessages and setMessages read and write the same Message field as getMessage
 * and setMessage, so both pairs always show the same value.
 */
package com.jaldevio.emelflafel.Models;

import java.util.Date;

public class Room {
    private String roomID;
    private String roomName;
    private String roomLastMessage;
    private String roomSend;
    private String roomRecv;
    private ChatMessage Message;
    private String mRefSend;
    private String mRefRecived;
    /**
     * Set from the clock at construction; setMessageTime can replace it with another time, such as
     * the time of a later message.
     */
    private long messageTime;
    /**
     * Not set by either constructor, so it stays null until setChatRelID is called.
     */
    private String chatRelID;


    public Room() {

    }

    /**
     * Every String argument is stored as given, with no check for null.
     */
    public Room(String roomName, String roomLastMessage, String roomSend, String roomRecv, ChatMessage message, String mRefSend, String mRefRecived) {
        this.roomName = roomName;
        this.roomLastMessage = roomLastMessage;
        this.roomSend = roomSend;
        this.roomRecv = roomRecv;
        this.messageTime = new Date().getTime();
        this.mRefSend = mRefSend;
        this.mRefRecived = mRefRecived;


    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getRoomLastMessage() {
        return roomLastMessage;
    }

    public void setRoomLastMessage(String roomLastMessage) {
        this.roomLastMessage = roomLastMessage;
    }

    public String getRoomSend() {
        return roomSend;
    }

    public void setRoomSend(String roomSend) {
        this.roomSend = roomSend;
    }

    public String getRoomRecv() {
        return roomRecv;
    }

    public void setRoomRecv(String roomRecv) {
        this.roomRecv = roomRecv;
    }

    /**
     * Returns the same field as getMessage below.
     */
    public ChatMessage getMessages() {
        return Message;
    }

    /**
     * Writes the same field as setMessage below, so a value set through one pair is what the other
     * pair returns.
     */
    public void setMessages(ChatMessage Messages) {
        this.Message = Messages;
    }

    public ChatMessage getMessage() {
        return Message;
    }

    public void setMessage(ChatMessage message) {
        Message = message;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getChatRelID() {
        return chatRelID;
    }

    public void setChatRelID(String chatRelID) {
        this.chatRelID = chatRelID;
    }

    /**
     * These accessors keep the lowercase m prefix of the field names.
     */
    public String getmRefSend() {
        return mRefSend;
    }

    public void setmRefSend(String mRefSend) {
        this.mRefSend = mRefSend;
    }

    public String getmRefRecived() {
        return mRefRecived;
    }

    public void setmRefRecived(String mRefRecived) {
        this.mRefRecived = mRefRecived;
    }
}
