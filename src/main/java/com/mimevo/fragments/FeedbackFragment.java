package com.mimevo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener;
import product.clicklabs.jugnoo.utils.Utils;

/**
 * Rating of the last order of a delivery service. The host gives its main view and keyboard
 * handling through ParentActivityMethods, so the comment box can close the keyboard on back.
 */
public class FeedbackFragment extends Fragment {

    public interface ParentActivityMethods {
        View getMainView();

        void setKeyboardStateHandler(KeyboardLayoutListener.KeyBoardStateHandler handler);

        void clearKeyboardStateHandler();
    }

    /**
     * Set when back should stay in the host instead of leaving it with this screen.
     */
    public boolean stayOnBack;

    private ParentActivityMethods parentActivityMethods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        parentActivityMethods = (ParentActivityMethods) getActivity();
        final EditText etComment = (EditText) rootView.findViewById(R.id.etComment);
        parentActivityMethods.setKeyboardStateHandler(new KeyboardLayoutListener.KeyBoardStateHandler() {
            @Override
            public void keyboardOpened() {
            }

            @Override
            public void keyboardClosed() {
                etComment.clearFocus();
            }
        });
        ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        Utils.hideSoftKeyboard(getActivity());
        parentActivityMethods.clearKeyboardStateHandler();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((BaseAppCompatActivity) getActivity()).setupToolbarForFragment(this);
        }
    }
}
