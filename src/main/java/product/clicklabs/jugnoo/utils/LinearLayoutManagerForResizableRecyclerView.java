package product.clicklabs.jugnoo.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for a RecyclerView whose size follows its items (wrap_content): the
 * view is laid out and measured again whenever its items change.
 */
public class LinearLayoutManagerForResizableRecyclerView extends LinearLayoutManager {

    public LinearLayoutManagerForResizableRecyclerView(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        super.onItemsChanged(recyclerView);
        recyclerView.requestLayout();
    }
}
