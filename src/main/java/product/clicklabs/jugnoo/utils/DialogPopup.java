/*
 * Builds and shows alert dialogs with one or two buttons, plus one shared loading dialog. Each
 * alert path first checks canShow and returns null for a finishing activity. It then calls show()
 * and only afterwards routes each button through setButton, because an AlertDialog's buttons exist
 * only once it is shown. setButton replaces each button's click handling with one that dismisses
 * the dialog before it calls the caller's listener. The loading dialog lives in one static field,
 * so showLoadingDialog and dismissLoadingDialog act on whichever loading dialog was shown last.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.catride.customer.R;

import product.clicklabs.jugnoo.datastructure.DialogErrorType;

/**
 * The app's alert, two-button and loading dialogs. Button listeners get the clicked button and run
 * after the dialog is dismissed.
 */
public class DialogPopup {

    /**
     * The loading dialog last shown, or null. showLoadingDialog replaces it and
     * dismissLoadingDialog clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * True for any context that is not an activity, or for an activity that is not finishing. When
     * false, callers skip the dialog and return null.
     */
    private static boolean canShow(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private static void setButton(final AlertDialog dialog, int which, final View.OnClickListener listener) {
        // getButton gives null before show() or for a button the builder never set, so such a
        // button is left untouched.
        Button button = dialog.getButton(which);
        if (button != null) {
            // This listener takes the place of the dialog's own click handling, which is what
            // normally closes it, so dismissal has to be done here by hand.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first lets the listener open another dialog without this one
                    // still on screen.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
    }

    public static AlertDialog alertPopup(Context context, String title, String message) {
        // Cancelable, so back or an outside tap closes it without any listener.
        return alertPopupWithButtonListener(context, title, message, context.getString(R.string.ok), null, true);
    }

    /** fromHtml shows the message as HTML. */
    public static AlertDialog alertPopup(Context context, String title, String message, boolean cancelable,
                                         boolean showTitle, boolean fromHtml) {
        if (!canShow(context)) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(fromHtml ? Html.fromHtml(message) : message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(cancelable);
        // Needs both showTitle and a non-empty title; otherwise the dialog has no title bar.
        if (showTitle && !TextUtils.isEmpty(title)) builder.setTitle(title);
        AlertDialog dialog = builder.show();
        // With a null listener the OK button only dismisses.
        setButton(dialog, AlertDialog.BUTTON_POSITIVE, null);
        return dialog;
    }

    public static AlertDialog alertPopupWithListener(Context context, String message, View.OnClickListener listener) {
        // The empty title leaves the dialog untitled, because alertPopupWithButtonListener sets a
        // title only when it is non-empty.
        return alertPopupWithListener(context, "", message, listener);
    }

    public static AlertDialog alertPopupWithListener(Context context, String title, String message, View.OnClickListener listener) {
        // Not cancelable, so the user has to press OK and the listener always gets a chance to
        // run.
        return alertPopupWithButtonListener(context, title, message, context.getString(R.string.ok), listener, false);
    }

    public static AlertDialog alertPopupWithButtonListener(Context context, String title, String message, String buttonText,
                                                           View.OnClickListener listener, boolean cancelable) {
        if (!canShow(context)) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        AlertDialog dialog = builder.show();
        setButton(dialog, AlertDialog.BUTTON_POSITIVE, listener);
        return dialog;
    }

    public static AlertDialog alertPopupTwoButtons(Context context, String title, String message,
                                                   final Utils.AlertCallBackWithButtonsInterface callback) {
        // The labels are fixed to Retry and Cancel. Each click dismisses first, then reaches the
        // callback's positiveClick or negativeClick, and the dialog is not cancelable, so back
        // cannot skip both.
        return alertPopupTwoButtonsWithListeners(context, title, message, context.getString(R.string.retry), context.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.positiveClick(v);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.negativeClick(v);
                    }
                }, false, !TextUtils.isEmpty(title));
    }

    public static AlertDialog alertPopupTwoButtonsWithListeners(Context context, String title, String message, String okText, String cancelText,
                                                  View.OnClickListener okListener, View.OnClickListener cancelListener,
                                                  boolean cancelable, boolean showTitle) {
        if (!canShow(context)) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, null)
                .setNegativeButton(cancelText, null)
                .setCancelable(cancelable);
        if (showTitle && !TextUtils.isEmpty(title)) builder.setTitle(title);
        AlertDialog dialog = builder.show();
        // Positive and negative each get their own listener; a null listener makes that button
        // only dismiss.
        setButton(dialog, AlertDialog.BUTTON_POSITIVE, okListener);
        setButton(dialog, AlertDialog.BUTTON_NEGATIVE, cancelListener);
        return dialog;
    }

    /** Retry (positive) or cancel (negative) after a lost connection or a server error. */
    public static AlertDialog showErrorDialog(Context context, DialogErrorType errorType,
                                              Utils.AlertCallBackWithButtonsInterface callback) {
        // SERVER_ERROR picks the server texts; every other error type falls to the connection-lost
        // texts.
        String title = context.getString(errorType == DialogErrorType.SERVER_ERROR ? R.string.server_error_title : R.string.connection_lost_title);
        String message = context.getString(errorType == DialogErrorType.SERVER_ERROR ? R.string.server_not_responding : R.string.connection_lost_desc);
        return alertPopupTwoButtons(context, title, message, callback);
    }

    public static AlertDialog showOsUpdateAlert(Context context) {
        // Untitled and cancelable, with one OK button and no listener.
        return alertPopup(context, "", context.getString(R.string.os_update_message));
    }

    public static void showLoadingDialog(Context context, String message) {
        // Closing the previous one first keeps at most one loading dialog and keeps the field
        // pointing at the visible one.
        dismissLoadingDialog();
        // When the context cannot show it, the field stays null, so isLoadingDialogShowing reports
        // false.
        if (!canShow(context)) return;
        loadingDialog = new ProgressDialog(context);
        // A null or empty message falls back to the default loading text.
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.loading) : message);
        // Not cancelable: it stays until dismissLoadingDialog runs, so every path that shows it
        // must also dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void dismissLoadingDialog() {
        // dismiss can throw when the dialog's window is already gone, for example after its
        // activity was destroyed; the error is only printed.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when dismiss failed, so the next show starts fresh and a stale dialog is
        // never dismissed twice.
        loadingDialog = null;
    }
}
