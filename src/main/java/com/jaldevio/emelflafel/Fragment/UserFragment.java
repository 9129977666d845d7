/*
 * Shows users from the Firebase "User" list, most recent lastLogin first, in a RecyclerView loaded
 * page by page. createUserList fetches the newest numberPost users, reverses them and installs a
 * fresh adapter. When a full page comes back, it attaches an endless-scroll listener that shows a
 * loading gif and calls getMoreUsers after a short delay. The paging state is LastPostKey and
 * LastPostLogin, the oldest user fetched so far: each page uses it as its end anchor and then
 * moves it further back. A swipe to refresh starts again from the first page.
 */
package com.jaldevio.emelflafel.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.EndlessRecyclerViewScrollListener;
import com.jaldevio.emelflafel.Adapters.ResycelUsersAdapter;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    FirebaseDatabase database;
    DatabaseReference myRefUser;

    ImageView anim_lode_new_more;
    //define View
    RecyclerView recyclerViewusers;
    /**
     * createUserList replaces this on each first-page load; getMoreUsers notifies whichever
     * adapter is current.
     */
    ResycelUsersAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout swipeContainer ;

    /**
     * Shared with the adapter and changed in place, so changes show after a notify call.
     */
    List<User> users;

    RequestManager requestManager;
    private OnFragmentInteractionListener mListener;
    //Create Last Post Node firebase
    String LastPostKey="xxxx";
    // the last login of the user at LastPostKey: pages follow the order of last logins
    long LastPostLogin;
    EndlessRecyclerViewScrollListener scrollListener;
    private int latestId = 0;
    private int curPage = 0;
    private boolean isLoading = false;
    private boolean isFirstCall = true;
    private boolean isEndOfPage = false;

    /**
     * Builds the list before any view exists, so the first adapter gets a non-null list.
     */
    public UserFragment() {
        // Required empty public constructor
        users=new ArrayList<>();
        database = FirebaseDatabase.getInstance();
        myRefUser = database.getReference("User");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_user, container, false);
        requestManager= Glide.with(getActivity());
        recyclerViewusers=(RecyclerView)view.findViewById(R.id.recyclerViewusers);
        recyclerViewusers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This first adapter uses item_message_row; createUserList swaps in one using
        // item_user_row once data arrives.
        adapter=new ResycelUsersAdapter(getActivity(),users,getActivity(),R.layout.item_message_row,requestManager);
        recyclerViewusers.setAdapter(adapter);

        // Keeps the local copy of the "User" node synced, so these queries can be answered from
        // the cache as well.
        myRefUser.keepSynced(true);
        createUserList();


