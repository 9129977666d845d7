/*
 * Shows one chat room, chosen by the "RoomID" intent extra. A live listener keeps a list of the
 * room's newest 99 messages under ChatMessage/<room>/messages. A one-time read of the room node
 * gives the sender and receiver ids. From these the other participant is looked up in "User", and
 * the toolbar shows their name, online state or last-seen time, and a rounded avatar. Both lookups
 * run asynchronously and fill the fields send, recv, ChatKey and userRecMesj. The send button, the
 * delete menu item and the profile menu item each depend on those fields, so they do less until
 * the lookups finish. Sending writes the message and the room's last text and time, sends a
 * notification, and now and then resets the soft-delete flag on both users' ChatRel entries.
 */
package com.jaldevio.emelflafel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldevio.emelflafel.Adapters.ResycelMessagesAdapter;
import com.jaldevio.emelflafel.FCM.Services.NoticationMessage;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Room;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Units.ImageRound;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OpenChatActivity extends AppCompatActivity {

    List<ChatMessage> chatMessages = new ArrayList<>();
    RecyclerView recyclerViewMessages;
    ImageView btn_send_message;
    EmojiconEditText edittext_write_message;
    /**
     * Filled from the Room node in getProfileInfo.
     */
    String myRefSend;
    String myRefRecived;
    /**
     * Only DeleteRoomChat assigns this field; onCreate works with a local variable of the same
     * name.
     */
    String RoomID = "";
    LinearLayout rootView;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRefChatMessage = database.getReference("ChatMessage");
    getTimeFun funTime;
    /**
     * The key of the room node, stored once getProfileInfo returns. While it is empty,
     * DeleteRoomChat does nothing.
     */
    String ChatKey = "";
    /**
     * Starts as an empty User and is replaced by the profile lookup. Until then its id is null, so
     * no notification is sent and the profile screen gets a null id.
     */
    User userRecMesj = new User();
    /**
     * The room's sender and receiver ids stay null until getProfileInfo completes.
     * CreateUserChatRoom uses them as child keys, and the click handler checks send first.
     */
    String send;
    String recv;
    /**
     * Kept as fields so that onDestroy can detach the live listener.
     */
    Query messagesQuery;
    ValueEventListener messagesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_chat);
        funTime = new getTimeFun(this);
        recyclerViewMessages = (RecyclerView) findViewById(R.id.recyclerViewMessages);
        btn_send_message = (ImageView) findViewById(R.id.btn_send_message);
        edittext_write_message = findViewById(R.id.edittext_write_message);
        rootView = findViewById(R.id.OpenChat_activity_root_view);


        ImageView Img_smiles = (ImageView) findViewById(R.id.Img_smiles);
        // Ties the emoji popup to the root view, the input field and the smiley button.
        EmojIconActions emojIcon  = new EmojIconActions(this, rootView, edittext_write_message, Img_smiles);
        emojIcon.ShowEmojIcon();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.mail);
        toolbar.setSubtitle(R.string.app_name);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        String RoomID = getIntent().getStringExtra("RoomID");

        // The values "" and "2" are refused with a toast. In that case no listeners are attached
        // and the send button gets no click handler.
        if (RoomID.isEmpty() || RoomID.equals("2")) {
            Toast.makeText(this, "ERORR To Open Chat", Toast.LENGTH_SHORT).show();
        } else {

            onClickRoomChat(RoomID, btn_send_message, edittext_write_message, RoomID);
           getProfileInfo(RoomID, toolbar);
            getAllMessages(RoomID);
        }
        // A new empty list with a fresh adapter is shown first. Every later data change from
        // getAllMessages swaps in a new adapter. The callbacks run after onCreate returns, so they
        // read this new list.
        chatMessages = new ArrayList<>();
        chatMessages.clear();

        recyclerViewMessages.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMessages.setAdapter(new ResycelMessagesAdapter(getApplicationContext(), chatMessages, this, R.layout.item_message_row, RoomID));
    }

    private void getAllMessages(final String RoomID2) {
        // limitToLast(99) keeps only the last 99 children in key order. Push keys sort by creation
        // time, so these are the newest messages.
        messagesQuery = myRefChatMessage.child(RoomID2).child("messages").limitToLast(99);
        messagesListener = messagesQuery
                .addValueEventListener(new ValueEventListener() {
                    int count = 0;

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // An empty or missing messages node leaves the current list and adapter as
                        // they are.
                        if (dataSnapshot.exists()) {

                            // The list is rebuilt from scratch on every change. The
                            // contains/indexOf step depends on ChatMessage equality: a later
                            // snapshot equal to an earlier one replaces it in place instead of
                            // being added again.
                            chatMessages.clear();
                            for (DataSnapshot message : dataSnapshot.getChildren()) {
                                ChatMessage chatMessage = message.getValue(ChatMessage.class);
                                if (chatMessages.contains(chatMessage)) {
                                    int index = chatMessages.indexOf(chatMessage);
                                    chatMessages.set(index, chatMessage);
                                } else {
                                    chatMessages.add(chatMessage);
                                }
                                Log.e("FragmintName", chatMessage.getMessageText() + " dataSnapshot");
                            }


                            recyclerViewMessages.setHasFixedSize(true);
                            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());

                            ResycelMessagesAdapter adapter = new ResycelMessagesAdapter(getApplicationContext(), chatMessages, OpenChatActivity.this, R.layout.item_message_row, RoomID2);
                            // Both branches attach a new layout manager and adapter. The manager
                            // stores the scroll target as a pending position and applies it at the
                            // next layout. With 5 messages it scrolls to position 4, with the last
                            // item 20 pixels from the top edge. count goes from 0 to 1 on the
                            // first delivery.
                            if (count == 0) {

                                llm.scrollToPositionWithOffset(chatMessages.size() - 1, 20);
                                recyclerViewMessages.setLayoutManager(llm);
                                recyclerViewMessages.setAdapter(adapter);
                                count++;

                            } else {

                                llm.scrollToPositionWithOffset(chatMessages.size() - 1, 20);
                                recyclerViewMessages.setLayoutManager(llm);
                                recyclerViewMessages.setAdapter(adapter);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }

    private void getProfileInfo(String Key,final Toolbar toolbar) {
        // A single read of ChatMessage/<Key>, mapped onto Room, gives the room's two participant
        // ids and its key.
        myRefChatMessage.child(Key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatKey = dataSnapshot.getKey();
                Log.e("ChatKey",ChatKey);
                send = dataSnapshot.getValue(Room.class).getRoomSend();
                recv = dataSnapshot.getValue(Room.class).getRoomRecv();


                myRefSend = dataSnapshot.getValue(Room.class).getmRefSend();
                myRefRecived = dataSnapshot.getValue(Room.class).getmRefRecived();

                UserSessionManager session = new UserSessionManager(getApplicationContext());
                User currentuser = session.getObjectUser();
                String userId = currentuser.getUserId();
                String otherUserId;
                // The other user is whichever id is not the current user. For example, if the user
                // is "A", send is "A" and recv is "B", the profile of "B" is loaded. If the user
                // matches neither id, send is used.
                if (userId .equals(send)){
                    otherUserId=recv;
                }else {
                    otherUserId=send;
                }
                getUserProfile(otherUserId,toolbar);
                Log.e("re_send",send + "   ||||    " + recv);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void getUserProfile(String userID,final Toolbar toolbar) {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("User");
        // Looks up the user record whose userId field equals the id. If several records match,
        // each one overwrites the title and userRecMesj, so the last match wins.
        myRef.orderByChild("userId").equalTo(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (DataSnapshot user : dataSnapshot.getChildren()) {
                        String keyUserInfo = user.getKey();
                        final User userRecivedChat = user.getValue(User.class);
                        userRecMesj = userRecivedChat;
                        Log.e("myRefx", keyUserInfo.toString());
                        toolbar.setTitle(userRecivedChat.getUserName());
                        // The subtitle shows the Online string, or, for an offline user, the
                        // elapsed time since lastLogin as formatted by funTime.
                        if (userRecivedChat.isOnline())
                        {
                            toolbar.setSubtitle(""+getResources().getString(R.string.Online));
                        } else {
                            toolbar.setSubtitle(""+funTime.calculateDifferenceMessages(userRecivedChat.getLastLogin()));
                        }
                        if (userRecivedChat.getUserImage() != null) {
                            String Image = userRecivedChat.getUserImage().toString();
                            Glide.with(getApplicationContext())
                                    .load(Image)
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                            // Only bitmap-backed drawables get a logo; any other
                                            // kind of drawable is ignored.
                                            if (!(resource instanceof BitmapDrawable)) return;
                                            BitmapDrawable drawable = (BitmapDrawable) resource;
                                            // Copies into a separate mutable ARGB_8888 bitmap, so
                                            // the rounding works on its own copy and not on the
                                            // bitmap Glide holds.
                                            Bitmap mutableBitmap = drawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

                                            Bitmap bitmap = ImageRound.getRoundedCroppedBitmap(mutableBitmap , 72);
                                            Drawable d = new BitmapDrawable(getResources(), bitmap);

                                            toolbar.setLogo(d);

                                        }
                                    });

                        }
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads ChatRel/<send> and ChatRel/<recv> separately. Each entry whose chatID equals this room
     * and whose isDelete is 1 is set back to 0, so a chat that either side deleted shows again
     * once a new message is sent. send and recv must be loaded first.
     */
    private void CreateUserChatRoom(final String KeyChatRoom) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRefChaatSend = database.getReference("ChatRel").child(send);
        final DatabaseReference myRefChaatResived = database.getReference("ChatRel").child(recv);

        myRefChaatSend.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot lastChat : dataSnapshot.getChildren()) {
                    String keySend = lastChat.getKey();
                    ChatRel chatRel = lastChat.getValue(ChatRel.class);
                    int getIsDeleteSend = chatRel.getIsDelete();
                    String getChatIDSend = chatRel.getChatID();
                    String getUserSend = chatRel.getUserID();

                    if (getIsDeleteSend == 1 && KeyChatRoom.equals(getChatIDSend)) {

                        // dataSnapshot.getKey() is the user id read above, so the write goes to
                        // ChatRel/<user>/<entry>/isDelete.
                        database.getReference("ChatRel").child(dataSnapshot.getKey()).child(keySend).child("isDelete").setValue(0);
                    }

                    Log.e("myRefChaatSend : ", "keySend : " + keySend + " getIsDeleteSend : " + getIsDeleteSend + " getChatIDSend : " + getChatIDSend + " getUserSend : " + getUserSend);

                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        myRefChaatResived.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot lastChat : dataSnapshot.getChildren()) {
                    String keySend = lastChat.getKey();
                    ChatRel chatRel = lastChat.getValue(ChatRel.class);
                    int getIsDeleteSend = chatRel.getIsDelete();
                    String getChatIDSend = chatRel.getChatID();
                    String getUserSend = chatRel.getUserID();

                    if (getIsDeleteSend == 1 && KeyChatRoom.equals(getChatIDSend)) {

                        // Same reset as above, on the receiver's side.
                        database.getReference("ChatRel").child(dataSnapshot.getKey()).child(keySend).child("isDelete").setValue(0);
                    }

                    Log.e("myRefChaatSend : ", "Recived ## keySend : " + keySend + " getIsDeleteSend : " + getIsDeleteSend + " getChatIDSend : " + getChatIDSend + " getUserSend : " + getUserSend);

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The sender's id, name and avatar come from the stored session when this method runs, and the
     * click listener reuses those values.
     */
    private void onClickRoomChat(final String RoomID, ImageView send_message, final EditText edittext_write_message, String RoomID1) {
        UserSessionManager session = new UserSessionManager(getApplicationContext());
        User currentuser = session.getObjectUser();

        final String userSend = currentuser.getUserId();
        final String userSendName = currentuser.getUserName();
        final String userSendAvater = currentuser.getUserImage();

        // A one-element array lets the anonymous listener change the count, because captured
        // locals must be effectively final.
        final int[] countMessagesNum = {0};

        send_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-activate the chat relations for both users on the first message and every 20th after it,
                // counted from the first message sent once the room's users have loaded
                if (send != null) {
                    // The reset runs while the counter is 0, 20, 40 and so on, which is the 1st,
                    // 21st and 41st counted click. A click with empty text still advances the
                    // counter, because this block runs before the empty check.
                    if (countMessagesNum[0] == 0 || countMessagesNum[0] % 20 == 0) {

                        CreateUserChatRoom(RoomID);
                        Log.e("countMessagesNum", "countMessagesNum #" + countMessagesNum[0]);
                    }
                    countMessagesNum[0]++;
                }


                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference roomMessages = database.getReference("ChatMessage").child(RoomID).child("messages");

                DatabaseReference roomMessageslastroom = database.getReference("ChatMessage").child(RoomID).child("roomLastMessage");
                DatabaseReference roomMessagesTimelastroom = database.getReference("ChatMessage").child(RoomID).child("messageTime");
                String messageText = edittext_write_message.getText().toString().trim();

                if (!messageText.isEmpty()) {

                    // The text is trimmed first, so a message of only whitespace counts as empty
                    // and is refused.
                    ChatMessage chatMessage = new ChatMessage(messageText, userSend);

                    // push() makes a unique, time-ordered key on the client. That key becomes the
                    // message's child name and is also stored in its roomID field.
                    String chatID = roomMessages.push().getKey();
                    chatMessage.setRoomID(chatID);
                    // For a key "k1", roomID_IsSeen becomes "k1_0".
                    chatMessage.setRoomID_IsSeen(chatID + "_0");
                    // These are three separate writes: the message, then the room's last text,
                    // then the room's last time in epoch milliseconds. They do not happen as one
                    // atomic update.
                    roomMessages.child(chatID).setValue(chatMessage);
                    roomMessageslastroom.setValue(messageText);
                    Long timestamp = (new Date().getTime());
                    roomMessagesTimelastroom.setValue(timestamp);


                    // A notification is sent only after the profile lookup has filled in the
                    // receiver's id.
                    if (userRecMesj.getUserId() != null) {

                        String title = "  " + userSendName + "   ";
                        // The body is read from the input again before it is cleared below.
                        // Clearing it first would send an empty body.
                        String messageBody = edittext_write_message.getText().toString().trim() + " ";
                        new NoticationMessage(getApplicationContext()).SendNoticationMessage(userRecMesj.getUserId(),title, messageBody,userSendAvater);
                    }

                    edittext_write_message.setText("");


                } else {
                    Toast.makeText(getApplicationContext(), "message is empty", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener exists only when a valid room was opened, so the null check covers rejected
        // rooms.
        if (messagesListener != null) messagesQuery.removeEventListener(messagesListener);
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The menu has three actions: settings, the other user's profile, and deleting the chat.
        if (id == R.id.action_settings) {
            GotoSettingApps();
            return true;
        }
        if (id == R.id.action_view_profile) {
            ViewProfileUser();
            return true;
        }
        if (id == R.id.action_delete_chat) {
            DeleteRoomChat();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Soft-deletes the chat for the current user only: each of their ChatRel entries whose chatID
     * equals ChatKey gets isDelete set to 1. The other user's entries are left alone, and
     * CreateUserChatRoom sets the flag back to 0 on a later send.
     */
    private void DeleteRoomChat() {

        if (userRecMesj != null) {
            RoomID = getIntent().getStringExtra("RoomID");
            // Uses the same rule as onCreate: "" and "2" are not valid rooms.
            if (!RoomID.isEmpty() && !RoomID.equals("2")) {

                if (!ChatKey.isEmpty()) {
                    UserSessionManager session = new UserSessionManager(getApplicationContext());
                    String fcm = session.getObjectUser().getUserId();
                    final DatabaseReference myRefChaatSend = FirebaseDatabase.getInstance().getReference("ChatRel").child(fcm);

                    myRefChaatSend.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                ChatRel item = snapshot.getValue(ChatRel.class);
                                if (item.getChatID().equals(ChatKey)) {
                                    myRefChaatSend.child(snapshot.getKey()).child("isDelete").setValue(1);

                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Deleted), Toast.LENGTH_SHORT).show();

                                    // The first match shows a toast and closes the screen. Any
                                    // later match in the same loop only writes the flag and calls
                                    // back again.
                                    onBackPressed();

                                }

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

            }
        }

    }

    /**
     * Opens profileActivity with the other user's id. Before the profile lookup finishes, that id
     * is null.
     */
    private void ViewProfileUser() {
        if (userRecMesj != null) {

            Intent intent = new Intent(getApplicationContext(), profileActivity.class);
            intent.putExtra("ProfileId", userRecMesj.getUserId());
            startActivity(intent);
        }
    }

    /**
     * Opens NotificationsActivity with the integer 4 in the "Page" extra, the same as in
     * ChatActivity.
     */
    public void GotoSettingApps() {

        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        intent.putExtra("Page", 4);
        startActivity(intent);

    }

}
