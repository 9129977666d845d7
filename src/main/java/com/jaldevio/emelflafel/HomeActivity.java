/*
 * Runs the signed-in home screen: a feed of Firebase "Posts" in a RecyclerView that loads older
 * pages as the user scrolls, a drawer that filters by category, and toolbar badges for unseen
 * notifications and unseen chat messages. onCreate builds the views and ads, then getuserSession
 * starts a live listener on the user's record; that listener refreshes the session, the drawer
 * header and the device token, and then starts the profile, notification and chat-count lookups.
 * getAllPosts and getPostbyCat refill the shared ArrayPosts and attach a new adapter, and
 * getMorePosts appends older posts, paging backwards from LastPostKey, which all three overwrite.
 * Live listeners are kept in fields so they can be removed before being added again and in
 * onDestroy. Badge and avatar updates run only after onPrepareOptionsMenu has captured the menu
 * icons and set isLodePrepareOptionsMenu to 1.
 */
package com.jaldevio.emelflafel;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldevio.emelflafel.Adapters.EndlessRecyclerViewScrollListener;
import com.jaldevio.emelflafel.Adapters.MyResycelViewAdapter;
import com.jaldevio.emelflafel.Models.ChatMessage;
import com.jaldevio.emelflafel.Models.ChatRel;
import com.jaldevio.emelflafel.Models.Posts;
import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Units.BagdeDrawable;
import com.jaldevio.emelflafel.Units.ImageRound;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import es.dmoral.toasty.Toasty;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the drawer's item listener, so drawer taps arrive in onNavigationItemSelected.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Interstitial ad unit handed to InterstitialAd in onCreate.
     */
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Back-press gate: at 1, onBackPressed falls through to the default handling, which finishes
     * the activity; at 0 it asks first through AreYouSureClose().
     */
    int AreYouSureClose = 0;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    static final int REQUST_CODE = 1000;
    ImageView nav_image_Profilehome;
    TextView textFullname, textView_nav_email;
    Toolbar toolbar;
    FloatingActionButton fab;
    RecyclerView recyclerViewPosts;

    LinearLayoutManager linearLayoutManager;
    MyResycelViewAdapter adapter;

    /**
     * List of listed posts that each new adapter is built on; getAllPosts and getPostbyCat clear
     * and refill it, while getMorePosts appends to its end.
     */
    List<Posts> ArrayPosts;
    LinearLayout ly_refresh_home;

    FrameLayout frame_progress;
    CoordinatorLayout ly_main_content;

    private InterstitialAd interstitialAd;
    UserSessionManager session;
    /**
     * Menu icons captured in onPrepareOptionsMenu. They are null before that, which is why every
     * badge update checks isLodePrepareOptionsMenu first.
     */
    LayerDrawable icon, iconMail, iconUser;
    NavigationView navigationView;
    /**
     * Unseen incoming messages across all chats, rebuilt each time the ChatRel list changes; its
     * size is the text of the mail badge.
     */
    List<ChatMessage> chatMessages;
    SwipeRefreshLayout swipeContainer;
    ImageView img_go_to_top, img_go_to_refresh, anim_lode_new_more;
    RequestManager requestManager;

    /**
     * Empty until getuserSession fills it from the intent extra or from the stored session. While
     * it is empty, the user listener is never started and taps on the header avatar do nothing.
     */
    String UserUID = "";

    private int latestId = 0;
    private int curPage = 0;
    private boolean isEndOfPage = false;

    /**
     * Hashes each signing certificate of this package with the JDK's "SHA" digest and logs the
     * result Base64-encoded. Lookup and digest failures are caught and ignored, so in those cases
     * nothing is logged.
     */
    private void printKeyHash() {
        // Logs the SHA hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.jaldevio.emelflafel", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    //INIT FIREBASE DATABASE
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Node holding every post; the feed, paging and category queries read it, and getCountPosts
     * keeps a live listener on it.
     */
    DatabaseReference myRef = database.getReference("Posts");
    DatabaseReference myRefCat = database.getReference("Category");
    DatabaseReference myRefUser = database.getReference("User");
    /**
     * ChildrenCount is the post total taken on a count callback that arrives while afterRefresh is
     * 0. afterRefresh counts the callbacks since the last reset, so later callbacks compare
     * against that baseline instead of replacing it.
     */
    int ChildrenCount = 0, afterRefresh = 0;
    /**
     * Becomes 1 once onPrepareOptionsMenu has stored the icons; while it is 0, badge and avatar
     * updates are skipped.
     */
    int isLodePrepareOptionsMenu = 0;
    /**
     * Key of the oldest post in the list and the inclusive upper bound of the next getMorePosts
     * page; every loader overwrites it.
     */
    String LastPostKey = "xxxx";
    // persistent listeners: each is removed when it is added again and when the activity is destroyed
    Query userQuery, notificationsQuery;
    DatabaseReference chatRelRef;
    ValueEventListener userListener, postsCountListener, notificationsListener, chatRelListener;
    /**
     * One live listener per chat's messages node, keyed by that node, so removeChatListeners can
     * detach each one from the reference it was added to.
     */
    Map<DatabaseReference, ValueEventListener> chatListeners = new HashMap<>();
    /**
     * Endless-scroll listener belonging to the current first page; kept so the next full page can
     * remove it before adding its own.
     */
    EndlessRecyclerViewScrollListener scrollListener;


    //INIT FIREBASE AUTH
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // One Glide manager tied to this activity's lifecycle, shared by the adapters, the header
        // avatar, the toolbar avatar and the loading gif.
        requestManager = Glide.with(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ly_refresh_home = (LinearLayout) findViewById(R.id.ly_refresh_home);
        setSupportActionBar(toolbar);
        // Keeps the Posts node synced in the local cache even while no listener is attached, so
        // the one-shot reads below can see current data.
        myRef.keepSynced(true);
        //INIT EVENT
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "HomeActivty");
        mFirebaseAnalytics.logEvent("select_content", bundle);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The interstitial is shown as soon as it finishes loading, with no user action; a failed
        // load is ignored.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {

            }
        });
        // This manager and adapter are never attached to the RecyclerView; getAllPosts builds and
        // attaches its own when data arrives.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setStackFromEnd(false);

        List<Posts> Arraydata = new ArrayList<>();
        adapter = new MyResycelViewAdapter(this, Arraydata, this, R.layout.item_post_row, "HomeActivity", requestManager);

        AdView adView_Banner = (AdView) findViewById(R.id.adView_createpost);
        AdRequest adRequest_Banner = new AdRequest.Builder().build();
        adView_Banner.loadAd(adRequest_Banner);

        LinearLayout ly_option_Ads = (LinearLayout) findViewById(R.id.ly_option);
        ImageView ImageTopAds = (ImageView) findViewById(R.id.img_top);
        img_go_to_top = (ImageView) findViewById(R.id.img_go_to_top);
        img_go_to_refresh = (ImageView) findViewById(R.id.img_go_to_refresh);
        anim_lode_new_more = (ImageView) findViewById(R.id.anim_lode_new_more);

        ImageTopAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAds(ly_option_Ads, ImageTopAds);
            }
        });

        img_go_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("scrollTo", "scrollTo");
                // Jumps to the newest post at offset 0, then hides the button until getMorePosts
                // shows it again.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                img_go_to_top.setVisibility(View.GONE);
            }
        });

        img_go_to_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the newest page in place, without recreating the activity as
                // swipe-to-refresh does.
                getAllPosts(numberPost);
                img_go_to_refresh.setVisibility(View.GONE);

            }
        });

        // Hides the content behind the progress frame until getAllPosts calls HiddenProgress.
        CreateProgress();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until getUserProfile finds the signed-in user's record.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SharePostActivity.class);
                startActivity(intent);
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        ArrayPosts = new ArrayList<>();

        recyclerViewPosts = (RecyclerView) findViewById(R.id.recyclerViewPosts);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        session = new UserSessionManager(getApplicationContext());

        // Must come after navigationView and session are assigned, because it reads the drawer
        // header and may read the stored user. numberPost already holds 30 here, since field
        // initializers run when the activity is constructed, before onCreate.
        getuserSession();
        getAllPosts(numberPost);
        // Needs toolbar and img_go_to_refresh, which are already assigned above.
        getCountPosts();
        CreateRefreshView();

    }

    private void CreateRefreshView() {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(false);
                // Pull-to-refresh rebuilds the whole activity: onDestroy detaches every live
                // listener and onCreate starts them again, so nothing is fetched twice.
                recreate();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Initial state: progress frame shown, main content gone.
     */
    public void CreateProgress() {
        frame_progress = (FrameLayout) findViewById(R.id.frame_progress);
        ly_main_content = (CoordinatorLayout) findViewById(R.id.ly_main_content);
        frame_progress.setVisibility(View.VISIBLE);
        ly_main_content.setVisibility(View.GONE);
    }

    /**
     * The visibility checks make repeated calls harmless; HiddenProgress below is the mirror
     * image.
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


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (AreYouSureClose == 1) {
                super.onBackPressed();
            } else {
                AreYouSureClose();
            }
        }
    }

    /**
     * Resets the gate, then asks only when posts are listed. "Leave" sets the gate to 1 and calls
     * onBackPressed again, which now goes through; "Keep" leaves it at 0. With an empty list it
     * leaves at once.
     */
    private void AreYouSureClose() {
        AreYouSureClose = 0;
        if (ArrayPosts != null && ArrayPosts.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add the buttons
            builder.setMessage(R.string.AreYouSureCloseMessage).setTitle(R.string.AreYouSureClose);
            builder.setPositiveButton(R.string.Leave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User chose to leave
                    dialog.dismiss();
                    AreYouSureClose = 1;
                    onBackPressed();
                }
            });
            builder.setNegativeButton(R.string.Keep, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User chose to stay
                    dialog.dismiss();
                    AreYouSureClose = 0;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            AreYouSureClose = 1;
            onBackPressed();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // These casts assume the three home-menu icons are LayerDrawables, because badges and the
        // avatar are swapped into their layers.
        icon = (LayerDrawable) menu.findItem(R.id.action_notifications).getIcon();
        iconMail = (LayerDrawable) menu.findItem(R.id.action_mail_home).getIcon();
        iconUser = (LayerDrawable) menu.findItem(R.id.action_settings).getIcon();
        isLodePrepareOptionsMenu = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Writes count into the BagdeDrawable in layer layerId of icon, reusing one already there so
     * repeated updates don't build new drawables. Calling mutate() first stops the change from
     * spreading to other drawables loaded from the same resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count, int layerId) {

        BagdeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(layerId);
        if (reuse != null && reuse instanceof BagdeDrawable) {
            badge = (BagdeDrawable) reuse;
        } else {
            badge = new BagdeDrawable(context);
        }

        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(layerId, badge);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
            case R.id.action_mail_home:
                GotoChat();
                return true;
            // Consumes the tap with no action; this item's icon is where getUserProfile puts the
            // round avatar.
            case R.id.action_settings:
                return true;
            case R.id.action_notifications:
                GotoNotifications();
                return true;
            case R.id.action_my_account:
                GotoSettingProfile();
                return true;
            case R.id.action_setting_account:
                GotoSettingApps();
                return true;
            case R.id.action_logout_account:
                SingOutUser();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home reloads the newest page; the four category items filter by categoryId 1 to 4.
        if (id == R.id.nav_home) {
            getAllPosts(numberPost);
        } else if (id == R.id.nav_cat1) {
            getPostbyCat(1);
        } else if (id == R.id.nav_cat2) {
            getPostbyCat(2);
        } else if (id == R.id.nav_cat3) {
            getPostbyCat(3);
        } else if (id == R.id.nav_cat4) {
            getPostbyCat(4);
        } else if (id == R.id.nav_share) {
            SendApps();
        } else if (id == R.id.nav_send) {
            ShareApps();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Offers a plain-text share of the app's store page through the system chooser.
     */
    private void ShareApps() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.jaldevio.emelflafel");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    /**
     * Opens the store app on this package's page; if no activity can handle the market scheme, it
     * opens the web page instead.
     */
    private void SendApps() {
        String appPackageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Logs out of Facebook only when an access token exists, then signs out of Firebase, then
     * clears local state in GotoLogin.
     */
    private void SingOutUser() {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut();
            Log.e("fb", "logout on home Sesscsfully");
        }
        mAuth.signOut();
        GotoLogin();
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }


    /**
     * Clears the "MY_RoomID" preferences and the user session, opens the login screen, and
     * finishes so that Back cannot return to this feed.
     */
    public void GotoLogin() {

        SharedPreferences.Editor editor = getSharedPreferences("MY_RoomID", MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        new UserSessionManager(getApplicationContext()).logoutUser();
        Log.e("fb", "isLoggedIn()" + isLoggedIn());
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    public void GotoChat() {
        startActivity(new Intent(getApplicationContext(), ChatActivity.class));
    }


    public void GotoNotifications() {
        // The three NotificationsActivity launchers below differ only in the "Page" extra they
        // pass: 0, 3 or 4.
        Intent editprofile = new Intent(getApplicationContext(), NotificationsActivity.class);
        editprofile.putExtra("Page", 0);
        startActivity(editprofile);
    }

    public void GotoSettingProfile() {
        Intent editprofile = new Intent(getApplicationContext(), NotificationsActivity.class);
        editprofile.putExtra("Page", 3);
        startActivity(editprofile);
    }

    public void GotoSettingApps() {
        Intent editprofile = new Intent(getApplicationContext(), NotificationsActivity.class);
        editprofile.putExtra("Page", 4);
        startActivity(editprofile);
    }


    private void getuserSession() {

        // An explicit "UserUID" extra takes priority over the user stored in the session.
        if (getIntent().getStringExtra("UserUID") != null) {
            UserUID = getIntent().getStringExtra("UserUID");
        } else {
            UserUID = session.getObjectUser().getUserId();
        }

        textFullname = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textview_nav_username);
        textView_nav_email = (TextView) navigationView.getHeaderView(0).findViewById(R.id.textView_nav_email);
        nav_image_Profilehome = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imageView_nav_avatar);

        nav_image_Profilehome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserUID.isEmpty()) {
                    GoToMyProfile(UserUID);
                }
            }
        });


        if (!UserUID.isEmpty()) {

            // startAt and endAt on the same value select only records whose userId equals UserUID.
            // The listener stays live, so every later change to that record runs the body again.
            userQuery = myRefUser.orderByChild("userId").startAt(UserUID).endAt(UserUID);
            userListener = userQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        User userdb = postSnapshot.getValue(User.class);

                        // The token can be null before the device has one, and then nothing is
                        // written. Writing the token changes this same record and fires this
                        // listener again; the equality check stops a second write, so it does not
                        // loop.
                        String FBCODE = FirebaseInstanceId.getInstance().getToken();
                        if (FBCODE != null && !FBCODE.isEmpty()) {
                            if (userdb.getUserToken().isEmpty()) {
                                getUserUpdateToken(UserUID, FBCODE);
                            } else {
                                // EditToken
                                if (!userdb.getUserToken().equals(FBCODE)) {
                                    getUserUpdateToken(UserUID, FBCODE);
                                }
                            }
                        }
                        // The session is overwritten with the database record before the header
                        // reads it back through getUserDetails.
                        session.createUserLoginSession(userdb);
                        HashMap hashMap = session.getUserDetails();
                        textFullname.setText("" + hashMap.get("username"));
                        textView_nav_email.setText("" + hashMap.get("email"));
                        String img_url = (String) hashMap.get("img");
                        if (img_url != null) {
                            requestManager.load(img_url).into(nav_image_Profilehome);
                        }
                        // These run again on every change to the user record; the two count
                        // methods remove their previous listener first, so listeners do not pile
                        // up.
                        getUserProfile();
                        getCountNotifications();
                        getCountMessageDisSeen();

                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    private void GoToMyProfile(String UserUID) {
        Intent intent = new Intent(HomeActivity.this, profileActivity.class);
        intent.putExtra("ProfileId", UserUID);
        startActivity(intent);
    }

    /**
     * One-shot lookup by userId that writes the new token into the userToken field of every
     * matching record.
     */
    private void getUserUpdateToken(String userID, String fireBaseCode) {

        database.getReference("User").orderByChild("userId").equalTo(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        String key = postSnapshot.getKey();
                        User userdb = postSnapshot.getValue(User.class);
                        database.getReference("User").child(key).child("userToken").setValue(fireBaseCode);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }


    /**
     * Live listener on the whole Posts node. Its first callback takes the total as the baseline
     * and shows "total / 30"; any later callback with more children shows the new-post banner and
     * the refresh button.
     */
    private void getCountPosts() {

        afterRefresh = 0;
        postsCountListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (afterRefresh == 0) {
                    // getChildrenCount returns a long; it is turned into an int by way of its
                    // decimal text.
                    ChildrenCount = Integer.parseInt("" + dataSnapshot.getChildrenCount());
                    toolbar.setSubtitle(ChildrenCount + " / " + numberPost);
                }
                if (dataSnapshot.getChildrenCount() > ChildrenCount) {
                    // Refresh new
                    OnNewPostRefresh();
                    img_go_to_refresh.setVisibility(View.VISIBLE);
                }
                afterRefresh++;
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * Page size for the feed and for getMorePosts; it is also the figure after the slash in the
     * first-page subtitle.
     */
    int numberPost = 30;

    private void getAllPosts(final int numberPost) {

        // One-shot read of the last numberPost children in key order. The results arrive in
        // ascending key order and are reversed below so that the highest key comes first.
        myRef.limitToLast(numberPost).addListenerForSingleValueEvent(new ValueEventListener() {

            int refConut = 0;
            int IsLode = 0;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A single-value listener fires once, so IsLode is 1 and refConut is 0 on that
                // pass, and the first attach branch below runs.
                IsLode++;

                ArrayPosts.clear();

                Long CountData = dataSnapshot.getChildrenCount();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //ALL DATA
                    String key = postSnapshot.getKey();
                    Posts posts = postSnapshot.getValue(Posts.class);

                    // Only posts with messageIsActive 1 are listed, but inactive ones still count
                    // in CountData.
                    if (posts.getMessageIsActive() == 1) {
                        posts.setKey(key);
                        LastPostKey = key;
                        if (posts.getImagePost() != null) {
                            posts.setImagePost(postSnapshot.getValue(Posts.class).getImagePost());
                        }
                        if (ArrayPosts != null) {
                            // contains and indexOf use Posts.equals, so a post that matches one
                            // already listed replaces it instead of being added twice.
                            if (ArrayPosts.contains(posts)) {
                                ArrayPosts.set(ArrayPosts.indexOf(posts), posts);
                            } else {
                                ArrayPosts.add(posts);
                            }
                        } else {
                            ArrayPosts.add(posts);
                        }
                    }

                }

                String toolSubTitle = ChildrenCount + " / " + numberPost;
                toolbar.setSubtitle(toolSubTitle);
                Collections.reverse(ArrayPosts);
                // After the reversal the last element has the lowest key, so the next page ends at
                // it.
                if (!ArrayPosts.isEmpty()) {
                    // the next page ends at the oldest post of this one
                    LastPostKey = ArrayPosts.get(ArrayPosts.size() - 1).getKey();
                }
                if (ArrayPosts != null) {
                    recyclerViewPosts.setHasFixedSize(true);
                }
                // A new layout manager and adapter each time, so the list restarts at the top with
                // fresh adapter state.
                linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                linearLayoutManager.setStackFromEnd(false);
                adapter = new MyResycelViewAdapter(HomeActivity.this, ArrayPosts, HomeActivity.this, R.layout.item_post_row, "HomeActivity", requestManager);

                // A full page suggests older posts exist. For example, 30 children with 30
                // requested attaches endless scrolling, while 12 children means the whole node fit
                // and no listener is added. CountData is a Long and is unboxed for this
                // comparison.
                if (CountData == numberPost) {

                    // a new first page takes the place of the listener added before it
                    if (scrollListener != null) recyclerViewPosts.removeOnScrollListener(scrollListener);
                    scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            // Skips while a load is flagged as running or while the RecyclerView's
                            // layout is frozen.
                            if (!HomeActivity.this.isLoading && !recyclerViewPosts.isLayoutFrozen()) {

                                // Load the next page after a short delay
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMorePosts(numberPost, LastPostKey);
                                    }
                                }, 300);
                            }
                        }

                        @Override
                        public void onReachTop(boolean isReachTop) {

                        }
                    };
                    recyclerViewPosts.addOnScrollListener(scrollListener);
                }

                // Reveals the content on every successful load, including the first one after
                // CreateProgress.
                HiddenProgress();
                if (IsLode == 1) {
                    if (refConut == 0) {
                        recyclerViewPosts.setLayoutManager(linearLayoutManager);
                        recyclerViewPosts.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        refConut++;
                    } else {
                        recyclerViewPosts.setLayoutManager(linearLayoutManager);
                        recyclerViewPosts.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // A cancelled read still hides the progress frame, so the spinner does not stay
                // up.
                HiddenProgress();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * One-shot read of the session user's record; a match shows the share button. The round avatar
     * replaces the account icon's layer only when the menu has been prepared and the storage check
     * returns 1.
     */
    private void getUserProfile() {
        //INIT FIREBASE DATABASE
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("User");
        String userId = new UserSessionManager(getApplicationContext()).getObjectUser().getUserId();
        myRef.orderByChild("userId").equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        //ALL DATA
                        String key = postSnapshot.getKey();
                        User userdb = postSnapshot.getValue(User.class);

                        fab.setVisibility(View.VISIBLE);
                        Log.e("myRefx", key.toString());
                        if (userdb.getUserImage() != null) {
                            String UrlImage = userdb.getUserImage().toString();
                            if (isLodePrepareOptionsMenu == 1 && checkPerMissionToDoToolbarProfileAvatar() == 1) {
                                try {

                                    requestManager.load(UrlImage).into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                                            // Only bitmap results can be rounded; any other
                                            // drawable leaves the icon as it is.
                                            if (!(resource instanceof BitmapDrawable)) return;
                                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                            // A mutable ARGB_8888 copy is rounded, so the bitmap
                                            // Glide handed over is left unchanged; 48 is passed
                                            // through to ImageRound as it stands.
                                            Bitmap bitmapRound = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            bitmapRound = ImageRound.getRoundedCroppedBitmap(bitmapRound, 48);

                                            Drawable glideDrawable = new BitmapDrawable(getResources(), bitmapRound);
                                            if (glideDrawable != null)
                                                iconUser.setDrawableByLayerId(R.id.ic_badge_acount, glideDrawable);

                                        }
                                    });

                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * Counts records in "Heart" whose userID_IsSeen equals the user id plus "_0". For a user "abc"
     * the query matches "abc_0", so one equalTo filters by user and by unseen state together, and
     * the number of matches becomes the bell badge.
     */
    private void getCountNotifications() {
        // FIRE COUNTNOTF
        String User = new UserSessionManager(getApplicationContext()).getObjectUser().getUserId();
        DatabaseReference myRef_Heart = FirebaseDatabase.getInstance().getReference("Heart");
        // This method is called again on each change to the user record, so the previous listener
        // is detached before a new one is added.
        if (notificationsListener != null) notificationsQuery.removeEventListener(notificationsListener);
        notificationsQuery = myRef_Heart.orderByChild("userID_IsSeen").equalTo(User + "_0");
        notificationsListener = notificationsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.e("countnotf", dataSnapshot.getChildrenCount() + "");
                if (isLodePrepareOptionsMenu == 1) {
                    HomeActivity.setBadgeCount(getApplicationContext(), icon, dataSnapshot.getChildrenCount() + "", R.id.ic_badge);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        });
    }


    private void getCountMessageDisSeen() {

        String userId = new UserSessionManager(getApplicationContext()).getObjectUser().getUserId();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // Live listener on this user's chat relations; each change rebuilds chatMessages and adds
        // one fresh message listener per chat.
        final DatabaseReference myRefRel = firebaseDatabase.getReference("ChatRel").child(userId);
        if (chatRelListener != null) chatRelRef.removeEventListener(chatRelListener);
        chatRelRef = myRefRel;
        chatRelListener = myRefRel.addValueEventListener(new ValueEventListener() {
            List<ChatRel> chatRelList = new ArrayList<>();

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                chatRelList.clear();

                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                    ChatRel chatMessage = dataSnapshot1.getValue(ChatRel.class);
                    chatRelList.add(chatMessage);
                }

                chatMessages = new ArrayList<>();
                // Without this, each ChatRel change would add a second listener per chat and the
                // old ones would keep updating the badge.
                removeChatListeners();
                for (int i = 0; i < chatRelList.size(); i++) {
                    getChatDisSeen(chatRelList.get(i), userId);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * Live listener on one chat's messages. For each message it first drops any listed entry with
     * the same messageTime, then adds the message again if another user sent it and isSeen is 0.
     * For example, an unseen message counts 1; once its isSeen becomes 1 it is dropped and not
     * added back, so the badge falls by one.
     */
    private void getChatDisSeen(final ChatRel chat, final String userId) {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRefChats = database.getReference("ChatMessage").child(chat.getChatID()).child("messages");
        chatListeners.put(myRefChats, myRefChats.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {

                    // GET SNAPSHOT ID
                    ChatMessage chatMessage = dataSnapshot1.getValue(ChatMessage.class);
                    String key = dataSnapshot.getKey();
                    chatMessage.setRoomID_IsSeen(key);

                    // Matching on messageTime lets an updated message replace its earlier copy
                    // instead of being counted twice.
                    for (int i = 0; i < chatMessages.size(); i++) {
                        if (chatMessages.get(i).getMessageTime() == chatMessage.getMessageTime()) {
                            chatMessages.remove(chatMessages.get(i));
                        }
                    }
                    if (!chatMessage.getMessageUserSend().equals(userId) && chatMessage.getIsSeen() == 0) {
                        chatMessages.add(chatMessage);
                    }
                }

                Log.e("homeMesageCount", "Array : " + chatMessages.size());
                if (isLodePrepareOptionsMenu == 1) {
                    HomeActivity.setBadgeCount(getApplicationContext(), iconMail, chatMessages.size() + "", R.id.ic_badge_mail);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        }));
    }

    /**
     * Detaches each stored listener from the reference it was added to, then empties the map.
     */
    private void removeChatListeners() {
        for (Map.Entry<DatabaseReference, ValueEventListener> chat : chatListeners.entrySet()) {
            chat.getKey().removeEventListener(chat.getValue());
        }
        chatListeners.clear();
    }

    /**
     * Detaches every live listener so that no callback touches the views of a destroyed activity;
     * this matters because pull-to-refresh recreates the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userListener != null) userQuery.removeEventListener(userListener);
        // No null check is needed here, because onCreate always assigns postsCountListener through
        // getCountPosts.
        myRef.removeEventListener(postsCountListener);
        if (notificationsListener != null) notificationsQuery.removeEventListener(notificationsListener);
        if (chatRelListener != null) chatRelRef.removeEventListener(chatRelListener);
        removeChatListeners();
    }

    /**
     * Shows the new-posts banner; tapping it hides it and reloads the first page. A background
     * thread sleeps 7 seconds off the UI thread, then hides the banner through runOnUiThread,
     * since views may only be changed on the UI thread.
     */
    private void OnNewPostRefresh() {

        ly_refresh_home.setVisibility(View.VISIBLE);
        ly_refresh_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_refresh_home.setVisibility(View.GONE);
                getAllPosts(numberPost);
            }
        });

        if (ly_refresh_home.getVisibility() == View.VISIBLE) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(7000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HomeActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ly_refresh_home.getVisibility() == View.VISIBLE) {
                                ly_refresh_home.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        }
        afterRefresh = 0;
    }

    private boolean isLoading = false;
    private boolean isFirstCall = true;


    /**
     * Shows the loading gif, then reads up to numberPost posts in key order ending at KeyEndAt.
     * endAt includes its bound, so the post at KeyEndAt comes back again and is skipped, and a
     * page adds at most numberPost minus 1 posts.
     */
    private void getMorePosts(final int numberPost, final String KeyEndAt) {

        requestManager.asGif().load(R.drawable.loading_gif_two).into(anim_lode_new_more);
        anim_lode_new_more.setVisibility(View.VISIBLE);

        final List<Posts> newArray = new ArrayList<>();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but still needs to change this value.
        final int[] postIdReal = {0};
        // Lets the next count callback take a new baseline total.
        afterRefresh = 0;

        myRef.orderByKey().endAt(KeyEndAt).limitToLast(numberPost).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    //ALL DATA
                    String key = postSnapshot.getKey();
                    Posts posts = postSnapshot.getValue(Posts.class);

                    if (posts.getMessageIsActive() == 1) {
                        posts.setKey(key);

                        if (posts.getImagePost() != null) {
                            posts.setImagePost(postSnapshot.getValue(Posts.class).getImagePost());
                        }
                        // The first active post returned has the lowest key, so it becomes the
                        // next LastPostKey. For example, with keys k1 to k30 and k30 equal to
                        // KeyEndAt, LastPostKey becomes k1 and the posts k29 down to k1 are
                        // appended.
                        if (postIdReal[0] == 0) {
                            LastPostKey = key;
                            postIdReal[0]++;
                        }
                        // the post at KeyEndAt is already listed
                        if (postIdReal[0] == 1 && !key.equals(KeyEndAt)) {
                            if (newArray.contains(posts)) {
                                newArray.set(newArray.indexOf(posts), posts);
                            } else {
                                newArray.add(posts);
                            }
                        }
                    }
                }

                Collections.reverse(newArray);
                ArrayPosts.addAll(newArray);
                // Once more than 150 posts are listed, the jump-to-top button appears.
                if (ArrayPosts.size() > 150) {
                    img_go_to_top.setVisibility(View.VISIBLE);
                }
                // The subtitle becomes the baseline total over the number of posts now listed.
                toolbar.setSubtitle(ChildrenCount + " / " + ArrayPosts.size());
                adapter.notifyDataSetChanged();
                adapter.notifyItemRangeChanged(numberPost, ArrayPosts.size());

                anim_lode_new_more.setVisibility(View.GONE);

            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                anim_lode_new_more.setVisibility(View.GONE);
            }
        });
    }


    private void getPostbyCat(int catId) {
        // Up to 100 posts whose category/categoryId equals catId. All the matches share that
        // value, so they come back in key order, and the list is reversed below so the highest key
        // comes first.
        myRef.orderByChild("category/categoryId").equalTo(catId).limitToLast(100).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayPosts.clear();
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String key = postSnapshot.getKey();
                    Posts posts = postSnapshot.getValue(Posts.class);

                    if (posts.getMessageIsActive() == 1) {
                        posts.setKey(key);
                        LastPostKey = key;
                        if (posts.getImagePost() != null) {
                            posts.setImagePost(postSnapshot.getValue(Posts.class).getImagePost());
                        }
                        if (ArrayPosts != null) {
                            if (ArrayPosts.contains(posts)) {
                                ArrayPosts.set(ArrayPosts.indexOf(posts), posts);
                            } else {
                                ArrayPosts.add(posts);
                            }
                        } else {
                            ArrayPosts.add(posts);
                        }
                    }
                }

                if (!ArrayPosts.isEmpty()) {
                    // Titles the toolbar with the category name of the first listed post; all
                    // matches share that category.
                    toolbar.setTitle(ArrayPosts.get(0).getCategory().getCategoryName());
                }
                toolbar.setSubtitle(ChildrenCount + " / " + ArrayPosts.size());
                Collections.reverse(ArrayPosts);
                if (ArrayPosts != null && !ArrayPosts.isEmpty()) {
                    LastPostKey = ArrayPosts.get(ArrayPosts.size() - 1).getKey();
                }

                // Builds and attaches a new layout manager and adapter, as getAllPosts does, but
                // adds no endless-scroll listener of its own.
                recyclerViewPosts.setHasFixedSize(true);
                linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                linearLayoutManager.setStackFromEnd(false);
                adapter = new MyResycelViewAdapter(HomeActivity.this, ArrayPosts, HomeActivity.this, R.layout.item_post_row, "HomeActivity", requestManager);
                recyclerViewPosts.setLayoutManager(linearLayoutManager);
                recyclerViewPosts.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }


    /**
     * Returns 0 only when both the read and the write storage permissions are denied, and 1
     * otherwise. Below API 23 both checks stay 0, which equals PERMISSION_GRANTED, so the result
     * is 1.
     */
    private int checkPerMissionToDoToolbarProfileAvatar() {
        boolean valid = true;
        int PermissionCheck1 = 0;
        int PermissionCheck2 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionCheck1 = HomeActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            PermissionCheck2 = HomeActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (PermissionCheck1 != PackageManager.PERMISSION_GRANTED && PermissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            valid = false;
        } else {
            valid = true;
        }
        Log.e("PerMissiofileAvatar", (valid ? 1 : 0) + " ###");
        return valid ? 1 : 0;
    }

    /**
     * Flips the ad options panel between shown and hidden and swaps the toggle icon to match.
     */
    public void toggleAds(LinearLayout ly_option, ImageView ImageTopAds) {
        if (ly_option.getVisibility() == View.GONE) {
            opinoption(ly_option, ImageTopAds);
        } else {
            closeoption(ly_option, ImageTopAds);
        }
    }

    public void opinoption(LinearLayout ly_option, ImageView ImageTopAds) {
        ly_option.setVisibility(View.VISIBLE);
        ImageTopAds.setImageResource(R.drawable.ic_ads_show);
    }

    public void closeoption(LinearLayout ly_option, ImageView ImageTopAds) {
        ly_option.setVisibility(View.GONE);
        ImageTopAds.setImageResource(R.drawable.ic_ads_heddin);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked; the user gets an info toast if it was granted,
            // otherwise an error toast.
            case REQUST_CODE: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toasty.info(this, getResources().getString(R.string.Goodtrygain), Toast.LENGTH_SHORT, true).show();
                } else {
                    Toasty.error(this, getResources().getString(R.string.application_required), Toast.LENGTH_SHORT, true).show();
                }
            }
            break;
        }
    }
}
