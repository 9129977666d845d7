/*
 * Exercises the chat screens against seeded database records: the room list in ChatActivity,
 * hiding a room, starting a room from the user list, the conversation in OpenChatActivity, the
 * local broadcast that hands over a room, and paging of the user list. Most tests build their data
 * with room() or the AppTest helpers, start an activity, act on its views, and then check both the
 * views and what was written back through read and readAll.
 */
package com.jaldevio.emelflafel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Room;
import com.jaldevio.emelflafel.Models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import fcmserver.FcmSendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChatTest extends AppTest {

    /** A room of u2 with u1 holding two unseen messages from u2, as the app makes it. */
    private void room() {
        // Writes a ChatRel for each user under that user's id pointing at "room1", the room record
        // itself, and two messages sent by u2. The closing idle lets all of these writes reach
        // listeners before the test starts a screen.
        signIn("u1", "Reader One", "0");
        user("u2", "Writer Two");
        db.getReference("ChatRel").child("u1").push().setValue(new ChatRel("u1", "room1"));
        db.getReference("ChatRel").child("u2").push().setValue(new ChatRel("u2", "room1"));
        db.getReference("ChatMessage").child("room1").setValue(new Room("new Room", "are you there", "u2", "u1", null, "s", "r"));
        for (String text : new String[]{"hello", "are you there"}) {
            // The key is taken before the write so it can be stored inside the message through
            // setRoomID, then written under that same key.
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
        // A relation whose room has no ChatMessage record; the list still holds one row, so such
        // relations produce no row.
        db.getReference("ChatRel").child("u1").push().setValue(new ChatRel("u1", "a room that was removed"));
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView rooms = chat.findViewById(R.id.recyclerViewRooms);
        assertEquals(1, rooms.getAdapter().getItemCount());
        // The test idles after binding before reading the texts, so values that arrive through
        // database callbacks are in place.
        View row = row(rooms, 0);
        idle();
        assertEquals("are you there", text(row, R.id.Text_message_row));
        // "2" counts the two messages from u2 seeded by room().
        assertEquals("2", text(row, R.id.Text_disSeen_row));
        assertEquals("Writer Two", text(row, R.id.Text_messageReceive_row));

        row.findViewById(R.id.Ly_room_chat_row).performClick();
        // Clicking the row starts a screen with the room's key in the RoomID extra.
        Intent open = nextStarted();
        assertEquals("room1", open.getStringExtra("RoomID"));
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View view) {
        // Down and up share the same down time. The idle between them advances the looper clock by
        // a second, past the long-press timeout, so the long-press callback fires before the
        // finger lifts.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    @Test
    public void deletingARoomHidesIt() {
        room();
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView rooms = chat.findViewById(R.id.recyclerViewRooms);
        // Uses the holder the list has laid out, so the press reaches the row actually on screen,
        // unlike the detached view that row() builds.
        longPress(rooms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Ly_room_chat_row));
        // A long press must not also open the room.
        assertNull(nextStarted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming sets isDelete to 1 on u1's relation instead of removing it. The room leaves
        // the list at once, and a newly started ChatActivity shows the note view, so hidden rooms
        // stay hidden after a restart.
        assertEquals(1, read(db.getReference("ChatRel").child("u1")).getChildren().iterator().next().getValue(ChatRel.class).getIsDelete());
        assertEquals(0, rooms.getAdapter().getItemCount());
        ChatActivity again = start(ChatActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.TextView_note_loder).getVisibility());
    }

    private static int indexOf(RecyclerView users, String name) {
        // The loop has no bound: it returns the first position whose name matches, and for a
        // missing name it runs until row() fails on an out-of-range position.
        for (int i = 0; ; i++) if (text(row(users, i), R.id.Text_user_name).equals(name)) return i;
    }

    @Test
    public void openingAChatWithAUserCreatesTheRoomOnceAndReusesIt() {
        signIn("u1", "Reader One", "0");
        user("u2", "Writer Two");
        User blocked = new User("u3", "Quiet Three", "u3@mail.example", null, "0", "token-u3");
        // u3 has chat blocked, which gives its row a different state from u2's.
        blocked.setBlockChat(true);
        push("User", blocked);
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView users = chat.findViewById(R.id.recyclerViewusers);
        int index = indexOf(users, "Writer Two");
        RecyclerView.Adapter adapter = users.getAdapter();
        // One holder is bound first to u1's own row or to the blocked user's row, then rebound to
        // u2. The chat button must come back visible and enabled, so state left by the earlier
        // bind must not linger in a recycled holder.
        for (String before : new String[]{"Reader One", "Quiet Three"}) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(users, 0);
            adapter.bindViewHolder(holder, indexOf(users, before));
            adapter.bindViewHolder(holder, index);
            View chatButton = holder.itemView.findViewById(R.id.imageview_user_chat_row);
            assertEquals(View.VISIBLE, chatButton.getVisibility());
            assertTrue(chatButton.isEnabled());
        }

        row(users, index).findViewById(R.id.imageview_user_chat_row).performClick();
        idle();
        // The first click creates the room and passes its new key as RoomID.
        String roomId = nextStarted().getStringExtra("RoomID");
        Room room = read(db.getReference("ChatMessage").child(roomId)).getValue(Room.class);
        // The sender of the room is the signed-in user and the receiver is the user whose row was
        // clicked.
        assertEquals("u1", room.getRoomSend());
        assertEquals("u2", room.getRoomRecv());
        // Each side gets exactly one relation pointing at the new room.
        assertEquals(roomId, read(db.getReference("ChatRel").child("u1")).getChildren().iterator().next().getValue(ChatRel.class).getChatID());
        assertEquals(roomId, read(db.getReference("ChatRel").child("u2")).getChildren().iterator().next().getValue(ChatRel.class).getChatID());

        // A second click on the same user reopens the same key, and ChatMessage still holds a
        // single room.
        row(users, index).findViewById(R.id.imageview_user_chat_row).performClick();
        idle();
        assertEquals(roomId, nextStarted().getStringExtra("RoomID"));
        assertEquals(1, read(db.getReference("ChatMessage")).getChildrenCount());
    }

    @Test
    public void conversationSendsListsAndMarksMessagesSeen() throws Exception {
        // The finally block stops the server even when an assertion fails, so the port is free for
        // later tests.
        FcmSendServer fcm = FcmSendServer.start(FcmSendServer.DEFAULT_PORT);
        try {
            room();
            // An own message already marked seen, making three messages in the room.
            ChatMessage seenBefore = new ChatMessage("seen by the other side", "u1");
            seenBefore.setIsSeen(1L);
            push("ChatMessage/room1/messages", seenBefore);
            OpenChatActivity open = start(OpenChatActivity.class, new Intent(app, OpenChatActivity.class).putExtra("RoomID", "room1"));
            assertEquals("Writer Two", ((Toolbar) open.findViewById(R.id.toolbar)).getTitle().toString());
            RecyclerView messages = open.findViewById(R.id.recyclerViewMessages);
            // Three rows: the two from room() plus this one. Opening the conversation marks every
            // stored message seen, including u2's two.
            assertEquals(3, messages.getAdapter().getItemCount());
            for (ChatMessage message : readAll("ChatMessage/room1/messages", ChatMessage.class)) {
                assertEquals(Long.valueOf(1), message.getIsSeen());
            }

            // With the field empty, sending only shows a toast; the stored count of four below
            // confirms nothing was written.
            open.findViewById(R.id.btn_send_message).performClick();
            assertEquals("message is empty", toast());

            ((EditText) open.findViewById(R.id.edittext_write_message)).setText("fine, thanks");
            open.findViewById(R.id.btn_send_message).performClick();
            idle();
            List<ChatMessage> stored = readAll("ChatMessage/room1/messages", ChatMessage.class);
            // Four after sending. Index 3 is the newest because readAll follows push key order.
            assertEquals(4, stored.size());
            assertEquals("fine, thanks", stored.get(3).getMessageText());
            assertEquals("u1", stored.get(3).getMessageUserSend());
            // Sending also replaces the room's last message with the new text.
            assertEquals("fine, thanks", read(db.getReference("ChatMessage/room1/roomLastMessage")).getValue(String.class));
            RecyclerView.Adapter adapter = messages.getAdapter();
            assertEquals(4, adapter.getItemCount());
            // A holder bound to the new own message at position 3 is rebound to the older seen
            // message at position 2. No color filter may remain on the indicator, so state from
            // the first bind must not carry over.
            RecyclerView.ViewHolder ownRow = adapter.createViewHolder(messages, adapter.getItemViewType(3));
            adapter.bindViewHolder(ownRow, 3);
            adapter.bindViewHolder(ownRow, 2);
            assertNull(((ImageView) ownRow.itemView.findViewById(R.id.Img_isreceved_one)).getColorFilter());

            // Sending produces one notification addressed to u2's token, with the text in its body
            // and the sender's name in its title.
            List<Map<String, String>> sent = fcmMessages(fcm, 1);
            assertEquals("token-u2", sent.get(0).get("token"));
            assertContains(sent.get(0).get("body"), "fine, thanks");
            assertTrue(sent.get(0).get("title").contains("Reader One"));
        } finally {
            fcm.stop();
        }
    }

    @Test
    public void messageSentBeforeTheRoomLoadsIsStoredAndTheRelationRestoredAfter() {
        room();
        // Takes the key of u1's only relation and marks it deleted before the screen opens.
        String relation = read(db.getReference("ChatRel/u1")).getChildren().iterator().next().getKey();
        db.getReference("ChatRel/u1").child(relation).child("isDelete").setValue(1);
        // the screen is up, the room's reply has not come yet
        OpenChatActivity open = Robolectric.buildActivity(OpenChatActivity.class, new Intent(app, OpenChatActivity.class).putExtra("RoomID", "room1")).create().start().resume().get();
        EditText field = open.findViewById(R.id.edittext_write_message);
        field.setText("quick first words");
        open.findViewById(R.id.btn_send_message).performClick();
        idle();
        // Index 2 comes after the two messages seeded by room(), so the early message was still
        // stored.
        assertEquals("quick first words", readAll("ChatMessage/room1/messages", ChatMessage.class).get(2).getMessageText());

        field.setText("and some more words");
        open.findViewById(R.id.btn_send_message).performClick();
        idle();
        // After the second send, u1's relation is back to isDelete 0, so the hidden room shows
        // again for u1.
        assertEquals(0, read(db.getReference("ChatRel/u1").child(relation)).getValue(ChatRel.class).getIsDelete());
    }

    @Test
    public void roomHandedToTheChatIsKept() {
        signIn("u1", "Reader One", "0");
        ChatActivity chat = start(ChatActivity.class);
        // A local broadcast with action "custom-message". After idle, its RoomID and RecvID extras
        // are found in the "MY_RoomID" preferences.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("custom-message").putExtra("RoomID", "room1").putExtra("RecvID", "u2"));
        idle();
        SharedPreferences prefs = chat.getSharedPreferences("MY_RoomID", Context.MODE_PRIVATE);
        assertEquals("room1", prefs.getString("RoomID", null));
        assertEquals("u2", prefs.getString("RecvID", null));
    }

    @Test
    public void usersPageOnByLastLoginWithEachUserOnce() {
        signIn("u1", "Reader One", "0");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 35; i++) {
            User member = new User("m" + i, "Member " + i, "m" + i + "@mail.example", null, "0", "token-m" + i);
            // Member i last logged in i minutes ago, so Member 1 is the most recent and Member 35
            // the oldest.
            member.setLastLogin(now - i * 60000L);
            push("User", member);
        }
        ChatActivity chat = start(ChatActivity.class);
        RecyclerView users = chat.findViewById(R.id.recyclerViewusers);
        // The first page holds 30 users.
        assertEquals(30, users.getAdapter().getItemCount());
        // Scrolling to the last loaded row and then a little further loads the next page.
        users.scrollToPosition(29);
        idle();
        users.scrollBy(0, 100);
        idle();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getItemCount(); i++) names.add(text(row(users, i), R.id.Text_user_name));
        // 36 names in total, the 35 members plus u1. The set of the same size shows no user
        // appears twice across the two pages.
        assertEquals(36, names.size());
        assertEquals(36, new HashSet<>(names).size());
        assertEquals("Reader One", names.get(0));
        for (int i = 1; i <= 35; i++) assertEquals("Member " + i, names.get(i));

        // Scrolling past the end again loads nothing more; it shows the end toast and hides the
        // loading view.
        users.scrollToPosition(35);
        idle();
        users.scrollBy(0, 100);
        idle();
        assertEquals("The End :D ", toast());
        assertEquals(View.GONE, chat.findViewById(R.id.anim_lode_new_more).getVisibility());
    }
}
