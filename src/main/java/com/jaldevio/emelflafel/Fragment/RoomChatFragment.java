/*
 * Shows the signed-in user's chat rooms in a reversed RecyclerView, loaded from Firebase Realtime
 * Database. When the view is created, it reads the user from the session and, if the id is
 * non-empty, listens on ChatRel/<userId>. The first delivery of that listener subscribes to
 * ChatMessage/<chatID> for each relation not marked deleted. Each room delivery replaces that
 * room's entry in the shared rooms list and rebuilds the adapter. A progress frame hides the
 * content until data arrives, and every listener is recorded so that pull-to-refresh and
 * onDestroyView can detach them.
 */
package com.jaldevio.emelflafel.Fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.ResycelRoomsAdapter;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Room;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomChatFragment extends Fragment {


    /**
     * Bundle key under which newInstance stores the page's section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private OnFragmentInteractionListener mListener;
    //  Views
    RecyclerView recyclerViewRooms;
    LottieAnimationView image_loder_animation;
    AnyTextView TextView_note_loder;
    Button btn_loder_refrsh;
    SwipeRefreshLayout swipeContainer;

    /**
     * Shared by every room listener: each delivery removes the entries with the same room id,
     * appends the new record, then hands the whole list to a fresh adapter.
     */
    List<Room> rooms = new ArrayList<>();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Parent node of room records; getChatEnd listens on one child per chat id.
     */
    DatabaseReference myRefChatMessage = database.getReference("ChatMessage");

    RequestManager requestManager;
    FrameLayout frame_progress;
    LinearLayout ly_main_content;
    /**
     * Set from the first ChatRel delivery after each subscription and counts all children,
     * including those marked deleted.
     */
    int ChildrenCount = 0;
    /**
     * Number of ChatRel deliveries since the last subscription; getChatRoomUser resets it to 0 so
     * that ChildrenCount is taken again on refresh.
     */
    int afterRefresh = 0;
    // the listeners of the chat relations and of each listed room, replaced on refresh
    DatabaseReference chatRelRef;
    ValueEventListener chatRelListener;
    /**
     * Keyed by the reference each listener was added to, so removeListeners can detach every one
     * from its own node.
     */
    Map<DatabaseReference, ValueEventListener> roomListeners = new HashMap<>();


    public RoomChatFragment() {
        // Required empty public constructor
    }


    public static RoomChatFragment newInstance(int sectionNumber) {
        RoomChatFragment fragment = new RoomChatFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_room_chat, container, false);
        // Glide manager tied to the activity and passed to each adapter for loading row images.
        requestManager = Glide.with(getActivity());
        recyclerViewRooms = v.findViewById(R.id.recyclerViewRooms);
        // Must run before getChatRoomUser, whose ShowProgress call reads the layout fields this
        // sets.
        CreateProgress(v);
        UserSessionManager session = new UserSessionManager(getContext());
        User userSend = session.getObjectUser();
        // With an empty id, no listener or refresh handler is set up and the progress frame set by
        // CreateProgress stays visible.
        if (!userSend.getUserId().isEmpty()) {
            getChatRoomUser(userSend.getUserId());
            CreateRefreshView(v, userSend.getUserId());
        }

        return v;
    }

    /**
     * Puts the screen in its loading state, with progress shown and content gone, and looks up the
     * loader views that viewNoteLoder later fills.
     */
    public void CreateProgress(View v) {
        frame_progress = v.findViewById(R.id.frame_progress);
        ly_main_content = v.findViewById(R.id.ly_main_content);
        frame_progress.setVisibility(View.VISIBLE);
        ly_main_content.setVisibility(View.GONE);
        // Views Loder Box
        image_loder_animation = v.findViewById(R.id.image_loder_animation);
        TextView_note_loder = v.findViewById(R.id.TextView_note_loder);
        btn_loder_refrsh = v.findViewById(R.id.btn_loder_refrsh);
    }

    private void CreateRefreshView(View v, final String userSend) {
        swipeContainer = v.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is dismissed at once; getChatRoomUser shows the fragment's own
                // progress frame instead.
                swipeContainer.setRefreshing(false);
                if (!userSend.isEmpty()) {
                    getChatRoomUser(userSend);
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Swaps the loader animation for a text note and a button whose click runs ActionRefreshLoder;
     * the "" + prefix turns a null argument into the text "null" rather than throwing.
     */
    private void viewNoteLoder(String Note, String GoAction) {
        image_loder_animation.setVisibility(View.GONE);
        TextView_note_loder.setVisibility(View.VISIBLE);
        btn_loder_refrsh.setVisibility(View.VISIBLE);
        TextView_note_loder.setText("" + Note);
        btn_loder_refrsh.setText("" + GoAction);
        btn_loder_refrsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRefreshLoder();
            }
        });
    }

    /**
     * Finds the ViewPager with id container in the host activity and switches it to page index 1.
     */
    private void ActionRefreshLoder() {
        Activity activity = getActivity();
        ViewPager vp = (ViewPager) activity.findViewById(R.id.container);
        vp.setCurrentItem(1);
    }

    /**
     * The visibility checks only skip redundant set calls; the end state is always content gone
     * and progress visible.
     */
    public void ShowProgress() {
        if (ly_main_content.getVisibility() == View.VISIBLE) {
            ly_main_content.setVisibility(View.GONE);
        }
        if (frame_progress.getVisibility() == View.GONE) {
            frame_progress.setVisibility(View.VISIBLE);
        }
    }

    public void HiddenProgress() {
        if (ly_main_content.getVisibility() == View.GONE) {
            ly_main_content.setVisibility(View.VISIBLE);
        }
        if (frame_progress.getVisibility() == View.VISIBLE) {
            frame_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the previous ChatRel and room listeners first, so a refresh does not stack
     * duplicates; countDataChange is a one-element array so the inner listener can increment it,
     * and a new array per call makes each subscription's first delivery count as 1.
     */
    private void getChatRoomUser(final String userKey) {
        ShowProgress();
        removeListeners();
        final int[] countDataChange = {0};
        DatabaseReference myRefChatRel_child = FirebaseDatabase.getInstance().getReference("ChatRel").child(userKey);
        afterRefresh = 0;
        chatRelRef = myRefChatRel_child;
        // The listener stays attached: later ChatRel changes refill chatRelList and the counters
        // but, because of the check below, neither add nor drop rooms.
        chatRelListener = myRefChatRel_child.addValueEventListener(new ValueEventListener() {
            List<ChatRel> chatRelList = new ArrayList<>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("getChatEnd", "getChatRoomUser");
                chatRelList.clear();
                countDataChange[0]++;
                Log.e("getChatEnd", "dataSnapshot : " + dataSnapshot.getKey());
                if (afterRefresh == 0) {
                    // getChildrenCount returns a long, converted to int through its string form.
                    ChildrenCount = Integer.parseInt("" + dataSnapshot.getChildrenCount());
                }
                afterRefresh = afterRefresh + 1;
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ChatRel ChatOpject = snapshot.getValue(ChatRel.class);
                    // Relations with isDelete other than 0 are skipped; for example, three
                    // children with one marked 1 give two relations and two room listeners.
                    if (ChatOpject.getIsDelete() == 0) {
                        ChatOpject.setKey(snapshot.getKey());
                        Log.e("getChatEnd", "ChatOpject.getKey() : " + dataSnapshot.getKey());
                        chatRelList.add(ChatOpject);
                    }
                }
                // Only the first delivery builds the room list
                if (countDataChange[0] == 1) {
                    // Cleared only on a subscription's first delivery, so each refresh rebuilds
                    // the list from nothing.
                    rooms.clear();
                    for (int i = 0; i < chatRelList.size(); i++) {
                        getChatEnd(chatRelList.get(i));
                    }
                    if (chatRelList.size() > 0) {
                        // The content is shown as soon as relations exist, before any room has
                        // arrived; rows appear as the room listeners deliver.
                        HiddenProgress();
                    } else {
                        viewNoteLoder("صندوق الرسائل فارغ", "إبداء الأن ");
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed or denied read shows the database error text in the loader note.
                viewNoteLoder("" + databaseError.getMessage(), "محاولة مرة أخرى");
            }
        });
    }


    /**
     * Runs on every room delivery and builds a new layout manager and adapter each time; with
     * reverseLayout the last list entry, the most recently delivered room, is drawn at the top.
     */
    private void CreateListRoom(List<Room> chatRelList) {

        Log.e("chatMessagesSize", "" + chatRelList.size());
        recyclerViewRooms.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        ResycelRoomsAdapter resycelRoomsAdapter = new ResycelRoomsAdapter(getActivity(), chatRelList, getActivity(), R.layout.item_room_row, requestManager);
        // It is only reached after an add, so size - 1 is at least 0 and targets the newest entry,
        // offset by 20 pixels.
        layoutManager.scrollToPositionWithOffset(chatRelList.size() - 1, 20);
        recyclerViewRooms.setLayoutManager(layoutManager);
        recyclerViewRooms.setAdapter(resycelRoomsAdapter);
        HiddenProgress();
    }

    private void getChatEnd(final ChatRel chatRelFinal) {
        // One persistent listener per relation, on ChatMessage/<chatID>.
        DatabaseReference myRefRoom = myRefChatMessage.child(chatRelFinal.getChatID());
        roomListeners.put(myRefRoom, myRefRoom.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("getChatEnd", "getChatEnd");
                Room chatOpject = dataSnapshot.getValue(Room.class);
                // a relation to a room that is gone lists nothing
                if (chatOpject == null) return;
                // Room and relation ids come from the ChatRel entry, not from the room record, and
                // are what the replace loop matches on.
                chatOpject.setRoomID(chatRelFinal.getChatID());
                chatOpject.setChatRelID(chatRelFinal.getKey());
                // Replace any older entry of the same room
                for (int i = 0; i < rooms.size(); i++) {
                    if (rooms.get(i).getRoomID().equals(chatOpject.getRoomID())) {
                        rooms.remove(rooms.get(i));
                    }
                }


                // Appending after the removal moves an updated room to the end: for rooms [A, B],
                // an update to A gives [B, A'], so A' shows on top.
                rooms.add(chatOpject);
                Log.e("chatRelList", chatOpject.getRoomLastMessage() + " getRoomLastMessage ");
                // Each delivery replaces the adapter with one over the full current list.
                CreateListRoom(rooms);
            }


            @Override
            public void onCancelled(DatabaseError error) {
                // A failed room read shows its error in the loader note.
                viewNoteLoder("" + error.getMessage(), "محاولة مرة أخرى");
            }
        }));



    }

    /**
     * chatRelRef is assigned together with chatRelListener, so it is non-null whenever the
     * listener is; clearing the map leaves the next subscription starting empty.
     */
    private void removeListeners() {
        if (chatRelListener != null) chatRelRef.removeEventListener(chatRelListener);
        for (Map.Entry<DatabaseReference, ValueEventListener> room : roomListeners.entrySet()) {
            room.getKey().removeEventListener(room.getValue());
        }
        roomListeners.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops callbacks from touching the widgets of a destroyed view.
        removeListeners();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