///////////////// Refresh View /////////////////
        CreateRefreshView(view);

        return view;
    }

    /**
     * Reads every user, and for each whose notifications flag is false, writes back the record as
     * offline, chat unblocked, email hidden, notifications off and lastLogin set to now, which
     * moves it to the front of the lastLogin order.
     */
    private void updateUserList() {
        myRefUser.addListenerForSingleValueEvent(new ValueEventListener() {
            int count=0 ;
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    users.clear();
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        User u=s.getValue(User.class);
                        if (!u.isReciveNotifications()){
                            Log.e("u.isOnline","notfound");
                            u.setOnline(false);
                            u.setBlockChat(false);
                            u.setShowEmail(false);
                            u.setLastLogin(new Date().getTime());
                            u.setReciveNotifications(false);
                            // setValue replaces the whole node with the adjusted record.
                            FirebaseDatabase.getInstance().getReference().child("User").child(s.getKey()).setValue(u);

                        }

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void createUserList() {


        // Ordering by lastLogin with limitToLast(30) returns the 30 largest values, delivered in
        // ascending order.
        myRefUser.orderByChild("lastLogin").limitToLast(numberPost).addListenerForSingleValueEvent(new ValueEventListener() {
            // A field of this listener instance, so only the first child of this snapshot, the
            // oldest of the page, becomes the paging anchor.
            int count = 0;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long child = dataSnapshot.getChildrenCount();
                if (dataSnapshot.exists()) {

                    users.clear();
                    for (DataSnapshot s : dataSnapshot.getChildren()) {
                        User u = s.getValue(User.class);
                        if(users!=null){
                            if (count == 0) {
                                LastPostKey = s.getKey();
                                LastPostLogin = u.getLastLogin();
                                count = count + 1;
                                users.add(u);
                            }else {
                                users.add(u);

                            }
                            Log.e("LastPostKey", "first : " + LastPostKey);

                        }  else {
                            users.add(u);

                        }
                    }



                    ////////////// Task add data in recyclerview array
                    if (users.size() > 0) {
                        // Reversing turns the ascending snapshot order into newest first.
                        Collections.reverse(users);
                    }

                    Log.e("UsersUsers", users.size() + " Users");
                    recyclerViewusers.setHasFixedSize(true);

                    linearLayoutManager = new LinearLayoutManager(getActivity());
                    linearLayoutManager.setStackFromEnd(false);

                    adapter=new ResycelUsersAdapter(getActivity(),users,getActivity(),R.layout.item_user_row,requestManager);
                    adapter.notifyDataSetChanged();
                    recyclerViewusers.setLayoutManager(linearLayoutManager);
                    recyclerViewusers.setAdapter(adapter);
                    // A full page means older users may exist; fewer than numberPost means all
                    // users fit on one page.
                    if (child==numberPost) {
                        // a refresh takes the place of the listener added before it
                        if (scrollListener != null) recyclerViewusers.removeOnScrollListener(scrollListener);
                        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore(final int page, final int totalItemsCount) {
                                if (!isLoading && !recyclerViewusers.isLayoutFrozen()) {
                                    CreateLoding();
                                    // The query runs 200 ms after the gif is shown, and
                                    // LastPostKey is read when the runnable runs, so it is the
                                    // anchor left by the latest completed page.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getMoreUsers(numberPost, LastPostKey);
                                        }
                                    }, 200);

                                }

                            }

                            @Override
                            public void onReachTop(boolean isAtTop) {
                            }
                        };
                        recyclerViewusers.addOnScrollListener(scrollListener);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }




////////////////// Create Refresh Layout Post ///////////////////////////////////////
    private void CreateRefreshView(View view) {
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once while the first page reloads in the background and
                // replaces the list.
                swipeContainer.setRefreshing(false);
                createUserList();
            }

        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

////////////////// Create Lode New More Post ///////////////////////////////////////
    public void CreateLoding() {
        // Looked up in the activity's layout, not in this fragment's view.
        anim_lode_new_more  = (ImageView) getActivity().findViewById(R.id.anim_lode_new_more);
        anim_lode_new_more.setVisibility(View.VISIBLE);
        requestManager.asGif().load(R.drawable.loading_gif_two).into(anim_lode_new_more);
    }

    /**
     * Relies on CreateLoding having set the view; it is called only from getMoreUsers callbacks,
     * which are scheduled only after CreateLoding.
     */
    public void CloseLoding() {
        if (anim_lode_new_more.getVisibility()==View.VISIBLE){
            anim_lode_new_more.setVisibility(View.GONE);
        }
    }

    /**
     * Page size, used both as the query limit and as the full-page test that enables scrolling for
     * more.
     */
    int numberPost=30;


    /**
     * For example, a first page with lastLogin values 71 to 100 leaves the anchor at 71. The next
     * query returns 42 to 71, the anchor 71 is dropped as already listed, 29 users are appended,
     * and the anchor moves to 42.
     */
    private void getMoreUsers(final int number,String lastPostKey){
        final ArrayList<User> newUsers=new ArrayList<User>();
        final int[] postIdReal = {0};
        // endAt with a value and a key is inclusive and breaks ties on lastLogin by key, so the
        // anchor itself comes back as the last child.
        myRefUser.orderByChild("lastLogin").endAt(LastPostLogin, lastPostKey).limitToLast(number).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // One child or none means only the anchor, or nothing, is left, so the end of the
                // list has been reached.
                if( dataSnapshot.getChildrenCount() > 1){
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot s : dataSnapshot.getChildren()) {
                            User u = s.getValue(User.class);
                            // The first child is the oldest of this batch and becomes the next
                            // anchor.
                            if (postIdReal[0] == 0) {
                                LastPostKey = s.getKey();
                                LastPostLogin = u.getLastLogin();
                                postIdReal[0]=postIdReal[0]+1;
                            }
                            // the user at the anchor is already listed
                            if (!s.getKey().equals(lastPostKey)) {
                                newUsers.add(u);
                            }
                        }
                    }
                    // Newest first, then appended after the users already shown, which are all
                    // newer.
                    Collections.reverse(newUsers);


                    users.addAll(newUsers);

                    Log.e("LastPostKey", "MORE Size : " + users.size());
                    adapter.notifyDataSetChanged();

                    adapter.notifyItemRangeChanged(number, users.size());
                    CloseLoding();
                }else {

                    Toast.makeText(getActivity(),"The End :D ",Toast.LENGTH_SHORT).show();
                    CloseLoding();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Hides the gif on failure too, so it does not stay visible.
                CloseLoding();
            }

        });
    }









////////////////// get Update User Notfication New Message ///////////////////////////////////////
    private void getUserUpdateToken(String UserSessionID, final String tokenId) {

/////////////////////////// Get data user name from User Node ////////////////////
        database.getReference("User").orderByChild("userId").equalTo(UserSessionID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {

                    // Every node whose userId equals the given id gets tokenId as its userToken,
                    // and the whole record is written back with setValue.
                    for (DataSnapshot issue : snapshot.getChildren()) {
                        String key = issue.getKey();
                        User entity = issue.getValue(User.class);
                        DatabaseReference referenceUser = database.getReference("User").child(key);
                        entity.setUserToken(tokenId);
                        referenceUser.setValue(entity);
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {   }
        });


    }

    /**
     * Stores the section number under ARG_SECTION_NUMBER in the fragment's arguments.
     */
    public static UserFragment newInstance(int sectionNumber) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }




    /**
     * Callback shape a host can implement to receive a Uri; mListener is typed as this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
