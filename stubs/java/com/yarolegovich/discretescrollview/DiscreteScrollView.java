/*
 * Lays items out with a plain horizontal LinearLayoutManager and LinearSnapHelper, where the
 * library uses its own layout manager. After every scroll and layout, each child's offset from the
 * centre, measured in child widths and clamped to -1..1, is passed to the transformer.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

/**
 * Stand-in for discrete-scrollview's DiscreteScrollView (the library is not served): a horizontal
 * RecyclerView that snaps an item to the centre and lets a transformer scale the items by their
 * distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    private ScaleTransformer itemTransformer;
    private int offscreenItems;
    private int itemTransitionTimeMillis = 150;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyItemTransformation();
            }
        });
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        itemTransformer = transformer;
        applyItemTransformation();
    }

    /** Items kept laid out beyond each edge of the view. */
    public void setOffscreenItems(int items) {
        offscreenItems = items;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).setInitialPrefetchItemCount(items);
        }
        setItemViewCacheSize(items);
    }

    public int getOffscreenItems() {
        return offscreenItems;
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
        if (getItemAnimator() != null) {
            getItemAnimator().setMoveDuration(millis);
        }
    }

    public int getItemTransitionTimeMillis() {
        return itemTransitionTimeMillis;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
    }

    private void applyItemTransformation() {
        if (itemTransformer == null || getWidth() == 0) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            float width = Math.max(1, child.getWidth());
            float position = Math.max(-1f, Math.min(1f, (childCentre - centre) / width));
            itemTransformer.transformItem(child, position);
        }
    }
}
