/*
 * Supplies the two pages of a ViewPager: position 0 is the room list and position 1 the user list,
 * each built with a section number one above its position and given a fixed title.
 */
package com.jaldevio.emelflafel.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = RoomChatFragment.newInstance(position + 1);
        } else if (position == 1) {
            fragment = UserFragment.newInstance(position + 1);
        } else {
            fragment = UserFragment.newInstance(position + 1);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so the pager only asks getItem and getPageTitle for positions 0 and
        // 1.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "غرف الدردشة";
            case 1:
                return "المستخدمين";
        }
        return null;
    }

}
