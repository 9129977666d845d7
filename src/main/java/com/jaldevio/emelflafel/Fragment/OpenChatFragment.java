/*
 * Shows and sends messages for one chat room whose id is read from the "MY_RoomID" shared
 * preferences. onCreateView sets tab icons on the host activity's TabLayout. When a room id is
 * stored, it also wires the send button, loads the room to learn its two users and live-listens to
 * the room's last 99 messages. The room load fills send and recv, then loads the other user into
 * userRecMesj and onto the third tab. The send handler skips chat-relation restores until send is
 * set, and skips the notification until userRecMesj has an id; onDestroyView detaches the message
 * listener.
 */
package com.jaldevio.emelflafel.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.ImageRound;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OpenChatFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    private OnFragmentInteractionListener mListener;

    //Controller
    ImageView btn_send_message;
    EditText edittext_write_message;


    //List
    List<ChatMessage> chatMessages = new ArrayList<>();

    TabItem tabItem3;
    /**
     * Room users and references stay null until getProfileInfo's callback runs; the send handler
     * checks send before using them.
     */
    String send;
    String recv;
    String mRefSend;
    String mRefRecived;
    /**
     * Starts empty so getUserId() stays null, and no notification is sent, until getUserProfile
     * assigns the loaded user.
     */
    User userRecMesj = new User();
    Query messagesQuery;
    ValueEventListener messagesListener;


    //View
    RecyclerView recyclerViewMessages;

    //Firebase
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRefChatMessage = database.getReference("ChatMessage");


    public OpenChatFragment() {
        // Required empty public constructor
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_chat, container, false);


        //findViewById
        recyclerViewMessages = rootView.findViewById(R.id.recyclerViewMessages);
        btn_send_message = rootView.findViewById(R.id.btn_send_message);
        edittext_write_message = rootView.findViewById(R.id.edittext_write_message);

        //tabs
        TabLayout tabLayout = getActivity().findViewById(R.id.tabs);
        ViewPager viewPager = getActivity().findViewById(R.id.container);
        tabLayout.setupWithViewPager(viewPager);
        // Assumes the activity's pager has at least three tabs; the third tab is later relabelled
        // with the other user's name and picture.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_chat_tabe);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_people_tabe);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_person_tabe);


        SharedPreferences prefs = getActivity().getSharedPreferences("MY_RoomID", Context.MODE_PRIVATE);
        // When no room id was saved, the default "2" comes back and the branch below skips all
        // loading.
        String RoomIDSharedPref = prefs.getString("RoomID", "2");


        String Key = RoomIDSharedPref;
        String chatKey = RoomIDSharedPref;
        // "2" is the default when no room id was stored
        if (!Key.equals("2")) {
            // These calls start independent work; the click handler copes with send and
            // userRecMesj not yet being loaded.
            onClickRoomChat(Key, btn_send_message, edittext_write_message, chatKey);
            getProfileInfo(Key, tabLayout);
            getAllMessages(Key);
        } else {
            Toast.makeText(getActivity(), "ERORR To Open Chat", Toast.LENGTH_SHORT).show();
        }


        chatMessages = new ArrayList<>();
        chatMessages.clear();

        // An empty list and adapter are installed at once, so the screen has a layout before the
        // first snapshot; each snapshot replaces both. If no room id was stored, this empty list
        // is all that is shown.
        recyclerViewMessages.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerViewMessages.setAdapter(new ResycelMessagesAdapter(getActivity(), chatMessages, getActivity(), R.layout.item_message_row, Key));


        return  rootView;
    }



    /////////////////////////////////////  Firebase  Load To Fragment   ///////////////////////////////////////////


    private void getAllMessages(String Key) {

        // Listens to the 99 newest children of ChatMessage/<Key>/messages; any change under them
        // delivers the whole set again.
        messagesQuery = myRefChatMessage.child(Key).child("messages").limitToLast(99);
        messagesListener = messagesQuery.
                addValueEventListener(new ValueEventListener() {

                    int count = 0;


                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing messages node leaves the current list and adapter as they are.
                        if (dataSnapshot.exists()) {
                            //clear list ;
                            chatMessages.clear();
                            ChatMessage localMessage ;
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                localMessage = postSnapshot.getValue(ChatMessage.class);

                                // After the clear, a match can only be an earlier message in this
                                // same snapshot that ChatMessage's equals treats as equal. That
                                // earlier entry is overwritten in place instead of being listed
                                // twice.
                                if (chatMessages.contains(localMessage)) {
                                    chatMessages.set(chatMessages.indexOf(localMessage), localMessage);
                                } else {
                                    chatMessages.add(localMessage);
                                }

                                Log.e("FragmintName", localMessage.getMessageText() + " dataSnapshot");
                            }


                            // refreshing recycler view
                            recyclerViewMessages.setHasFixedSize(true);
                            // A new layout manager and adapter are built for each snapshot and
                            // scrolled to the last index with a 20 px offset, so the newest
                            // message shows; for 99 messages that is position 98.
                            LinearLayoutManager layoutManagerLinear = new LinearLayoutManager(getActivity());

                            ResycelMessagesAdapter chatMessageAdapter = new ResycelMessagesAdapter(getActivity(), chatMessages, getActivity(), R.layout.item_message_row, Key);

                            if (count == 0) {
                                layoutManagerLinear.scrollToPositionWithOffset(chatMessages.size() - 1, 20);
                                recyclerViewMessages.setLayoutManager(layoutManagerLinear);
                                recyclerViewMessages.setAdapter(chatMessageAdapter);
                                count++;
                            } else {
                                layoutManagerLinear.scrollToPositionWithOffset(chatMessages.size() - 1, 20);
                                recyclerViewMessages.setLayoutManager(layoutManagerLinear);
                                recyclerViewMessages.setAdapter(chatMessageAdapter);
                            }


                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }


    private void getProfileInfo(final String key, TabLayout tabLayout) {
        // Reads the room node once as a Room to learn who sent and who received.
        myRefChatMessage.child(key).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // a stored room id whose room is gone loads nothing
                        if (!dataSnapshot.exists()) return;
                        // The snapshot is converted once per field. The values land in fields that
                        // the send handler and CreateUserChatRoom read later.
                        send = dataSnapshot.getValue(Room.class).getRoomSend();
                        recv = dataSnapshot.getValue(Room.class).getRoomRecv();
                        mRefSend = dataSnapshot.getValue(Room.class).getmRefSend();
                        mRefRecived = dataSnapshot.getValue(Room.class).getmRefRecived();
                        String userId = new UserSessionManager(getContext()).getObjectUser().getUserId();



                        // the other user of the room
                        String otherUserId = userId.equals(send) ? recv : send;
                        // With userId "A", send "A" and recv "B" the other user is "B"; when
                        // userId matches neither side, send is used.
                        getUserProfile(otherUserId, tabLayout);
                        Log.e("re_send", send + "   ||||    " + recv);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

    }


    private void getUserProfile(String otherUserId, TabLayout tabLayout) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("User");

        // Finds user records whose userId child equals the given id. Each match in turn overwrites
        // userRecMesj and the tab text, so the last match wins.
        myRef.orderByChild("userId").equalTo(otherUserId).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot data : dataSnapshot.getChildren()) {
                                final String key = data.getKey();
                                User user = data.getValue(User.class);

                                userRecMesj = user;
                                Log.e("myRefx", key.toString());
                                tabLayout.getTabAt(2).setText(user.getUserName() + "");


                                // Create targets to load
                                if (user.getUserImage() != null) {
                                    String urlImigae = user.getUserImage().toString();
                                    Glide.with(getActivity()).load(urlImigae)
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                    // Only bitmap drawables are handled; any other
                                                    // drawable leaves the tab icon unchanged.
                                                    if (!(resource instanceof BitmapDrawable)) return;
                                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                                    // Makes a mutable ARGB_8888 copy of the loaded
                                                    // bitmap, rounds it and sets the result as the third
                                                    // tab's icon.
                                                    Bitmap bitmapImage = bitmap.copy(Bitmap.Config.ARGB_8888 , true);
                                                    Bitmap bitmapCircle = ImageRound.getRoundedCroppedBitmap(bitmapImage, 48);
                                                    Drawable drawable = new BitmapDrawable(getResources(), bitmapCircle);
                                                    tabLayout.getTabAt(2).setIcon(drawable);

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



    ///////////////////////////////  Restore deleted chat relations of both users for this room   //////////////////////////////
    private void CreateUserChatRoom(String KeyChatRoom) {


        // Reads ChatRel/<send> and ChatRel/<recv> once each. In both, it sets isDelete back to 0
        // on every entry that is marked 1 and whose chatID is this room. It needs send and recv to
        // be loaded, and the two reads complete independently, in no fixed order.
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        DatabaseReference myRefChaatSend = database.getReference("ChatRel").child(send);
        DatabaseReference myRefChaatRecived = database.getReference("ChatRel").child(recv);


        myRefChaatSend.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String keySend = snapshot.getKey();

                    ChatRel chatRel = snapshot.getValue(ChatRel.class);

                    int getIsDeleteSend = chatRel.getIsDelete();
                    String getChatIDSend = chatRel.getChatID();
                    String getUserSend = chatRel.getUserID();

                    if (getIsDeleteSend == 1 && KeyChatRoom.equals(getChatIDSend)) {
                        // dataSnapshot.getKey() is the user id that was read, so the write goes to
                        // ChatRel/<user>/<entry>/isDelete.
                        database.getReference("ChatRel").child(dataSnapshot.getKey()).child(keySend).
                                child("isDelete").setValue(0);
                    }

                    Log.e("myRefChaatSend : ",
                            "keySend : " + keySend
                                    + " getIsDeleteSend : " + getIsDeleteSend
                                    + " getChatIDSend : " + getChatIDSend
                                    + " getUserSend : " + getUserSend);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        myRefChaatRecived.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String keySend = snapshot.getKey();

                    ChatRel chatRel = snapshot.getValue(ChatRel.class);

                    int getIsDeleteSend = chatRel.getIsDelete();
                    String getChatIDSend = chatRel.getChatID();
                    String getUserSend = chatRel.getUserID();

                    if (getIsDeleteSend == 1 && KeyChatRoom.equals(getChatIDSend)) {
                        // Same restore as above, applied to the receiving user's entries.
                        database.getReference("ChatRel").child(dataSnapshot.getKey()).child(keySend).
                                child("isDelete").setValue(0);
                    }

                    Log.e("myRefChaatSend : ",
                            "Recived ## keySend : " + keySend
                                    + " getIsDeleteSend : " + getIsDeleteSend
                                    + " getChatIDSend : " + getChatIDSend
                                    + " getUserSend : " + getUserSend);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Wires the send button. The session user's id, name and image are read once here and reused
     * for every message sent from this view.
     */
    private void onClickRoomChat(final String Key, ImageView view, final EditText editWriteMessage, String chatKey) {

        final UserSessionManager sessionManager = new UserSessionManager(getContext());
        final User objectUser = sessionManager.getObjectUser();
        final String userSend = objectUser.getUserId();
        final String userSendName = objectUser.getUserName();
        final String userSendAvater = objectUser.getUserImage();


        // A one-element array lets the click handler increment the count. It counts clicks made
        // after send is loaded, including clicks with empty text, because it is incremented before
        // the text check.
        final int[] countMessagesNum = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // counted from the first message sent once the room's users have loaded
                if (send != null) {
                    // Restores chat relations when the counter reads 0, 20, 40 and so on. The
                    // first counted click runs it, the next 19 skip it, and the 21st counted click
                    // runs it again.
                    if (countMessagesNum[0] == 0 || countMessagesNum[0] % 20 == 0) {
                        CreateUserChatRoom(Key);
                        Log.e("countMessagesNum", "countMessagesNum #" + countMessagesNum[0]);

                    }
                    countMessagesNum[0]++;
                }


                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference myRef = database.getReference("ChatMessage").child(Key).child("messages");
                DatabaseReference myRefLastMesj = database.getReference("ChatMessage").child(Key).child("roomLastMessage");
                DatabaseReference myRefTimeMesj = database.getReference("ChatMessage").child(Key).child("messageTime");


                // The text is trimmed, so text made only of spaces counts as empty and is
                // rejected.
                String message_txt = editWriteMessage.getText().toString().trim();

                if (!message_txt.isEmpty()) {
                    ChatMessage chatMessage = new ChatMessage(message_txt, userSend);


                    // push() generates a new child key locally. The message stores that key as
                    // roomID and, with "_0" appended (for example "k1_0"), as roomID_IsSeen, and
                    // is then written under that key.
                    String key_generat = myRef.push().getKey();
                    chatMessage.setRoomID(key_generat);
                    chatMessage.setRoomID_IsSeen(key_generat + "_0");

                    myRef.child(key_generat).setValue(chatMessage);


                    // The room's last message and time are separate writes beside the message
                    // itself, so they are not updated atomically with it.
                    myRefLastMesj.setValue(message_txt);

                    //////////// Time
                    Date currentTime = Calendar.getInstance().getTime();
                    // Milliseconds since the epoch.
                    long currentTime_l = currentTime.getTime();

                    myRefTimeMesj.setValue(currentTime_l);


                    /////////////////////      Call Send Notifaction Here      /////////////////////////////////////////

                    if (userRecMesj.getUserId() != null) {
                        String setTitle = "  " + userSendName + "   ";
                        // Re-reads the text field, so this must stay before the field is cleared
                        // below; the title pads the sender name with spaces.
                        String setBody = editWriteMessage.getText().toString().trim() + " ";

                        NoticationMessage noticationMessage = new NoticationMessage(getActivity());
                        noticationMessage.SendNoticationMessage
                                (userRecMesj.getUserId(), setTitle, setBody, userSendAvater);
                    }
                    //////////// reset Edit Text
                    editWriteMessage.setText("");
                } else {
                    Toast.makeText(getActivity(), "message is empty", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener exists only when a room id was stored, so it may be null here.
        if (messagesListener != null) messagesQuery.removeEventListener(messagesListener);
    }

    //////  //////////////////////////////////  Create New instance   ///////////////////////////////////////////////////
    public static OpenChatFragment newInstance(int sectionNumber) {
        // Stores the section number in the arguments; onCreateView in this class does not read it.
        OpenChatFragment fragment = new OpenChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
