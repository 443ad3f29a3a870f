package product.clicklabs.jugnoo.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Tells when the soft keyboard opens or closes, from the height the root layout loses. While it is
 * open, the given text view is hidden to make room (unless resizing is turned off).
 */
public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardStateHandler {
        void keyboardOpened();

        void keyboardClosed();
    }

    private final View rootLayout;
    private final TextView textViewToHide;
    private final KeyBoardStateHandler handler;
    private boolean resizeTextView = true;
    private boolean keyboardOpen;

    public KeyboardLayoutListener(View rootLayout, TextView textViewToHide, KeyBoardStateHandler handler) {
        this.rootLayout = rootLayout;
        this.textViewToHide = textViewToHide;
        this.handler = handler;
    }

    public void setResizeTextView(boolean resizeTextView) {
        this.resizeTextView = resizeTextView;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(visible);
        int hiddenHeight = rootLayout.getRootView().getHeight() - visible.height();
        // more than 100 dp hidden is a keyboard, less is a status or navigation bar
        boolean open = hiddenHeight > 100 * rootLayout.getResources().getDisplayMetrics().density;
        if (open == keyboardOpen) return;
        keyboardOpen = open;
        if (resizeTextView && textViewToHide != null) {
            textViewToHide.setVisibility(open ? View.GONE : View.VISIBLE);
        }
        if (handler != null) {
            if (open) handler.keyboardOpened();
            else handler.keyboardClosed();
        }
    }
}
