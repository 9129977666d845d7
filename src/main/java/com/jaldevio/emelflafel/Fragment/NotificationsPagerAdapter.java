/*
 * Supplies the five pages of a tabbed pager: each position maps to one fragment, built with
 * position + 1 as its section number, and to a fixed tab title.
 */
package com.jaldevio.emelflafel.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class NotificationsPagerAdapter extends FragmentPagerAdapter {

    public NotificationsPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        // Positions above 4 fall back to a hearts page; since getCount returns 5, the pager itself
        // never requests them.
        if(position == 0)
            return HeartsFragment.newInstance(position + 1);
        else if(position == 1)
            return CommetsFragment.newInstance(position + 1);
        else if(position == 2)
            return FollowsFragment.newInstance(position + 1);
        else if(position == 3)
            return SettingsFragment.newInstance(position + 1);
        else if(position == 4)
            return SettingsAppsFragment.newInstance(position + 1);
        else
            return HeartsFragment.newInstance(position + 1);
    }



    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "الاشعارات";
            case 1:
                return "التعليقات";
            case 2:
                return "المتابعين";
            case 3:
                return "الاعدادات";
            case 4:
                return "التطبيق";
        }
        // Any position without a title case yields null.
        return null;

    }

}
