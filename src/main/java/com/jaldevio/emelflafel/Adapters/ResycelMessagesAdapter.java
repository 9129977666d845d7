/*
 * Binds chat messages into RecyclerView rows, choosing a sent or received row layout by comparing
 * each sender with the user id from the session. Each row shows the text, loads the sender's
 * avatar from the Firebase "User" node, and shows or hides the time on tap. Binding an unseen
 * message from the other user marks it seen both in the list and in the database, under
 * "ChatMessage", the chat Key, "messages" and the room ID. A later bind then finds it seen and
 * writes nothing.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class ResycelMessagesAdapter extends RecyclerView.Adapter<CustomViewHodler2> {
    Context context;
    Activity activity;
    List<ChatMessage> MyData;
    int row;
    getTimeFun funTime;
    /**
     * Chat key, the child of "ChatMessage" that holds this chat's messages.
     */
    String Key;

    public ResycelMessagesAdapter(Context context, List<ChatMessage> list, Activity activity, int row, String Key) {
        this.context = context;
        this.MyData = list;
        this.activity = activity;
        this.row = row;
        this.Key = Key;
    }

    @Override
    public int getItemViewType(int position) {
        String userId = new UserSessionManager(context).getObjectUser().getUserId();
        // Type 1 marks messages the session user sent and type 2 marks all others;
        // onCreateViewHolder maps them to layouts.
        if (MyData.get(position).getMessageUserSend().equals(userId)) {
            return 1;
        } else {
            return 2;
        }
    }


    @NonNull
    @Override
    public CustomViewHodler2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are wrapped in the same holder class, whose fields onBindViewHolder fills
        // in either case.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.row_message_s, parent, false);
            CustomViewHodler2 holder = new CustomViewHodler2(v);
            return holder;
        } else {
            View v2 = LayoutInflater.from(context).inflate(R.layout.row_message_r, parent, false);
            CustomViewHodler2 holder2 = new CustomViewHodler2(v2);

            return holder2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHodler2 holderfinal, final int finalPostion) {


        //***********************set data Message*****************************
        String text_message_one = MyData.get(finalPostion).getMessageText();
        //***********************get image message*****************************

        getUserProfile(MyData.get(finalPostion).getMessageUserSend(), holderfinal.Image_SendMessage_one);

        //***********************set data Message*****************************


        holderfinal.Text_message_one.setText(text_message_one);
        //***********************set onclick show time Message********************
        holderfinal.Text_message_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the time view. The time text is computed again on every tap, so
                // it reflects the moment of that tap.
                if (holderfinal.Text_date_one.getVisibility() == View.VISIBLE) {
                    holderfinal.Text_date_one.setVisibility(View.GONE);
                } else {
                    holderfinal.Text_date_one.setVisibility(View.VISIBLE);
                }
                //***********************set time Message*****************************
                funTime = new getTimeFun(context);
                holderfinal.Text_date_one.setText(""
                        + funTime.calculateDifferenceMessages(MyData.get(finalPostion).getMessageTime()));

            }
        });

        //***********************is seen*****************************

        String userId = new UserSessionManager(context).getObjectUser().getUserId();
        if (MyData.get(finalPostion).getIsSeen() == 0) {
            // Unseen messages get a tint on the receipt icon; clearing it in the other case resets
            // a recycled row.
            holderfinal.Img_isreceved_one.setColorFilter(context.getResources().getColor(R.color.coloricon));
        } else {
            holderfinal.Img_isreceved_one.clearColorFilter();
        }
        // Only messages from someone else are marked seen; the user's own unseen messages keep
        // their state.
        if (!MyData.get(finalPostion).getMessageUserSend().toString().equals(userId)) {
            if (MyData.get(finalPostion).getIsSeen() == 0) {
                // This is the same object held in MyData, so the changes below also update the
                // list, and the next bind sees isSeen 1 and skips the write.
                ChatMessage chatMessageFinal = MyData.get(finalPostion);
                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("ChatMessage")
                        .child(this.Key)
                        .child("messages")
                        .child(MyData.get(finalPostion).getRoomID());


                chatMessageFinal.setIsSeen(Long.parseLong("1"));
                // The combined field joins the room ID and the new seen flag, so room "r7" becomes
                // "r7_1".
                chatMessageFinal.setRoomID_IsSeen(MyData.get(finalPostion).getRoomID() + "_1");
                // setValue replaces the whole message node with this object.
                myRef.setValue(chatMessageFinal);
            }
        }

    }


    @Override
    public int getItemCount() {
        return MyData.size();
    }


    //***********************get User*Profile *****************************

    private void getUserProfile(String userKey, final ImageView imageAvatar) {
        DatabaseReference myRefUser = FirebaseDatabase.getInstance().getReference("User");
        Query queryRef = myRefUser.orderByChild("userId").equalTo(userKey);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        String key = dataSnapshot.getKey();
                        User user = dataSnapshot.getValue(User.class);
                        Log.e("myRefx", key.toString());

                        // Only the avatar is set from the match; when several users match, the
                        // last image loaded wins.
                        if (user.getUserImage() != null) {
                            Glide.with(context)
                                    .load(user.getUserImage())
                                    .into(imageAvatar);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
