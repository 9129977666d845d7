/*
 * Shows the logged-in user's chat rooms in a RecyclerView; each row gets the other participant's
 * name and avatar, the room's last message, a relative time and a count of unseen messages.
 * Binding sets the row to a normal text style first, then starts two one-shot Firebase Realtime
 * Database reads whose callbacks fill in the row later: the profile from "User" matched on userId,
 * and the messages under "ChatMessage/<RoomID>/messages". A tap opens OpenChatActivity with the
 * room id. A long press asks for confirmation, then marks the user's own ChatRel entry deleted and
 * removes the row from the local list.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.Room;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.OpenChatActivity;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class ResycelRoomsAdapter extends RecyclerView.Adapter<CustomViewHodlerRoom> {
    Context context;
    List<Room> mylist;
    /**
     * Layout resource id passed by the caller and inflated for every row in onCreateViewHolder.
     */
    int row;
    /**
     * Replaced with a new instance on each bind whose room has a nonzero message time.
     */
    getTimeFun funTime;

    /**
     * Glide request manager that loads avatars into the row's ImageView.
     */
    RequestManager requestManager;
    /**
     * Used to start OpenChatActivity from GoToBoxChat.
     */
    Activity activity;
    public ResycelRoomsAdapter(Context context, List<Room> mylist, Activity activity, int row, RequestManager requestManager) {
        this.context=context;
        this.mylist=mylist;
        this.activity=activity;
        this.row=row;
        this.requestManager=requestManager;
    }

    @Override
    public CustomViewHodlerRoom onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(row, parent, false);
        return new CustomViewHodlerRoom(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHodlerRoom holder, final int position) {
        String userRecv = "";
        // The session is read again on every bind, and getUserId is called on the result with no
        // null check, so a logged-in user must be stored before this list is shown.
        UserSessionManager SessionManager =new UserSessionManager(context);
        User objectUser = SessionManager.getObjectUser();
        final String userSend = objectUser.getUserId();
            // the other participant is whichever side of the room is not the logged-in user
            if(userSend.equals(mylist.get(position).getRoomSend())){
                userRecv=mylist.get(position).getRoomRecv();
            }else{
                userRecv=mylist.get(position).getRoomSend();
            }
        final String RoomID = mylist.get(position).getRoomID();
        // Holders are recycled, and getCountDisSeenMessage may have made an earlier room's text
        // bold, black and size 13, so plain style, the holder's stored color and its pixel size
        // are set again here.
        holder.text_Message.setText(mylist.get(position).getRoomLastMessage());
        holder.text_Message.setTypeface(null, Typeface.NORMAL);
        holder.text_Message.setTextColor(holder.messageColors);
        holder.text_Message.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.messageSize);

        // A time of 0 means no message time. The date is then cleared so a recycled row does not
        // keep the previous room's date.
        if(mylist.get(position).getMessageTime()!=0){
            funTime = new getTimeFun(context);
            holder.Text_date_lastmessage_row.setText(""+ funTime.calculateDifferenceMessages(mylist.get(position).getMessageTime()));
        }else{
            holder.Text_date_lastmessage_row.setText("");
        }

        holder.Ly_room_chat_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoToBoxChat(RoomID);
            }
        });
        // The Room is captured now so that the long-press dialog acts on the room bound to this
        // row.
        final  Room room= mylist.get(position);
        holder.Ly_room_chat_row.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The position captured at bind time is the index that the dialog later removes
                // from mylist.
                DilogeDeleteChat(context,room,userSend,position);
                return true;
            }
        });


        // Both calls return at once; name, avatar and badge appear only when their database
        // callbacks arrive.
        getUserProfile(userRecv,holder.Image_Receive_row,holder.Text_messageReceive_row);
        getCountDisSeenMessage(RoomID,userSend,holder.Text_disSeen_row,holder.text_Message);
    }



    /**
     * Counts messages whose isSeen is 0 and whose sender is not UserLog. Example: three messages,
     * two unseen from the other user and one unseen from UserLog, give a count of 2, so the badge
     * shows "2" and the last message turns bold.
     */
    private void getCountDisSeenMessage(final String RoomID, final String UserLog, final TextView textmessageCount, final TextView textMessage) {

        Log.e("countDisSeen"," = Start");
        textmessageCount.setVisibility(View.GONE);
        // a reply that comes after the row was bound to another room is not shown in it
        textmessageCount.setTag(RoomID);
        FirebaseDatabase.getInstance().getReference("ChatMessage").child(RoomID).child("messages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!RoomID.equals(textmessageCount.getTag())) return;
                Log.e("countDisSeen"," = Start "+dataSnapshot.getChildrenCount());
                int CountmessageDisSeen = 0;
                if (dataSnapshot.exists()) {
                    // count unseen messages sent by the other participant
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        ChatMessage  message=ds.getValue(ChatMessage.class);
                        if((message.getIsSeen() == 0) && (!message.getMessageUserSend().equals(UserLog)) ) {
                            CountmessageDisSeen++;
                        }
                    }
                    Log.e("countDisSeen"," = "+CountmessageDisSeen);
                    // With a count of 0, the badge stays hidden from the start of this method and
                    // the text keeps the style set in onBindViewHolder.
                    if(CountmessageDisSeen > 0){
                        textmessageCount.setVisibility(View.VISIBLE);
                        textmessageCount.setText(CountmessageDisSeen+"");
                        textMessage.setTypeface(null, Typeface.BOLD);
                        textMessage.setTextColor(context.getResources().getColor(R.color.colorblack));
                        // This setTextSize overload uses scaled-pixel units, while
                        // onBindViewHolder sets the size in raw pixels.
                        textMessage.setTextSize(13);

                    }

                }

            }

            // On a cancelled read the badge stays hidden.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }
    /**
     * Queries "User" for records whose userId equals userRecv. Each match writes the name and, if
     * there is an image, loads it, so with several matches the last one is what the row shows.
     */
    private void getUserProfile(String userRecv, final ImageView Image_Receive_row, final TextView Text_messageReceive_row) {

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("User");
        myRef.orderByChild("userId").equalTo(userRecv).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    for (DataSnapshot i : dataSnapshot.getChildren()) {
                        String id =i.getKey();
                        User user = i.getValue(User.class);
                        Log.e("myRefx",id.toString());
                        Text_messageReceive_row.setText(""+user.getUserName());
                        if(user.getUserImage() !=null) {
                            requestManager.load(user.getUserImage()).into(Image_Receive_row);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }

    private void GoToBoxChat(String roomID) {
        Intent intentBox =new Intent(context,OpenChatActivity.class);
        intentBox.putExtra("RoomID",roomID);
        activity.startActivity(intentBox);

    }

    public void increment(String RoomID, String Text) {
        Intent intent = new Intent("custom-message");
        intent.putExtra("RoomID",RoomID);
        intent.putExtra("RecvID",Text);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }
    private void DilogeDeleteChat(final Context c , final Room objectRoom , final String userId, final int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(c);
        View promp = layoutInflater.inflate(R.layout.prompts,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(promp);
        builder.setCancelable(false).setPositiveButton(R.string.deleteRoomChat, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Only the current user's ChatRel entry gets isDelete set to 1. The room's
                // messages and the other participant's entry are left as they are.
                DatabaseReference myRefChatRel = FirebaseDatabase.getInstance().getReference("ChatRel").child(userId);
                myRefChatRel.child(objectRoom.getChatRelID()).child("isDelete").setValue(1);

                // The success toast is shown right after the write is queued, without waiting for
                // the server to confirm it.
                Toasty.success(c,"تم الحذف بنجاح",Toast.LENGTH_SHORT,true).show();
                // Removes by the position captured at bind time. Rebinding the rows from that
                // position onward refreshes the positions their listeners captured.
                mylist.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mylist.size());
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling only closes the dialog; nothing is written or removed.
                dialogInterface.cancel();
            }
        });
        AlertDialog  dialogmes = builder.create();
        dialogmes.show();
    }
}
