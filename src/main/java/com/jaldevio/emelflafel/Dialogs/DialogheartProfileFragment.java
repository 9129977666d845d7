/*
 * Lists, in a dialog titled "Heart It", the users who sent a like to one profile. getListLikePost
 * keeps a live query on the "LikeIt" node for records whose aplayLike equals the profile id. For
 * each usable record it starts a one-time lookup of the sender in the "User" node through
 * getUserByKey. Each answer appends to the shared userList and rebinds the RecyclerView, so the
 * list fills in as answers arrive instead of waiting for all of them. The live listener is kept in
 * fields and removed in onDestroyView.
 */
package com.jaldevio.emelflafel.Dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.ResycelUsersAdapter;
import com.jaldevio.emelflafel.Models.LikeIt;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class DialogheartProfileFragment extends DialogFragment {
    /**
     * Profile whose received likes are listed; it is matched against each LikeIt record's
     * aplayLike.
     */
    String  ProfileId = "";
    List<User> userList = new ArrayList<>();
    RequestManager requestManager;
    RecyclerView list_like_post;
    Query followersQuery;
    ValueEventListener followersListener;


    public DialogheartProfileFragment() {
    }

    @SuppressLint("ValidFragment")
    public DialogheartProfileFragment(String mProfileId) {
        ProfileId = mProfileId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_list_like, container, false);
        requestManager = Glide.with(getActivity());
        list_like_post = view.findViewById(R.id.listview_like_post_users);
        Log.e("PostID",""+ ProfileId);
        Dialog dialog = this.getDialog();
        dialog.setTitle("Heart It");
        getListLikePost(ProfileId);

        return view;
    }


    private void getListLikePost(String id) {
        FirebaseDatabase database =  FirebaseDatabase.getInstance();
        DatabaseReference myRefHeart = database.getReference("LikeIt");
        followersQuery = myRefHeart.orderByChild("aplayLike").equalTo(id);
        followersListener = followersQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list restarts on each change because the snapshot carries every matching
                // like.
                userList.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        LikeIt likeItModel = singleSnapshot.getValue(LikeIt.class);
                        if (likeItModel != null) {
                            //skip likes missing the sender or the liked profile
                            if (likeItModel.getSendLike() != null && likeItModel.getAplayLike() != null  ) {
                                // Empty-string ids are skipped as well, so only records with both
                                // ids non-empty start a lookup.
                                if (!likeItModel.getSendLike().isEmpty() && !likeItModel.getAplayLike().isEmpty()){
                                    // The lookup uses the sender's id, not the profile id, because
                                    // the list shows who gave the like.
                                    getUserByKey(likeItModel.getSendLike());
                                }

                            }
                        }

                    }

                }


            }

            @Override
            public void onCancelled(DatabaseError error) {

            }

        });


    }

    private void getUserByKey( String userKey) {

        FirebaseDatabase database =  FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("User");

        // One-time read per like record; a sender with two like records is looked up twice and
        // appears twice.
        myRef.orderByChild("userId").equalTo(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                        User user = singleSnapshot.getValue(User.class);
                        Log.e("usernameHeart", user.getUserName() + " " + user.getUserImage());

                        userList.add(user);
                    }

                }

                // Rebinds after every answer that leaves at least one user. Example: with three
                // likes the list is bound with 1, then 2, then 3 users as lookups return; a lookup
                // that finds nobody rebinds the users already gathered.
                if (userList.size() > 0){
                    list_like_post.setHasFixedSize(true);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // Reverse layout with stack-from-end puts the last added user at the top.
                    layoutManager.setReverseLayout(true);
                    layoutManager.setStackFromEnd(true);
                    ResycelUsersAdapter threadsAdapter = new ResycelUsersAdapter(getActivity(), userList, getActivity(), R.layout.item_user_dialog_row, requestManager);
                    list_like_post.setLayoutManager(layoutManager);
                    list_like_post.setAdapter(threadsAdapter);

                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the live query is detached; pending user lookups can still answer afterwards.
        followersQuery.removeEventListener(followersListener);
    }

}
