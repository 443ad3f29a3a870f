/*
 * Feeds a ViewPager one promo page per super category. Each page inflates item_pager_promo and
 * loads the category image through Picasso, using the same placeholder while loading and on error.
 * A tap on a page reports its position and category through Callback. setCategories swaps the
 * list, and because getItemPosition answers POSITION_NONE, the pager throws away every existing
 * page and rebuilds it from the new list.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.catride.customer.R;
import com.mimevo.retrofit.model.SuperCategoriesData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CustomPagerAdapter extends PagerAdapter {


    Context context;
    LayoutInflater inflater;
    private List<SuperCategoriesData.SuperCategory> categories;
    private Callback callback;

    public CustomPagerAdapter(Context context, List<SuperCategoriesData.SuperCategory>categories, Callback callback) {
        this.context = context;
        this.categories = categories;
        // The inflater is fetched once here and reused by every instantiateItem call.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
    }

    public synchronized void setCategories(List<SuperCategoriesData.SuperCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back here is the view that instantiateItem returned, so the cast holds
        // only while item_pager_promo's root is a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so the constructor and setCategories must never
        // be given null.
        return categories.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged, so a
        // swapped list cannot leave old images on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key and the page view are the same object, so identity comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int index = position;
        View itemView = inflater.inflate(R.layout.item_pager_promo, container, false);

        ImageView ivPromo = (ImageView) itemView.findViewById(R.id.ivPromo);

        Picasso.with(context).load(categories.get(position).getImage())
                .placeholder(R.drawable.ic_fresh_new_placeholder)
                .error(R.drawable.ic_fresh_new_placeholder)
                .fit()
                .into(ivPromo);

        container.addView(itemView);

        // The position is stored on the view, and the click handler reads it back from there
        // instead of from the loop variable.
        ivPromo.setTag(index);
        ivPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = ((int) v.getTag());
                    // If the list has shrunk since the page was built, get throws, and the catch
                    // drops the click without calling back.
                    callback.onSuperCategoryClick(pos, categories.get(pos));
                } catch (Exception e) {

                }
            }
        });

        return itemView;
    }

    public interface Callback{
        void onSuperCategoryClick(int position, SuperCategoriesData.SuperCategory superCategory);
    }

}
