/*
 * Pager adapter that makes one tab per menu item of Main and picks each tab's fragment by a
 * case-insensitive match on the item's type. While it builds fragments, getItem records the
 * positions of the home, radio, live and podcast tabs. instantiateItem and destroyItem keep
 * registeredFragments in step with the pager, so callers can reach an attached fragment by
 * position. The count and titles come straight from main's menu items.
 */
package com.bradeza.atv.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bradeza.atv.dto.Main;
import com.bradeza.atv.dto.MenuItem;
import com.bradeza.atv.dto.RestInfo;
import com.bradeza.atv.fragments.HomeFragment;
import com.bradeza.atv.fragments.LiveStreamFragment;
import com.bradeza.atv.fragments.PodcastFragment;
import com.bradeza.atv.fragments.ProgramsFragment;
import com.bradeza.atv.fragments.RadioLiveFragment2;
import com.bradeza.atv.fragments.SampleFragment;

public class HomePageTabAdapter extends FragmentStatePagerAdapter {
    Main main;
    Context context;
    RestInfo restInfo;
    /**
     * Each index is -1 until getItem builds a tab of that type; a later tab of the same type
     * overwrites it.
     */
    int radioIndex = -1;
    int liveIndex = -1;
    int homeIndex = -1;
    int podcastIndex = -1;
    /**
     * Passed on to the home, programs and podcast fragments.
     */
    int screenWidth = 0, screenHeight = 0;


    /**
     * Holds only fragments between instantiateItem and destroyItem, so a missing entry means that
     * page is not attached.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    /**
     * Leaves main null, so getCount returns 0 until setMain is called.
     */
    public HomePageTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The context is cast to Activity for the radio and live tabs, so it must be an Activity. Note
     * that height comes before width.
     */
    public HomePageTabAdapter(FragmentManager fm, Main main, RestInfo restInfo, Context context, int screenHeight, int screenWidth) {
        super(fm);
        this.main = main;
        this.restInfo = restInfo;
        this.context = context;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("homePage", "getItem "+position);
        // Unlike getCount, this assumes main and its menu list are non-null.
        MenuItem menuItem = main.getMenuItems().get(position);
        if (menuItem != null && menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("home")) {
            homeIndex = position;
            return new HomeFragment(main.getMenuItems().get(position), restInfo, screenHeight, screenWidth);
        } else if (menuItem != null && menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("tv_program")) {
            return new ProgramsFragment(context, restInfo, screenHeight, screenWidth);
        }
        else if (menuItem != null && menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("RADIO_STREAM")) {
            radioIndex = position;
            return new RadioLiveFragment2(menuItem, (Activity) context, position);
        }
        else if (menuItem != null && menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("LIVE_STREAM")) {
            liveIndex = position;
            return new LiveStreamFragment(menuItem, (Activity) context, restInfo, position);
        }
        else if (menuItem != null && menuItem.getType() != null && menuItem.getType().equalsIgnoreCase("PODCASTS")) {
            podcastIndex = position;
            return new PodcastFragment(context, restInfo, screenHeight, screenWidth);
        }
        // Null or unrecognized types fall back to SampleFragment.
        return new SampleFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.e("homePage", "instantiateItem "+position);
        // The superclass may return a restored fragment without calling getItem, and in that case
        // the index fields are not set.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }


    /**
     * Returns null without data; an index out of range throws.
     */
    public MenuItem getMenuItem(int index) {
        if (null != main && null != main.getMenuItems())
            return main.getMenuItems().get(index);
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return main.getMenuItems().get(position).getDisplayName();
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass destroys the fragment, so the map never holds a detached
        // fragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (null != main && null != main.getMenuItems()) {
            return main.getMenuItems().size();
        } else {
            return 0;
        }

    }

    public int getRadioIndex() {
        return radioIndex;
    }

    public void setRadioIndex(int radioIndex) {
        this.radioIndex = radioIndex;
    }

    public int getLiveIndex() {
        return liveIndex;
    }

    public void setLiveIndex(int liveIndex) {
        this.liveIndex = liveIndex;
    }


    public int getHomeIndex() {
        return homeIndex;
    }

    public void setHomeIndex(int homeIndex) {
        this.homeIndex = homeIndex;
    }

    public Main getMain() {
        return main;
    }

    /**
     * Only replaces the field; the pager picks up the new count after notifyDataSetChanged.
     */
    public void setMain(Main main) {
        this.main = main;
    }
}
