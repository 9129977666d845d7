/*
 * Lists the users named as sendLike in LikeIt records whose aplayLike equals the signed-in user's
 * id. getFollowers keeps a live listener on those records. Each change empties the shared users
 * list and starts one single read of the User node per sender id; each read appends its matches
 * and refreshes the adapter. The reads finish in any order, so the list fills in gradually,
 * ordered by arrival. Swipe-to-refresh replaces the listener, and onDestroyView removes it.
 */
package com.jaldevio.emelflafel.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jaldevio.emelflafel.Adapters.ResycelUsersAdapter;
import com.jaldevio.emelflafel.Models.LikeIt;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

// The users who follow the signed-in user
public class FollowsFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    SwipeRefreshLayout swipeContainer;
    RecyclerView recyclerViewusers;
    List<User> users = new ArrayList<>();
    /**
     * Created once in onCreateView over the users list itself, so list changes appear only after
     * notifyDataSetChanged.
     */
    ResycelUsersAdapter adapter;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    Query followersQuery;
    ValueEventListener followersListener;

    public static FollowsFragment newInstance(int sectionNumber) {
        FollowsFragment fragment = new FollowsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        recyclerViewusers = rootView.findViewById(R.id.recyclerViewusers);
        recyclerViewusers.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ResycelUsersAdapter(getActivity(), users, getActivity(), R.layout.item_user_row, Glide.with(this));
        recyclerViewusers.setAdapter(adapter);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stopped at once, since the rows come back through asynchronous reads.
                swipeContainer.setRefreshing(false);
                getFollowers();
            }
        });
        getFollowers();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // followersQuery and followersListener are set by the getFollowers call in onCreateView,
        // so they exist here.
        followersQuery.removeEventListener(followersListener);
    }

    private void getFollowers() {
        String userKey = new UserSessionManager(getActivity()).getObjectUser().getUserId();
        // a refresh takes the place of the listener added before it
        if (followersListener != null) followersQuery.removeEventListener(followersListener);
        followersQuery = database.getReference("LikeIt").orderByChild("aplayLike").equalTo(userKey);
        followersListener = followersQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                users.clear();
                // Notifying right after clearing stops the adapter from holding rows for an
                // emptied list while the user reads are still pending.
                adapter.notifyDataSetChanged();
                for (DataSnapshot likeSnapshot : dataSnapshot.getChildren()) {
                    LikeIt likeIt = likeSnapshot.getValue(LikeIt.class);
                    // Records without a sender id are skipped, so no User query runs on a null or
                    // empty key.
                    if (likeIt.getSendLike() != null && !likeIt.getSendLike().isEmpty()) {
                        getUserByKey(likeIt.getSendLike());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the User node once for records whose userId equals the key and appends every match. A
     * sender with several LikeIt records is looked up and added once per record.
     */
    private void getUserByKey(String userKey) {
        database.getReference("User").orderByChild("userId").equalTo(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    users.add(userSnapshot.getValue(User.class));
                }
                // Called after each read, because each read finishes independently of the others.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
