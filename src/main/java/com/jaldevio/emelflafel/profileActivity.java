/*
 * Shows the profile of the user whose id arrives in the "ProfileId" intent extra, using the
 * Firebase Realtime Database nodes "User", "Posts" and "LikeIt" to fill the header, the post list,
 * the post count and the like count. onCreate sets up the views and, only when the extra is
 * present, starts the four loaders, each of which copies the extra into ProfileId again. The like
 * count uses a listener that stays attached through likesQuery and likesListener until onDestroy
 * removes it; the other loaders read once. The like button pushes a LikeIt record and sends a
 * notification to the profile owner. Back and up navigation show the interstitial ad if it has
 * loaded, then leave.
 */
package com.jaldevio.emelflafel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jaldevio.emelflafel.Adapters.MyResycelViewAdapter;
import com.jaldevio.emelflafel.Dialogs.DialogImageViewFragment;
import com.jaldevio.emelflafel.Dialogs.DialogheartProfileFragment;
import com.jaldevio.emelflafel.FCM.Services.NoticationMessage;
import com.jaldevio.emelflafel.Models.LikeIt;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class profileActivity extends AppCompatActivity {
    /**
     * Ad unit id given to the InterstitialAd in onCreate before its first load.
     */
    private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
    AnimationDrawable animationDrawable;
    /**
     * These references are built when the object is constructed, so they already exist when
     * onCreate runs.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef = database.getReference("Posts");
    DatabaseReference myRefUser = database.getReference("User");
    User user;
    Toolbar toolbar;
    ImageView imageView_avatar_profile;
    TextView email_profile_text, name_profile_text, countpost_text_profile, loveit_text_profile;
    CollapsingToolbarLayout collapsingToolbarLayout;
    RecyclerView recyclerViewPosts;
    MyResycelViewAdapter adapter;
    /**
     * The adapter holds this same list object, and getAllPosts clears and refills it in place.
     */
    List<Posts> ArrayPosts;
    RequestManager requestManager;
    DatabaseReference myRefLike = database.getReference("LikeIt");
    LinearLayout constraintLayout;
    FloatingActionButton btn_likeit;
    SwipeRefreshLayout swipeContainer;
    /**
     * Stays null until a loader or the like click reads the extra; the heart dialog receives
     * whatever value it holds when it is tapped.
     */
    String ProfileId;
    LikeIt likeIt;
    /**
     * Passed to limitToLast, so at most this many posts are fetched. Among children with the same
     * user/userId, Firebase orders by key, so the 30 posts with the greatest keys are kept.
     */
    int numberPost = 30;
    private boolean isLoading = false;
    /**
     * After getAllPosts reverses the list, this holds the key of its last entry, which is the
     * loaded post with the smallest key.
     */
    String LastPostKey = "xxxx";
    /**
     * Stays empty until getUserProfile finds an image URL; showImage does nothing while it is
     * empty.
     */
    String URL_Avatar = "";
    /**
     * Both are kept as fields so onDestroy can detach the persistent likes listener.
     */
    Query likesQuery;
    ValueEventListener likesListener;

    // Add a member variable for the InterstitialAd object.
    private InterstitialAd mInterstitialAd;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The list must exist before the adapter below is built, because the adapter is given this
        // same object.
        ArrayPosts = new ArrayList<>();
        requestManager = Glide.with(this);

        // The ad starts loading here, so it has time to be ready before the user navigates back.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        AdRequest request = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(request);
        user = new User();
        likeIt = new LikeIt();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Each tap installs a listener that shows the ad once a load completes, then leaves
        // through onBackPressed, which also shows the ad if it has already loaded.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int adError) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                });

                onBackPressed();
            }
        });
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbar);
        email_profile_text = findViewById(R.id.email_profile_text);
        name_profile_text = findViewById(R.id.name_profile_text);
        imageView_avatar_profile = findViewById(R.id.imageView_avatar_profile);
        countpost_text_profile = findViewById(R.id.countpost_text_profile);
        loveit_text_profile = findViewById(R.id.loveit_text_profile);
        btn_likeit = findViewById(R.id.btn_likeit);
        // Stays disabled until getUserProfile finds an avatar URL, so a tap cannot open an empty
        // image dialog.
        imageView_avatar_profile.setEnabled(false);
        imageView_avatar_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImage();
            }
        });
        recyclerViewPosts = findViewById(R.id.recyclerViewPosts);
        recyclerViewPosts.setNestedScrollingEnabled(false);
        recyclerViewPosts.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // An adapter over the still-empty list is attached at once; getAllPosts replaces it when
        // the posts arrive.
        recyclerViewPosts.setAdapter(new MyResycelViewAdapter(getApplicationContext(), ArrayPosts, profileActivity.this, R.layout.item_post_row, "ProfileActivity", requestManager));
        // Without the extra, no loader runs and the views keep their layout defaults.
        if (getIntent().getStringExtra("ProfileId") != null) {
            getUserProfile();
            getAllPosts();
            getCountLikeProfile();
            getCountPosts();
        }
        loveit_text_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogheartProfileFragment(ProfileId).show(getFragmentManager(), "Heart It");
            }
        });
        btn_likeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled first so repeated taps cannot push duplicate likes. If
                // there is no session user or no extra, nothing on this path enables it again;
                // only the likes listener does that when its data changes.
                btn_likeit.setEnabled(false);
                final UserSessionManager sessionManager = new UserSessionManager(getApplicationContext());
                user = sessionManager.getObjectUser();
                final String userId = user != null ? user.getUserId() : null;
                if (user != null) {
                    if (getIntent().getStringExtra("ProfileId") != null) {
                        if (userId != null) {
                            ProfileId = getIntent().getStringExtra("ProfileId");
                            // push() creates a new unique child under "LikeIt". The persistent
                            // listener in getCountLikeProfile then receives the new record,
                            // updates the count and hides the button.
                            myRefLike.push().setValue(new LikeIt(userId, ProfileId));
                            Toasty.success(profileActivity.this, getResources().getString(R.string.thanks), Toast.LENGTH_SHORT, true).show();
                            btn_likeit.setVisibility(View.GONE);
                            // The notification title joins localized strings with the current
                            // session user's name.
                            String titleName = "  " + getResources().getString(R.string.he) + " " + sessionManager.getObjectUser().getUserName() + "  " + getResources().getString(R.string.like);
                            String bodyContent = getResources().getString(R.string.follow_profile_application) + " " + getResources().getString(R.string.app_name);
                            NoticationMessage noticationMessage = new NoticationMessage(getApplicationContext());
                            noticationMessage.SendNoticationMessage(ProfileId, titleName, bodyContent, user.getUserImage());
                        }
                    }

                }
            }
        });
    }//onCreate


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Counts every post whose user/userId equals ProfileId in a single read. The read ignores
     * numberPost and the active flag, so the count can be higher than the number of posts in the
     * list.
     */
    private void getCountPosts() {
        if (getIntent().getStringExtra("ProfileId") != null) {
            ProfileId = getIntent().getStringExtra("ProfileId");
            myRef.orderByChild("user/userId").equalTo(ProfileId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    countpost_text_profile.setText(dataSnapshot.getChildrenCount() + "");


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toasty.error(profileActivity.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT, true).show();
                }
            });
        } else {
            // Shown only when this method is called without the extra.
            countpost_text_profile.setText("0");
        }
    }

    //get all posts - user profile
    private void getAllPosts() {
        if (getIntent().getStringExtra("ProfileId") != null) {
            ProfileId = getIntent().getStringExtra("ProfileId");
            // A one-element array lets the anonymous listener change a counter that Java requires
            // to be effectively final.
            final int[] refConut = {0};
            myRef.orderByChild("user/userId").equalTo(ProfileId).limitToLast(numberPost).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    refConut[0] = refConut[0] + 1;
                    // The list is cleared before refilling, so the adapter never shows stale
                    // entries next to new ones.
                    ArrayPosts.clear();
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot messageData : dataSnapshot.getChildren()) {
                            String key = messageData.getKey();
                            Posts posts = messageData.getValue(Posts.class);
                            posts.setKey(key);
                            // Only posts with messageIsActive equal to 1 are listed; every other
                            // value is skipped.
                            if (posts.getMessageIsActive() == 1) {
                                if (posts.getImagePost() != null) {
                                    Posts pimage = messageData.getValue(Posts.class);
                                    posts.setImagePost(pimage.getImagePost());
                                }

                                ArrayPosts.add(posts);
                            }
                        }
                    }
                    // Firebase returns the children in ascending key order, and reversing puts the
                    // greatest key first. For example, keys k1, k2, k3 become k3, k2, k1, and
                    // LastPostKey becomes k1. With zero or one post the list is not reversed and
                    // LastPostKey keeps its earlier value.
                    if (ArrayPosts != null && ArrayPosts.size() > 1) {
                        Collections.reverse(ArrayPosts);
                        if (ArrayPosts.size() > 1) {
                            LastPostKey = ArrayPosts.get(ArrayPosts.size() - 1).getKey();
                        }
                        if (ArrayPosts.size() == 1) {
                            LastPostKey = ArrayPosts.get(ArrayPosts.size()).getKey();
                        }
                    }

                    // On the first delivery the layout manager and the adapter are replaced with
                    // new ones bound to the refilled list.
                    if (refConut[0] == 1) {
                        recyclerViewPosts.setHasFixedSize(true);
                        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                        recyclerViewPosts.setLayoutManager(layoutManager);
                        layoutManager.setStackFromEnd(false);
                        adapter = new MyResycelViewAdapter(getApplicationContext(), ArrayPosts, profileActivity.this, R.layout.item_post_row, "ProfileActivity", requestManager);
                        recyclerViewPosts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Reads the "User" child whose userId matches ProfileId. If several children match, each one
     * overwrites the header views, so the last one wins.
     */
    private void getUserProfile() {
        if (getIntent().getStringExtra("ProfileId") != null) {
            ProfileId = getIntent().getStringExtra("ProfileId");
            myRefUser.orderByChild("userId").equalTo(ProfileId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            String key = postSnapshot.getKey();
                            User uValue = postSnapshot.getValue(User.class);
                            Log.e("myRefx", key.toString());
                            collapsingToolbarLayout.setTitle("" + uValue.getUserName());
                            // If the user has not allowed their email to be shown, a fixed mask is
                            // displayed instead.
                            if (uValue.isShowEmail()) {
                                email_profile_text.setText("" + uValue.getUserEmail());
                            } else {
                                email_profile_text.setText("**********");
                            }

                            name_profile_text.setText("" + uValue.getUserName());
                            if (uValue.getUserImage() != null) {
                                // Glide loads the avatar asynchronously; the URL is also saved for
                                // showImage, and avatar taps are enabled.
                                requestManager.load(uValue.getUserImage()).into(imageView_avatar_profile);
                                URL_Avatar = uValue.getUserImage();
                                imageView_avatar_profile.setEnabled(true);
                            }
                        }

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Counts the LikeIt records whose aplayLike equals ProfileId and decides whether the current
     * session user may still like this profile. The listener stays attached, so it runs again on
     * every change until onDestroy.
     */
    private void getCountLikeProfile() {
        if (getIntent().getStringExtra("ProfileId") != null) {
            ProfileId = getIntent().getStringExtra("ProfileId");
            likesQuery = myRefLike.orderByChild("aplayLike").equalTo(ProfileId);
            likesListener = likesQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Every matching record is counted, including repeated likes from the same
                    // sender.
                    Long count = dataSnapshot.getChildrenCount();
                    loveit_text_profile.setText(count + "");
                    if (dataSnapshot.exists()) {

                        // A record that does not match shows the button and a matching one hides
                        // it and ends the loop, so the button ends hidden exactly when some
                        // record's sendLike equals the session user id. Example: records from A
                        // then B with current user B: A shows it, B hides it and the loop stops.
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            LikeIt likeIt = postSnapshot.getValue(LikeIt.class);
                            UserSessionManager sessionManager = new UserSessionManager(getApplicationContext());
                            user = sessionManager.getObjectUser();
                            String userId = user.getUserId();
                            Log.e("userchick", likeIt.getSendLike() + userId);
                            if (likeIt.getSendLike().equals(userId)) {
                                Log.e("userchick", "Yes");
                                btn_likeit.setEnabled(false);
                                btn_likeit.setVisibility(View.GONE);
                                break;
                            }else {
                                btn_likeit.setEnabled(true);
                                btn_likeit.setVisibility(View.VISIBLE);
                            }
                        }

                    }else{
                        // With no likes at all, the button is always offered.
                        btn_likeit.setEnabled(true);
                        btn_likeit.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toasty.error(profileActivity.this, "" + databaseError.getMessage(), Toast.LENGTH_SHORT, true).show();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {


        // The ad is shown only if it has already loaded; navigation then continues either way,
        // because super.onBackPressed runs in both cases.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The persistent likes listener is detached so its callbacks stop touching views after
        // destruction. likesListener is null when the extra was absent, and then nothing is
        // removed.
        if (likesListener != null) likesQuery.removeEventListener(likesListener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Show an ad if one is ready. Otherwise, continue.
        if (mInterstitialAd.isLoaded()) {
            // onBackPressed checks the ad again, but once it is showing it is normally no longer
            // reported as loaded, so it is not shown twice.
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


        onBackPressed();
        // Returning true tells the framework that up navigation has been handled here.
        return true;
    }

    /**
     * Opens a dialog showing the full avatar, but only after getUserProfile has stored a non-empty
     * URL.
     */
    public void showImage() {
        if (!URL_Avatar.isEmpty()) {
            new DialogImageViewFragment(URL_Avatar).show(getFragmentManager(), "ImageView");
        }
    }


}
