/*
 * Binds a list of hearts into RecyclerView rows. Each row fetches the sender's name and avatar
 * from the Firebase "User" node, and the hearted post from "Posts". The post message is shown as a
 * title, and the post image, when there is one, is loaded through the shared Glide request
 * manager. Both lookups tag their target view with the id they asked for, and drop the reply if
 * the row has since been rebound to another id. Unseen hearts get a highlighted background, and
 * tapping the sender's avatar or name opens the profile.
 */
package com.jaldevio.emelflafel.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.profileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class ResycelHeartsAdapter extends RecyclerView.Adapter<CustomViewHodlerHearts> {
    List<Heart> mylist;
    Context context;
    Activity activity;
    int row;
    RequestManager requestManager;
    getTimeFun funTime;

    public ResycelHeartsAdapter(Context context, List<Heart> list, Activity activity, int row, RequestManager requestManager) {
        this.context = context;
        this.mylist = list;
        this.activity = activity;
        this.row = row;
        this.requestManager = requestManager;
    }

    @NonNull
    @Override
    public CustomViewHodlerHearts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(row, parent, false);
        CustomViewHodlerHearts holder = new CustomViewHodlerHearts(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHodlerHearts holder, final int position) {
        //***********************set image user heart*****************************

        getUserProfile(mylist.get(position).getHeartUserSend(), holder.img_user_heart_row
                , holder.Text_username_heart_row);

        //***********************set Title Post Heart*****************************
        getTitlePost(mylist.get(position).getPostID(), holder.Text_title_heart_row,holder.imageView_heart_post_row);

        //***********************set Time Heart*****************************
        funTime = new getTimeFun(context);

        // The time helper is built again on each bind and turns the heart time into relative text.
        holder.Text_date_heart_row
                .setText(""+funTime.calculateDifferenceMessages(mylist.get(position).getHeartTime()));

        //***********************set background color*isSeen 0 data*********************
        if (mylist.get(position).getIsSeen() == 0) {
            // A heart with isSeen 0 counts as unseen and gets the ColorSeen background; any other
            // value counts as seen.
            holder.Ly_heart_row.setBackgroundResource(R.color.ColorSeen);
        } else {
            // Resource id 0 removes the background, so a recycled row that was highlighted for an
            // unseen heart is reset.
            holder.Ly_heart_row.setBackgroundResource(0);
        }
        //***********************Go To*Profile *****************************

        holder.img_user_heart_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the name both open the same sender profile, reading the list at
                // click time with the bound position.
                goToProfileActivity(mylist.get(position).getHeartUserSend());
            }
        });
        holder.Text_username_heart_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfileActivity(mylist.get(position).getHeartUserSend());
            }
        });


    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }

    //***********************get User*Profile *****************************

    private void getUserProfile(final String heartUserSend, final ImageView img_user_heart_row, final TextView Text_username_heart_row) {
        // a reply that comes after the row was bound to another heart is not shown in it
        Text_username_heart_row.setTag(heartUserSend);
        DatabaseReference refUserCommets = FirebaseDatabase.getInstance()
                .getReference("User");
        refUserCommets.orderByChild("userId").equalTo(heartUserSend).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The tag holds the id this row wants now, so a reply for an older id returns here
                // without touching the row.
                if (!heartUserSend.equals(Text_username_heart_row.getTag())) return;
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // When several users match, each one overwrites the name and image, so the
                        // last child wins.
                        User user = dataSnapshot.getValue(User.class);

                        //***********************set User name*****************************
                        Text_username_heart_row.setText("" + user.getUserName());

                        //***********************set User image*****************************

                        if (user.getUserImage() != null) {

                            requestManager
                                    .load(user.getUserImage())

                                    .into(img_user_heart_row);
                        }


                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //***********************get Title Post*Heart *****************************
    private void getTitlePost(final String postID, final TextView Text_title_heart_row,final ImageView imageView_heart_post_row) {
        // Tagging the title view lets the reply below skip rows that have been rebound to another
        // post.
        Text_title_heart_row.setTag(postID);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRefPosts = database.getReference("Posts").child(postID);
        myRefPosts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!postID.equals(Text_title_heart_row.getTag())) return;
                if (snapshot.exists()) {
                    Posts post = snapshot.getValue(Posts.class);
                    //***********************set Title Post Heart*****************************

                    Text_title_heart_row.setText("" + post.getMessagePost());

                    //***********************set image Post Heart*****************************
                    if (post.getImagePost()!=null && !post.getImagePost().equals("010")) {
                        // The post image is shown only for a non-null value other than "010";
                        // either of those hides it, as a missing post does.
                        imageView_heart_post_row.setVisibility(View.VISIBLE);
                        requestManager
                                .load(post.getImagePost())
                                .into(imageView_heart_post_row);

                    } else {
                        imageView_heart_post_row.setVisibility(View.GONE);
                    }



                } else {
                    imageView_heart_post_row.setVisibility(View.GONE);
                    // A deleted post hides the image and shows the not-found text from resources.
                    Text_title_heart_row.setText("" + activity.getResources().getString(R.string.contentnotFound));//This Post Not Found Any More
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //********************* Go To*Profile *************************
    private void goToProfileActivity(String commentUserSend) {
        Intent intent = new Intent(context, profileActivity.class);

        // The heart sender's id goes under "ProfileId", which is the key the profile screen
        // receives.
        intent.putExtra("ProfileId", commentUserSend);

        context.startActivity(intent);
    }
}
