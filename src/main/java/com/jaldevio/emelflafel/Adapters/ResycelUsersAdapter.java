/*
 * Shows a list of users in a RecyclerView; each row has name, email, avatar, relative last-login
 * time, an online marker and a chat button. The chat button is hidden on the logged-in user's own
 * row and disabled with a block icon for users flagged isBlockChat. Tapping the avatar opens
 * profileActivity for that user. Tapping the chat button shows a shared progress dialog and runs a
 * chain of one-shot Firebase reads: OpenChatUser looks for a room the current user started with
 * the target, chickReciverCreateChat looks for one the target started, and if neither exists
 * CreateUserChatRoom writes a new room. Every path that finds or creates a room closes the dialog
 * through CloseDialog and opens OpenChatActivity with the room id; a cancelled read only closes
 * the dialog.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Room;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.OpenChatActivity;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.jaldevio.emelflafel.profileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class ResycelUsersAdapter extends RecyclerView.Adapter<CustomViewHodlerUsers> {
    Context context;
    List<User> mylist;
    int row;
    /**
     * Created lazily in OpenChatUser and dismissed and cleared in CloseDialog, so the whole lookup
     * chain shares one dialog.
     */
    ProgressDialog progressDialog;

    RequestManager requestManager;
    Activity activity;
    getTimeFun funTime;


    public ResycelUsersAdapter(Context context, List<User> mylist, Activity activity, int row, RequestManager requestManager) {
        this.context=context;
        this.mylist=mylist;
        this.activity=activity;
        this.row=row;
        this.requestManager=requestManager;
    }

    @Override
    public CustomViewHodlerUsers onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(row, parent, false);
        return new CustomViewHodlerUsers(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHodlerUsers holder, final int position) {
        final  String userID;
        final String userName;
        final String userImage;
        final String userEmail;

        userID = mylist.get(position).getUserId();
        userName = mylist.get(position).getUserName();
        userImage = mylist.get(position).getUserImage();
        userEmail = mylist.get(position).getUserEmail();


        holder.text_username.setText(userName);
        holder.text_email.setText(userEmail);
        // Glide loads the avatar from the stored userImage value into the row's image.
        requestManager.load(userImage).into(holder.img);
        funTime = new getTimeFun(context);
        // The user's lastLogin value is turned into display text by calculateDifferenceUsers.
        holder.text_user_last_login. setText(""+ funTime.calculateDifferenceUsers(mylist.get(position).getLastLogin()));


        UserSessionManager SessionManager =new UserSessionManager(context);
        User objectUser = SessionManager.getObjectUser();
        String IdUser = objectUser.getUserId();
        // On the row for the logged-in user the chat button is hidden, because a chat with oneself
        // is not offered.
        if(mylist.get(position).getUserId().toString().equals(IdUser)){
            holder.imageview_user_chat_row.setVisibility(View.GONE);
        }else {
           // A disabled view takes touches without calling its click listener, so blocked users'
           // chat buttons do nothing when tapped.
           if(mylist.get(position).isBlockChat()){
               holder.imageview_user_chat_row.setEnabled(false);
               holder.imageview_user_chat_row.setImageResource(R.drawable.block_chat);
               holder.imageview_user_chat_row.setVisibility(View.VISIBLE);
           }else{
               // Both branches set enabled state, icon and visibility because recycled holders may
               // carry another user's settings.
               holder.imageview_user_chat_row.setEnabled(true);
               holder.imageview_user_chat_row.setImageResource(R.drawable.ic_chat_bubble_outline_black_24dp);
               holder.imageview_user_chat_row.setVisibility(View.VISIBLE);
           }
        }
        if(mylist.get(position).isOnline() && mylist.get(position).isOnline()){
            holder.image_online.setVisibility(View.VISIBLE);
        }else{
            holder.image_online.setVisibility(View.GONE);
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentprofile = new Intent(context, profileActivity.class);
                // The user id is read from mylist when the avatar is clicked, not at bind time, so
                // position must still be a valid index then.
                intentprofile.putExtra("ProfileId",mylist.get(position).getUserId());
                context.startActivity(intentprofile);
            }
        });
        holder.imageview_user_chat_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the default chat icon back before the lookup begins.
                holder.imageview_user_chat_row.setImageResource(R.drawable.ic_chat_bubble_outline_black_24dp);
                OpenChatUser(userID);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }
    /**
     * Counts the "LikeIt" records whose aplayLike equals PostId and writes that count into the
     * given TextView.
     */
    private void getCountLikeIt(String PostId, final TextView text_count_likeit_row) {
        DatabaseReference myRefLikeIt = FirebaseDatabase.getInstance().getReference("LikeIt");
        myRefLikeIt.orderByChild("aplayLike").equalTo(PostId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count =dataSnapshot.getChildrenCount();
                text_count_likeit_row.setText(""+count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }
    /**
     * Counts the "Posts" records whose nested user/userId equals userId and writes that count into
     * the given TextView.
     */
    private void getCountPost(final String userId, final TextView text_count_posts_row) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = firebaseDatabase.getReference("Posts");
        DatabaseReference myRefUser = firebaseDatabase.getReference("User");
        myRef.orderByChild("user/userId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count =dataSnapshot.getChildrenCount();
                text_count_posts_row.setText(""+count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Dismisses the dialog only if it is showing and ignores any exception from dismiss. The
     * finally block always sets the field to null, so the next OpenChatUser builds a fresh dialog.
     */
    private void CloseDialog() {
        try {
            if(progressDialog !=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){

        }finally {
            progressDialog =null;
        }
    }
    private void OpenChatUser(final String userRecv) {
        // A dialog still held from an earlier tap is reused; otherwise a new one is built that the
        // user cannot cancel.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("إنتظر :) ...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();

        String userSend = "";
        UserSessionManager SessionManager =new UserSessionManager(context);
        User objectUser = SessionManager.getObjectUser();
        userSend= objectUser.getUserId();


        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference myRefChatMessageSend = firebaseDatabase.getReference("ChatMessage");
        // Rooms are stored directly under ChatMessage/<RoomID> (see CreateUserChatRoom), so this
        // query returns Room objects whose roomSend is the current user.
        final Query myQueryChatMessageSend  = myRefChatMessageSend.orderByChild("roomSend").equalTo(userSend);

        // look for a room this user started with the recipient; otherwise check the reverse direction
        myQueryChatMessageSend.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("keychat",""+dataSnapshot.getChildrenCount());
                boolean ChickFound = false;
                String KeyFound = "";
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Room room = ds.getValue(Room.class);

                        // If several rooms match the recipient, the last key seen is the one
                        // opened.
                        if(room.getRoomRecv().equals(userRecv)){
                            Log.e("keychat","yes Have Chat !");
                            ChickFound = true;
                           KeyFound= ds.getKey();
                        }
                    }
                }

                // Example: A taps B while A has started rooms only with C. The count is 1 and
                // nothing is found, so the reverse check runs; with no rooms at all, the
                // zero-count branch below runs it instead.
                if(dataSnapshot.getChildrenCount() > 0) {

                    if(ChickFound == true) {
                        Log.e("havechat","" + KeyFound);
                        CloseDialog();
                        // KeyFound is set in the same step as ChickFound, so after a match it
                        // holds a real key.
                        if (!KeyFound.isEmpty()) {
                            GoToBoxChat(KeyFound);
                        }
                    }
                    else{
                        chickReciverCreateChat(userRecv);
                    }
                }
                if(dataSnapshot.getChildrenCount() == 0){
                   chickReciverCreateChat(userRecv);
                }



            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                CloseDialog();
            }
        });

    }

    /**
     * Runs the reverse lookup: rooms whose roomRecv is the current user and whose roomSend is the
     * target. A match opens that room; otherwise a new room id is pushed and CreateUserChatRoom is
     * called.
     */
    private void chickReciverCreateChat(final String userRecv) {
        UserSessionManager SessionManager =new UserSessionManager(context);
        User objectUser = SessionManager.getObjectUser();
        final String userSend = objectUser.getUserId();

        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference myRefChatMessage = firebaseDatabase.getReference("ChatMessage");
        final Query myQueryChatMessage  = myRefChatMessage.orderByChild("roomRecv").equalTo(userSend);
        myQueryChatMessage.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("keychat",""+dataSnapshot.getChildrenCount());
                boolean ChickFound = false;
                String KeyFound = "";
                if (dataSnapshot.exists()) {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Room room = ds.getValue(Room.class);

                        if(room.getRoomSend().equals(userRecv)){
                            Log.e("keychat","yes Have Chat !");
                            ChickFound = true;
                            KeyFound = ds.getKey();
                        }
                    }
                }
                if(dataSnapshot.getChildrenCount() > 0) {

                    if(ChickFound==true) {
                        CloseDialog();
                        if(!KeyFound.isEmpty()) {
                            GoToBoxChat(KeyFound);
                        }

                    }else{
                        // push().getKey() makes a unique, time-ordered key on the client without
                        // writing anything to the database.
                        String RoomID = (myRefChatMessage.push().getKey());
                        CreateUserChatRoom(userSend,userRecv,RoomID);
                    }
                }else{
                    String RoomID = (myRefChatMessage.push().getKey());
                    CreateUserChatRoom(userSend,userRecv,RoomID);
                }



            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                CloseDialog();
            }
        });

    }

    private void GoToBoxChat(String roomID) {
        Intent intentBox =new Intent(context,OpenChatActivity.class);
        intentBox.putExtra("RoomID",roomID);
        activity.startActivity(intentBox);

    }

    /**
     * Writes a ChatRel entry under each participant's node with its own pushed key, then writes a
     * Room under ChatMessage/<RoomID> with placeholder texts, both user ids, a seed ChatMessage
     * and both ChatRel keys. The Rooms adapter later uses a ChatRel key to mark that user's entry
     * deleted.
     */
    private void CreateUserChatRoom(final String userSend, String userRecv, final String RoomID) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference myRefChatRelSend = firebaseDatabase.getReference("ChatRel").child(userSend);
        DatabaseReference myRefChatRelRecv = firebaseDatabase.getReference("ChatRel").child(userRecv);

        String keySend = myRefChatRelSend.push().getKey();
        ChatRel chatRelSend = new ChatRel(userSend,RoomID);
        myRefChatRelSend.child(keySend).setValue(chatRelSend);

        String keyRecv = myRefChatRelRecv.push().getKey();
        ChatRel chatRelRecv = new ChatRel(userRecv,RoomID);
        myRefChatRelRecv.child(keyRecv).setValue(chatRelRecv);

        DatabaseReference myRefRoom = firebaseDatabase.getReference("ChatMessage");
        ChatMessage c =new ChatMessage("test",userSend);
        Room room = new Room("new Room","new Message",userSend,userRecv,c,keySend,keyRecv);
        myRefRoom.child(RoomID).setValue(room);
         // The writes are only queued with the database client; the dialog is closed and the chat
         // opened without waiting for them to finish.
         CloseDialog();
         GoToBoxChat(RoomID);


    }

    public void increment(String RoomID, String Text) {
    }
}
