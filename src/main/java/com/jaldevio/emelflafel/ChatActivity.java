/*
 * Runs a tabbed chat screen with a banner ad and an options strip that the user can show or hide.
 * A ViewPager filled by SectionsPagerAdapter is kept in step with a TabLayout. A local broadcast
 * with action "custom-message" carries a RoomID and a RecvID, and the receiver saves both to the
 * "MY_RoomID" preferences and then moves the pager to index 2. Back and Up each move the pager one
 * page to the left until it reaches index 0, and from there they leave the activity. The receiver
 * is registered in onCreate after the preference editor exists, and it is unregistered in
 * onDestroy.
 */
package com.jaldevio.emelflafel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldevio.emelflafel.Fragment.SectionsPagerAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ChatActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate just before the receiver is registered, so it is already set whenever
     * onReceive runs.
     */
    SharedPreferences.Editor editor;

    /**
     * Copies the two extras into preferences. An absent extra arrives as null, and putString with
     * null removes that key. apply() writes to disk in the background.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String RoomID = intent.getStringExtra("RoomID");
            String RecvID = intent.getStringExtra("RecvID");

            editor.putString("RoomID", RoomID);
            editor.putString("RecvID", RecvID);
            editor.apply();

            // Going to 0 first means the pager always changes page before it lands on 2, even when
            // 2 is already showing, so the page-change listeners still fire for the move to 2.
            mViewPager.setCurrentItem(0);
            mViewPager.setCurrentItem(2);

        }
    };

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // The banner ad is loaded with a default request that has no targeting.
        AdView adView = (AdView) this.findViewById(R.id.adView_createpost);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        // The top image toggles this strip. The listener captures the local variable, so it must
        // stay effectively final.
        LinearLayout ly_option_Ads = (LinearLayout)findViewById(R.id.ly_option);
        final ImageView ImageTopAds = (ImageView) findViewById(R.id.img_top);

        ImageTopAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAds(ly_option_Ads,ImageTopAds);
            }
        });



        // Must run before registerReceiver below, because onReceive writes through this editor.
        editor = getSharedPreferences("MY_RoomID", MODE_PRIVATE).edit();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-message"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.mail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // These two listeners keep the tabs and the pager in sync in both directions: swiping
        // moves the tab indicator, and tapping a tab changes the page.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the destroyed activity no longer receives
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the settings item is handled here; every other id goes to the default handling.
        if (id == R.id.action_settings) {
            GotoSettingApps();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens NotificationsActivity with the integer 4 in the "Page" extra.
     */
    public void GotoSettingApps() {

        Intent intent = new Intent(getApplicationContext(), NotificationsActivity.class);
        intent.putExtra("Page",4);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // On page 0 the activity closes. On a later page, back steps one page left, so from page 2
        // the first back goes to 1, the next to 0, and a third leaves. The second check is false
        // after super returns, because the item is still 0.
        if (mViewPager.getCurrentItem() ==0) {
            super.onBackPressed();
        }
        if (mViewPager.getCurrentItem() > 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
   /**
    * A strip that is GONE is shown. A strip that is VISIBLE or INVISIBLE is hidden, and the icon
    * is swapped to match.
    */
   public void toggleAds (LinearLayout LY, ImageView img){
        if (LY.getVisibility()==View.GONE ){
            opinoption(LY,img);
        }
        else {
            closeoption(LY,img);
        }

    }
    /**
     * Shows the strip and sets the "shown" icon.
     */
    public void opinoption (LinearLayout LY, ImageView img){
        LY.setVisibility(View.VISIBLE);
        img.setImageResource(R.drawable.ic_ads_show);
    }
    /**
     * Hides the strip without keeping its space and sets the "hidden" icon.
     */
    public void closeoption (LinearLayout LY, ImageView img){
        LY.setVisibility(View.GONE);
        img.setImageResource(R.drawable.ic_ads_heddin);
    }

}
