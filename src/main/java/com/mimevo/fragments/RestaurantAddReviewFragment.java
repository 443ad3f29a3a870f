/*
 * Holds the review text field and tracks whether the soft keyboard is open. It does this by
 * registering a keyboard state handler with the activity while its view exists. The handler flips
 * keyboardOpen, which callers read through isKeyboardOpen together with the field from
 * getReviewEditText. The handler is cleared in onDestroyView, so the activity stops reporting to a
 * destroyed view.
 */
package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;
import com.mimevo.home.FreshActivity;

import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;

/**
 * Writing a review of the selected restaurant; it follows the keyboard so that back first closes
 * the keyboard.
 */
public class RestaurantAddReviewFragment extends Fragment {

    private FreshActivity activity;
    private EditText etReview;
    private boolean keyboardOpen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restaurant_add_review, container, false);
        activity = (FreshActivity) getActivity();
        etReview = (EditText) rootView.findViewById(R.id.etReview);
        activity.setKeyboardStateHandler(new KeyboardLayoutListener.KeyBoardStateHandler() {
            @Override
            public void keyboardOpened() {
                keyboardOpen = true;
            }

            @Override
            public void keyboardClosed() {
                keyboardOpen = false;
            }
        });
        activity.setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        activity.clearKeyboardStateHandler();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupToolbarForFragment(this);
        }
    }

    /**
     * Returns the last state set by the handler; it is false when no keyboard event has arrived
     * since the view was created.
     */
    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public EditText getReviewEditText() {
        return etReview;
    }
}
