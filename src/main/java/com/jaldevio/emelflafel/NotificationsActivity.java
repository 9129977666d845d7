/*
 * Sets up a toolbar whose arrow acts as Back. It fills a ViewPager from NotificationsPagerAdapter,
 * links it to a TabLayout, and opens at the page given by the "Page" intent extra.
 */
package com.jaldevio.emelflafel;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jaldevio.emelflafel.Fragment.NotificationsPagerAdapter;

public class NotificationsActivity extends AppCompatActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.notifications);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow behaves exactly like the system Back button.
                onBackPressed();
            }
        });

        // Hearts, comments, followers, profile settings, app settings
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new NotificationsPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Takes the tab titles from the adapter and keeps the selected tab and the visible page in
        // step.
        tabLayout.setupWithViewPager(mViewPager);
        // Without the extra the first page shows. ViewPager clamps an out-of-range index to the
        // nearest valid page.
        mViewPager.setCurrentItem(getIntent().getIntExtra("Page", 0));
    }
}
