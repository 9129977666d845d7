/*
 * Binds a list of comments into RecyclerView rows. The comment text and a relative time are shown
 * at once, while the sender's name and avatar are fetched from the Firebase "User" node by userId.
 * When the adapter is created for "CommentsFragment", each row also loads the commented post from
 * "Posts" and shows its message as a title, and every loaded post is collected in postsArrayList.
 * The payload bind hooks the row's click to goToViewActivity, which hands a reversed copy of that
 * list, plus the index of this comment's post, to ViewPostActivity. Tapping the avatar opens the
 * sender's profile.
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

import com.bumptech.glide.Glide;
import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Units.getTimeFun;
import com.jaldevio.emelflafel.ViewPostActivity;
import com.jaldevio.emelflafel.profileActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResycelCommetsAdapter extends RecyclerView.Adapter<CustomViewHodlerCommets> {
    List<Comment> mylist;
    Context context;
    Activity activity;
    /**
     * Layout resource inflated for every row, chosen by the caller.
     */
    int row;
    /**
     * Only the exact value "CommentsFragment" turns on the post title lookup in onBindViewHolder.
     */
    String NameActivity;
    getTimeFun funTime;
    //*********************Firebase*************************

    DatabaseReference myRefPosts;
    FirebaseDatabase database;

    //**************************************************

    Posts post = new Posts();
    /**
     * Posts loaded by the title lookups, in the order their replies arrived; goToViewActivity
     * reads this list. It starts empty, so a tap before any reply has come opens nothing.
     */
    ArrayList<Posts> postsArrayList = new ArrayList<>();


    public ResycelCommetsAdapter(Context context, List<Comment> list, Activity activity, int row, String NameActivity) {
        this.context = context;
        this.mylist = list;
        this.activity = activity;
        this.row = row;
        this.NameActivity = NameActivity;
    }


    @NonNull
    @Override
    public CustomViewHodlerCommets onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the caller's row layout without attaching it, because RecyclerView attaches
        // rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(row, parent, false);
        CustomViewHodlerCommets holder = new CustomViewHodlerCommets(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHodlerCommets holder, final int position) {
        //***********************set image user comment*****************************

        getUserProfile(mylist.get(position).getCommentUserSend(), holder.img_user_row, holder.Text_user_name);

        //***********************set data comment*****************************

        holder.Text_user_comment_row.setText(mylist.get(position).getCommetText());

        //***********************set Time comment*****************************
        funTime = new getTimeFun(context);
        // The time helper is built again on every bind, and it turns the stored comment time into
        // the relative text shown here.
        holder.Text_date_comment
                .setText(""+funTime.calculateDifferenceMessages(mylist.get(position).getCommetTime()));

        //***********************Go To*Profile *****************************

        holder.img_user_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at click time, using the position captured at bind, and passes
                // the sender's id to profileActivity.
                goToProfileActivity(mylist.get(position).getCommentUserSend());
            }
        });
        //------------------Data/Post------------------------//
        if (NameActivity.equals("CommentsFragment")) {
            //********************* Post*Comment *************************
            database = FirebaseDatabase.getInstance();
            // An empty post ID skips the lookup and leaves the title view untouched.
            if (!mylist.get(position).getPostID().isEmpty()){
                // a reply that comes after the row was bound to another comment is not shown in that row
                final String postID = mylist.get(position).getPostID();
                // The tag records which post this row shows now, and the reply below compares
                // against it.
                holder.Text_titlepost_comment_row.setTag(postID);
                myRefPosts = database.getReference("Posts").child(mylist.get(position).getPostID());
                myRefPosts.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Worked out from the tag when the reply arrives. If the row has been
                        // rebound to a comment on another post, this is false and only
                        // postsArrayList is updated.
                        boolean rowShowsThisPost = postID.equals(holder.Text_titlepost_comment_row.getTag());
                        if (snapshot.exists()) {
                            post = snapshot.getValue(Posts.class);
                            // The snapshot key is the post id, and both the de-duplication below
                            // and goToViewActivity match on it.
                            post.setKey(snapshot.getKey());

                            //***********************set Title Post Comment *****************************

                            if (rowShowsThisPost) {
                                holder.Text_titlepost_comment_row.setVisibility(View.VISIBLE);
                                holder.Text_titlepost_comment_row.setText("" + post.getMessagePost());
                            }

                            // each post once, however often its rows are bound
                            for (int i = 0; i < postsArrayList.size(); i++) {
                                if (postsArrayList.get(i).getKey().equals(post.getKey())) postsArrayList.remove(i);
                            }
                            // Appending after the older entry is removed moves a reloaded post to
                            // the end, so the order follows the latest reply for each post.
                            postsArrayList.add(post);
                        }else if (rowShowsThisPost) {
                            holder.Text_titlepost_comment_row.setVisibility(View.VISIBLE);
                            holder.Text_titlepost_comment_row.setText("" + activity.getResources()
                                    .getString(R.string.contentnotFound));//This Post Not Found Any More
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHodlerCommets holder, int position, @NonNull List<Object> payloads) {
        // The default super implementation calls the two-argument onBindViewHolder, so a payload
        // bind still fills the whole row before the click hook is added.
        super.onBindViewHolder(holder, position, payloads);
        holder.bind(mylist, new CustomViewHodlerCommets.OnItemClickListener() {
            @Override
            public void onItemClick(List<Comment> MyData) {
                // Passes the position captured at bind time; goToViewActivity uses it to read this
                // comment's post ID.
                goToViewActivity(postsArrayList,position);
            }
        });
    }



    //********************* Get Image*Post *************************

    private void getImagePost(String postID, TextView text_post) {
        // Looks up one post and shows either its message or the not-found text in the given view;
        // the reply is kept in the shared post field but is not added to postsArrayList.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRefPosts = database.getReference("Posts").child(postID);
        myRefPosts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    post = snapshot.getValue(Posts.class);

                    post.setKey(snapshot.getKey());

                    text_post.setVisibility(View.VISIBLE);
                    text_post.setText("" + post.getMessagePost());

                }else {

                    text_post.setVisibility(View.VISIBLE);
                    text_post.setText("" + activity.getResources().getString(R.string.contentnotFound));//This Post Not Found Any More

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    @Override
    public int getItemCount() {
        return mylist.size();
    }

    //***********************get User*Profile *****************************

    private void getUserProfile(String commentUserSend, ImageView img_user_row, TextView Text_user_name) {
        DatabaseReference refUserCommets = FirebaseDatabase.getInstance()
                .getReference("User");
        // Matches User children whose userId equals the sender. When several match, each one
        // overwrites the name and avatar, so the last match stays.
        refUserCommets.orderByChild("userId").equalTo(commentUserSend).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        User user = dataSnapshot.getValue(User.class);

                        //***********************set User name*****************************
                        Text_user_name.setText("" + user.getUserName());

                        //***********************set User image*****************************

                        if (user.getUserImage() != null) {
                            // Glide loads the avatar only when the user record has an image value.
                            Glide.with(context)
                                    .load(user.getUserImage())
                                    .into(img_user_row);
                        }


                    }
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
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such as
        // an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ProfileId", commentUserSend);
        context.startActivity(intent);
    }
    //********************* Go To*ViewActivity *************************

    private void goToViewActivity(ArrayList<Posts> postsArrayList, int position) {
        // With no posts loaded yet, the tap does nothing.
        if (postsArrayList.size() > 0) {
            Intent intent = new Intent(context, ViewPostActivity.class);
            // the posts come in the order they loaded: open the one this comment is on, in a reversed copy
            ArrayList<Posts> posts = new ArrayList<>(postsArrayList);
            Collections.reverse(posts);
            // Stays 0 when no loaded post matches. For example, loaded posts A, B, C become C, B,
            // A, and a comment on B gets index 1.
            int positionFinal = 0;
            for (int i = 0; i < posts.size(); i++) {
                if (posts.get(i).getKey().equals(mylist.get(position).getPostID())) positionFinal = i;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PostionPost", positionFinal);
            // The whole reversed list goes to ViewPostActivity as parcelables, together with the
            // index to open under "PostionPost".
            intent.putParcelableArrayListExtra("DataPostList", posts);
            context.startActivity(intent);
        }
    }
}
