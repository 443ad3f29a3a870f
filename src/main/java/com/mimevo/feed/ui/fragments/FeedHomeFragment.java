/*
 * Feed home screen built around a scroll view whose position decides whether the host's overlay
 * should show. On creation and on every reshow it sets the toolbar and makes the overlay visible.
 * The host can call refreshFeed to jump back to the top and shouldShowOverlay to ask whether the
 * feed is still at its top.
 */
package com.mimevo.feed.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

/**
 * Feed home. The activity moves its overlay with the app bar while this feed is at its top.
 */
public class FeedHomeFragment extends Fragment {

    /**
     * Cast once in onCreateView. Both lifecycle methods need the host to be a FreshActivity.
     */
    private FreshActivity activity;
    private ScrollView svFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_home, container, false);
        activity = (FreshActivity) getActivity();
        svFeed = (ScrollView) rootView.findViewById(R.id.svFeed);
        activity.setupToolbarForFragment(this);
        activity.getOverlayView().setVisibility(View.VISIBLE);    // the add-post bar, over the feed
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
            // A reshow turns the overlay back on whatever state the hiding screen left it in.
            activity.getOverlayView().setVisibility(View.VISIBLE);
        }
    }

    public void refreshFeed(boolean loader, boolean scrollToTop, boolean forceRefresh) {
        // Only the scrollToTop flag changes anything here. It resets the scroll offset to 0.
        if (scrollToTop) {
            svFeed.scrollTo(0, 0);
        }
    }

    /**
     * Returns true only at scroll offset 0. Scrolling down even one pixel makes it false.
     */
    public boolean shouldShowOverlay() {
        return svFeed.getScrollY() == 0;
    }
}
