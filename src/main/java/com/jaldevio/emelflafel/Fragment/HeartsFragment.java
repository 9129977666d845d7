/*
 * Lists the signed-in user's heart records and marks each unseen one as seen. The records are the
 * last 30 entries of the database's "Heart" node whose userID matches the session user.
 * onCreateView shows a loading GIF found in the host activity's layout, starts a live query
 * listener and wires pull-to-refresh, which re-runs the same query. The current query and listener
 * are kept in fields so that a refresh replaces the old listener and onDestroyView can detach it.
 * Every data change rebuilds the shared list, installs a fresh adapter and layout manager, writes
 * the seen flags back and hides the loading image.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.ResycelHeartsAdapter;
import com.jaldevio.emelflafel.Models.Heart;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class HeartsFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number; nothing in this class reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    //Views
    ImageView anim_lode_new_more;
    SwipeRefreshLayout swipeContainer;

    //List
    List<Heart> hearts = new ArrayList<>();

    //Firebase
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRefHeart = database.getReference("Heart");


    //View
    RecyclerView recyclerViewHearts;
    RequestManager requestManager;
    /**
     * Query and listener from the latest getAllHeartByUser call; both are needed together to
     * detach the listener later.
     */
    Query heartsQuery;
    ValueEventListener heartsListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        //object to load Image with Glide sdk
        requestManager = Glide.with(getActivity());

        CreateLoding();

        ///////findViewById
        recyclerViewHearts = rootView.findViewById(R.id.recyclerViewHearts);

        // Registered once per view here; after this, only the refresh gesture calls it again.
        getAllHeartByUser();
        CreateRefreshView(rootView);

        return rootView;
    }


    ////////////////////////////////////////  Refresh here  //////////////////////////////////////////////////////////
    private void CreateRefreshView(View rootView) {

        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, before new data arrives, so it does not track
                // the query finishing.
                swipeContainer.setRefreshing(false);
                getAllHeartByUser();
            }
        });

        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }


    /////////////////////////////    Lode    ///////////////////////////////////////////////////////////

    public void CreateLoding() {
        // The image view is looked up in the activity, not in the fragment's root, so this only
        // works once the activity layout that holds it is inflated.
        anim_lode_new_more = getActivity().findViewById(R.id.anim_lode_new_more);
        anim_lode_new_more.setVisibility(View.VISIBLE);
        requestManager.asGif().load(R.drawable.loading_gif_two).into(anim_lode_new_more);
    }


    public void CloseLoding() {
        // Called from both listener callbacks, so it runs after every snapshot or cancellation;
        // hiding an already hidden view changes nothing.
        if (anim_lode_new_more.getVisibility() == View.VISIBLE) {
            anim_lode_new_more.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // heartsQuery is set during onCreateView, so a listener is registered by now; removing it
        // stops callbacks into a view that no longer exists.
        heartsQuery.removeEventListener(heartsListener);
    }

    public static HeartsFragment newInstance(int sectionNumber) {
        HeartsFragment fragment = new HeartsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }


    private void getAllHeartByUser() {

        // The user id is read from the session on each call, so a refresh queries for whichever
        // user the session holds at that moment.
        String userKey = new UserSessionManager(getActivity()).getObjectUser().getUserId();
        // a refresh takes the place of the listener added before it
        if (heartsListener != null) heartsQuery.removeEventListener(heartsListener);
        // Ordered by userID and limited to the last 30 matches. Because every match shares one
        // userID, Firebase breaks the tie by key, so these are the 30 highest keys.
        heartsQuery = myRefHeart.orderByChild("userID").equalTo(userKey).limitToLast(30);
        heartsListener = heartsQuery.
                addValueEventListener(new ValueEventListener() {

                    // Belongs to this listener instance, so the new listener created by a refresh
                    // starts again at zero.
                    int count = 0;


                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Boolean statusUpdate = false;
                            ////check if size changed
                            if (dataSnapshot.getChildrenCount() > hearts.size()) {
                                statusUpdate = true;
                            } else {
                                statusUpdate = false;
                            }

                            //clear list ;
                            hearts.clear();
                            // Collects hearts with isSeen 0 during the pass, so they can be
                            // written back once the list is shown.
                            List<Heart> unseenHearts = new ArrayList<>();
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                Heart local_heart = postSnapshot.getValue(Heart.class);
                                hearts.add(local_heart);

                                if (hearts != null) {
                                    if (hearts.contains(local_heart)) {
                                        hearts.set(hearts.indexOf(local_heart), local_heart);
                                    } else {
                                        hearts.add(local_heart);
                                    }
                                } else {
                                    hearts.add(local_heart);
                                }


                                if (local_heart.getIsSeen() == 0) {
                                    unseenHearts.add(local_heart);
                                }
                            }


                            // refreshing recycler view
                            if (hearts.size() > 0) {

                                recyclerViewHearts.setHasFixedSize(true);
                                LinearLayoutManager layoutManagerLinear = new LinearLayoutManager(getActivity());

                                // Reverse layout with stack-from-end puts the last list item at
                                // the top. Scrolling to index size - 1 with a 20 px offset lands
                                // there; for 30 hearts that is position 29.
                                layoutManagerLinear.setReverseLayout(true);
                                layoutManagerLinear.setStackFromEnd(true);

                                ResycelHeartsAdapter heartsAdapter = new ResycelHeartsAdapter(getActivity(), hearts, getActivity(), R.layout.item_heart_row, requestManager);

                                if (count == 0) {
                                    layoutManagerLinear.scrollToPositionWithOffset(hearts.size() - 1, 20);
                                    recyclerViewHearts.setLayoutManager(layoutManagerLinear);
                                    recyclerViewHearts.setAdapter(heartsAdapter);
                                    count++;
                                } else {
                                    layoutManagerLinear.scrollToPositionWithOffset(hearts.size() - 1, 20);
                                    recyclerViewHearts.setLayoutManager(layoutManagerLinear);
                                    recyclerViewHearts.setAdapter(heartsAdapter);
                                }

                                // mark unseen hearts as seen
                                Heart localHeartSeen = new Heart();
                                for (int i = 0; i < unseenHearts.size(); i++) {
                                    localHeartSeen = unseenHearts.get(i);

                                    if (localHeartSeen.getIsSeen() == 0) {
                                        DatabaseReference myUpdateRefHeartSeen = database.getReference("Heart").child(localHeartSeen.getHeartKey());
                                        if (localHeartSeen != null) {
                                            localHeartSeen.setIsSeen(Long.parseLong("1"));
                                            localHeartSeen.setUserID_IsSeen(localHeartSeen.getUserID() + "_1");
                                            myUpdateRefHeartSeen.setValue(localHeartSeen);
                                        }

                                    }

                                }


                            } else {
                                Toasty.info(getActivity(), "لا يوجد لديك متابعين حتى الأن  ", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                        // Runs whether or not the snapshot had data, so a missing result still
                        // removes the loading image.
                        CloseLoding();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled query only hides the loading image; the list keeps whatever
                        // it last showed.
                        CloseLoding();
                    }
                });

    }

}
