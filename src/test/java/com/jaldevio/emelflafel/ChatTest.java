package com.jaldevio.emelflafel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Room;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import fcmserver.FcmSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTest {

    /** A room of u2 with u1 holding two unseen messages from u2, as the app makes it. */
    private void room() {
        signIn("u1", "Reader One", "0");
        user("u2", "Writer Two");
        db.getReference("ChatRel").child("u1").push().setValue(new ChatRel("u1", "room1"));
        db.getReference("ChatRel").child("u2").push().setValue(new ChatRel("u2", "room1"));
        db.getReference("ChatMessage").child("room1").setValue(new Room("new Room", "are you there", "u2", "u1", null, "s", "r"));
        for (String text : new String[]{"hello", "are you there"}) {
            String key = db.getReference("ChatMessage/room1/messages").push().getKey();
            ChatMessage message = new ChatMessage(text, "u2");
            message.setRoomID(key);
            db.getReference("ChatMessage/room1/messages").child(key).setValue(message);
        }
        idle();
    }

    @Test
    public void chatHomeListsRoomsWithLastMessageAndUnseenCount() {
        room();
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView rooms = chat.findViewById(R.id.recyclerViewRooms);
        assertEquals(1, rooms.getAdapter().getItemCount());
        View row = row(rooms, 0);
        idle();
        assertEquals("are you there", text(row, R.id.Text_message_row));
        assertEquals("2", text(row, R.id.Text_disSeen_row));
        assertEquals("Writer Two", text(row, R.id.Text_messageReceive_row));

        row.findViewById(R.id.Ly_room_chat_row).performClick();
        Intent open = nextStarted();
        assertEquals("room1", open.getStringExtra("RoomID"));
    }

    @Test
    public void deletingARoomHidesIt() {
        room();
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView rooms = chat.findViewById(R.id.recyclerViewRooms);
        rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Ly_room_chat_row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, read(db.getReference("ChatRel").child("u1")).getChildren().iterator().next().getValue(ChatRel.class).getIsDelete());
        assertEquals(0, rooms.getAdapter().getItemCount());
        ChatActivity again = start(ChatActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.TextView_note_loder).getVisibility());
    }

    @Test
    public void openingAChatWithAUserCreatesTheRoomOnceAndReusesIt() {
        signIn("u1", "Reader One", "0");
        user("u2", "Writer Two");
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView users = chat.findViewById(R.id.recyclerViewusers);
        int index = text(row(users, 0), R.id.Text_user_name).equals("Writer Two") ? 0 : 1;

        row(users, index).findViewById(R.id.imageview_user_chat_row).performClick();
        idle();
        String roomId = nextStarted().getStringExtra("RoomID");
        Room room = read(db.getReference("ChatMessage").child(roomId)).getValue(Room.class);
        assertEquals("u1", room.getRoomSend());
        assertEquals("u2", room.getRoomRecv());
        assertEquals(roomId, read(db.getReference("ChatRel").child("u1")).getChildren().iterator().next().getValue(ChatRel.class).getChatID());
        assertEquals(roomId, read(db.getReference("ChatRel").child("u2")).getChildren().iterator().next().getValue(ChatRel.class).getChatID());

        row(users, index).findViewById(R.id.imageview_user_chat_row).performClick();
        idle();
        assertEquals(roomId, nextStarted().getStringExtra("RoomID"));
        assertEquals(1, read(db.getReference("ChatMessage")).getChildrenCount());
    }

    @Test
    public void conversationSendsListsAndMarksMessagesSeen() throws Exception {
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            room();
            OpenChatActivity open = start(OpenChatActivity.class, new Intent(app, OpenChatActivity.class).putExtra("RoomID", "room1"));
            assertEquals("Writer Two", ((Toolbar) open.findViewById(R.id.toolbar)).getTitle().toString());
            RecyclerView messages = open.findViewById(R.id.recyclerViewMessages);
            assertEquals(2, messages.getAdapter().getItemCount());
            for (ChatMessage message : readAll("ChatMessage/room1/messages", ChatMessage.class)) {
                assertEquals(Long.valueOf(1), message.getIsSeen());
            }

            open.findViewById(R.id.btn_send_message).performClick();
            assertEquals("message is empty", toast());

            ((EditText) open.findViewById(R.id.edittext_write_message)).setText("fine, thanks");
            open.findViewById(R.id.btn_send_message).performClick();
            idle();
            List<ChatMessage> stored = readAll("ChatMessage/room1/messages", ChatMessage.class);
            assertEquals(3, stored.size());
            assertEquals("fine, thanks", stored.get(2).getMessageText());
            assertEquals("u1", stored.get(2).getMessageUserSend());
            assertEquals("fine, thanks", read(db.getReference("ChatMessage/room1/roomLastMessage")).getValue(String.class));
            assertEquals(3, ((RecyclerView) open.findViewById(R.id.recyclerViewMessages)).getAdapter().getItemCount());

            List<Map<String, String>> sent = fcmMessages(fcm, 1);
            assertEquals("token-u2", sent.get(0).get("token"));
            assertContains(sent.get(0).get("body"), "fine, thanks");
            assertTrue(sent.get(0).get("title").contains("Reader One"));
        } finally {
            fcm.stop();
        }
    }
}
