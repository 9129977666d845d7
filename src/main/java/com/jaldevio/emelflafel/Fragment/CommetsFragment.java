/*
 * Shows, newest first, the last 30 Comments entries whose userID field equals the signed-in user's
 * id, and keeps them live while the view exists. getAllCommentsByUser reads the id from
 * UserSessionManager and swaps any earlier listener for one on a new query. On each change it
 * refills the shared comments list and installs a fresh reversed layout manager and adapter. It
 * runs when the view is created and on each swipe-to-refresh, and onDestroyView removes the
 * current listener.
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

import com.jaldevio.emelflafel.Adapters.ResycelCommetsAdapter;
import com.jaldevio.emelflafel.Models.Comment;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

// Comments on the signed-in user's posts
public class CommetsFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    SwipeRefreshLayout swipeContainer;
    List<Comment> comments = new ArrayList<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRefComments = database.getReference("Comments");
    RecyclerView recyclerViewComments;
    Query commentsQuery;
    ValueEventListener commentsListener;

    /**
     * Keeps the section number in the arguments bundle, which survives the fragment being
     * recreated.
     */
    public static CommetsFragment newInstance(int sectionNumber) {
        CommetsFragment fragment = new CommetsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_comments, container, false);
        recyclerViewComments = rootView.findViewById(R.id.recyclerViewComments);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once rather than when data arrives, because the new
                // listener fills the list asynchronously.
                swipeContainer.setRefreshing(false);
                getAllCommentsByUser();
            }
        });
        getAllCommentsByUser();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // commentsQuery and commentsListener are set by the call in onCreateView, so they exist
        // here. Removing the listener stops snapshots arriving for a view that is gone.
        commentsQuery.removeEventListener(commentsListener);
    }

    private void getAllCommentsByUser() {
        String userKey = new UserSessionManager(getActivity()).getObjectUser().getUserId();
        // a refresh takes the place of the listener added before it
        if (commentsListener != null) commentsQuery.removeEventListener(commentsListener);
        // Every matched entry has the same userID, so ties are broken by key, and limitToLast(30)
        // keeps the last 30 keys.
        commentsQuery = myRefComments.orderByChild("userID").equalTo(userKey).limitToLast(30);
        commentsListener = commentsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Snapshots can arrive after the fragment is detached. Without an activity there
                // is no context for the layout manager or the adapter.
                if (getActivity() == null) {
                    return;
                }
                // Clearing first makes each snapshot replace the list instead of adding to it.
                comments.clear();
                for (DataSnapshot commentSnapshot : dataSnapshot.getChildren()) {
                    comments.add(commentSnapshot.getValue(Comment.class));
                }
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // Reverse layout together with stack from end shows the last entry of the snapshot
                // first, at the top of the list.
                layoutManager.setReverseLayout(true);
                layoutManager.setStackFromEnd(true);
                recyclerViewComments.setLayoutManager(layoutManager);
                recyclerViewComments.setAdapter(new ResycelCommetsAdapter(getActivity(), comments, getActivity(),
                        R.layout.item_user_comment_dialog_row, "CommentsFragment"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
}
