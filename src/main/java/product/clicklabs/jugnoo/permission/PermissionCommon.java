package product.clicklabs.jugnoo.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.razorpay.R;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.utils.DialogPopup;

/**
 * Helper class for showing permission request dialog and handling permission grant callbacks. Once instantiated, {@link #requestPermissions(int, String...)}
 * must be called for checking current granted permission and it will handle rest.
 */

public final class PermissionCommon {
    private PermissionListener listener;
    private Fragment fragment;
    private Activity activity;
    private View rootView;
    private Snackbar settingsSnackbar, rationaleSnackbar;
    private String[] permissions;
    private int requestCode;
    private String appName;
    private HashMap<String, String> customMessages;

    private boolean showAlertOnDeny;

    /**
     * Constructor for use from an {@link Activity}.
     *
     * @param instance an {@link Activity}
     * @param <Instance> type of the instance
     */
    public <Instance extends Activity> PermissionCommon(Instance instance) {
        activity = instance;
        // The content view is used as the snackbar anchor. It is looked up at construction, so the
        // activity's content must already be set.
        rootView = activity.findViewById(android.R.id.content);
    }

    /**
     * Constructor for use from a {@link Fragment}. Permissions are requested through the fragment.
     *
     * @param instance a {@link Fragment}
     * @param <Instance> type of the instance
     */
    public <Instance extends Fragment> PermissionCommon(Instance instance) {
        fragment = instance;
        // The fragment must be attached here, because its activity is used right away to find the
        // content view.
        activity = fragment.getActivity();
        rootView = activity.findViewById(android.R.id.content);
    }

    /**
     * Set the callback listener
     *
     * @param listener the callback listener
     * @return {@code this}
     * @see PermissionListener
     */
    public PermissionCommon setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionCommon setCustomMessages(HashMap<String, String> customMessages){
        this.customMessages = customMessages;
        return this;
    }

    /**
     * Returns the {@link PackageManager#getPermissionInfo(String, int)} friendly name of any permission.
     *
     * @param permission name of a known permission
     * @return friendly name of the passed permission
     */
    private CharSequence getPermissionLabel(String permission) {
        try {
            return activity.getPackageManager()
                .getPermissionInfo(permission, 0)
                .loadLabel(activity.getPackageManager());
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returned when the platform does not know the permission name; the denied message is then
        // formatted with a null label.
        return null;
    }

    /**
     * Returns a short message for passed constant value of a permission. Custom messages take precedence, predefined cases are handled
     * here and a generic message is used for other permissions.
     *
     * @param permission value of a known permission
     * @return a basic message describing use of the permission
     */
    private String getPermissionMessage(String permission) {
        // A custom message wins even if it maps to null, since containsKey is checked rather than
        // the value.
        if (customMessages != null && customMessages.containsKey(permission)) {
            return customMessages.get(permission);
        }
        // Looked up once and cached for later messages.
        if (appName == null) appName = activity.getString(R.string.app_name);

        switch (permission) {
            case Manifest.permission.CAMERA:
                return activity.getString(com.catride.customer.R.string.need_permission_camera_format, appName);
            case Manifest.permission.READ_PHONE_STATE:
                return activity.getString(com.catride.customer.R.string.need_permission_phone_state_format, appName);
            case Manifest.permission.RECEIVE_SMS:
                return activity.getString(com.catride.customer.R.string.need_permission_sms_format, appName);
            case Manifest.permission.READ_CONTACTS:
                return activity.getString(com.catride.customer.R.string.perm_contacts_rational);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return activity.getString(com.catride.customer.R.string.need_permission_location_format, appName);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return activity.getString(com.catride.customer.R.string.need_permission_location_format, appName);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return activity.getString(com.catride.customer.R.string.need_permission_storage_format, appName);
            default:
                return activity.getString(com.catride.customer.R.string.need_permission_format, appName);
        }
    }

    /**
     * Creates a {@link Snackbar} with a message, using app's content view as view.
     * This {@link Snackbar} will be shown once you have clicked "Deny" and app needs to provide rational to grant that permission. This permission may be requested again by clicking "OK" or cancelled.
     *
     * @param message message to show in {@link Snackbar}
     * @return a {@link Snackbar} with the specified message
     */
    private Snackbar getRationaleSnackbar(String message) {
        // The snackbar is created once and reused, so later calls only change its text and keep
        // the first styling and setup.
        if (rationaleSnackbar == null) {
            rationaleSnackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
            rationaleSnackbar.setBackgroundTint(ContextCompat.getColor(activity, com.catride.customer.R.color.theme_color));
            // The text view is looked up only to allow up to five lines, so long permission
            // messages are not cut to the default height.
            TextView textView = rationaleSnackbar.getView().findViewById(com.catride.customer.R.id.snackbar_text);
            textView.setMaxLines(5);
        }
        rationaleSnackbar.setText(message);
        return rationaleSnackbar;
    }

    /**
     * Returns current state of grant for passed permission
     *
     * @param permission name of a known permission
     * @return true for permission granted
     */
    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Opens the settings page of current host app to manually grant permission.
     * This is used when clicked "Grant" of the {@link Snackbar} showing deny message with active 'Grant' button.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Request permission if not granted already
     * <p>
     * Mode 2 skips the rationale, mode 3 passes the rationale request to the listener instead of showing it.
     *
     * @param permissions permissions to request, specify one of android.permission.* constants
     */
    public void checkAndRequest(int requestCode, int mode, boolean showAlertOnDeny, String... permissions) {
        this.showAlertOnDeny = showAlertOnDeny;

        // Below Android M permissions are granted at install time, so the request is reported as
        // granted without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) listener.permissionGranted(requestCode);
            return;
        }

        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(permission, activity)) {
                ungrantedPermissions.add(permission);
            }
        }

        // Nothing to ask for: the listener is told immediately and the stored permissions and
        // request code are left unchanged.
        if (ungrantedPermissions.size() < 1) {
            if (listener != null) listener.permissionGranted(requestCode);
            return;
        }

        // Kept for onRequestPermissionsResult, which reports this.requestCode to the listener
        // rather than the internal request code it receives.
        this.permissions = permissions;
        this.requestCode = requestCode;
        // Mode 2 skips the rationale loop entirely. Any other value except 3 shows the snackbar.
        if (mode != 2) {
            for (final String permission : ungrantedPermissions) {
                // Only the first permission that needs a rationale is handled; the method returns
                // after it, so the other ungranted permissions are requested later through the
                // code 9 path.
                if (shouldShowRationale(permission)) {
                    if(mode == 3) {
                        // In mode 3 nothing is shown or requested; the listener must drive the
                        // next step itself.
                        if (listener != null) listener.onRationalRequestIntercepted(this.requestCode);
                        return;
                    }
                    Snackbar snackbar = getRationaleSnackbar(getPermissionMessage(permission));
                    snackbar.setAction(activity.getString(com.catride.customer.R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Code 9 marks a single-permission request made after the rationale
                            // was accepted, so its result goes to the rationale branch below
                            // rather than the bulk branch.
                            requestPermissionsCompat(new String[]{permission}, 9);
                        }
                    });
                    snackbar.show();
                    return;
                }
            }
        }


        // Contacts takes precedence over location: if both are missing, only the contacts dialog
        // is shown, but it still requests every ungranted permission. The cancel action does
        // nothing and calls no listener.
        if (ungrantedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
            DialogPopup.alertPopupTwoButtonsWithListeners(activity, activity.getString(com.catride.customer.R.string.app_requires_read_contacts_permission_title),
                activity.getString(com.catride.customer.R.string.app_requires_read_contacts_permission_message),
                activity.getString(com.catride.customer.R.string.ok), activity.getString(com.catride.customer.R.string.cancel), v -> {
                    requestPermissionsCompat(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 8);
                }, v -> {

                }, false, true);
        } else if (ungrantedPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            || ungrantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
            || ungrantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            DialogPopup.alertPopupWithListener(activity,
                activity.getString(com.catride.customer.R.string.perm_location, activity.getString(R.string.app_name)),
                activity.getString(com.catride.customer.R.string.perm_location_rational),
                v -> {
                    requestPermissionsCompat(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 8);
                });
        } else {
            requestPermissionsCompat(ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 8);
        }
    }

    /**
     * Request permissions from activity/fragment
     *
     * @param permissions permissions to request
     */


    public void requestPermissionsWithMode(int requestCode, int mode, String... permissions) {
        checkAndRequest(requestCode, mode, false, permissions);
    }

    public void requestPermissions(int requestCode, String... permissions) {
        checkAndRequest(requestCode, 1, false, permissions);
    }

    /**
     * Wrapper managed call of {@link Fragment#requestPermissions(String[], int)} or {@link ActivityCompat#requestPermissions(Activity, String[], int)}
     *
     * @param permission permissions to request
     * @param requestCode request code to assign for the request
     */
    private void requestPermissionsCompat(String[] permission, int requestCode) {
        // Requests go through the fragment when one was given, so the result is delivered to that
        // fragment's callback rather than only to the activity.
        if (fragment != null) {
            fragment.requestPermissions(permission, requestCode);
        }
        else
            ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    /**
     * Wrapper managed call of {@link Fragment#shouldShowRequestPermissionRationale(String)} or {@link ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)}.
     * Shows rational if permission is not granted and denied once.
     *
     * @param permission permission to request
     * @return true if permission denied once and rational should be shown before asking for it
     */
    private boolean shouldShowRationale(String permission) {
        if (fragment != null) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        }
        else
            return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Shows a {@link Snackbar} with "GRANT" button. Click on this button opens app's details settings page, where permission can be granted.
     *
     * @param message message to show. Should be "...you have disabled the permission, grant it manually"
     */
    private void showDeniedSnackbar(String message) {
        if (settingsSnackbar == null) {
            // The content view is made visible before attaching, so the snackbar has a shown
            // parent to appear on.
            rootView.setVisibility(View.VISIBLE);

            settingsSnackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE);
            settingsSnackbar.setBackgroundTint(ContextCompat.getColor(activity, com.catride.customer.R.color.theme_color));
            TextView textView = settingsSnackbar.getView().findViewById(com.catride.customer.R.id.snackbar_text);
            textView.setMaxLines(5);
            settingsSnackbar.setAction(activity.getString(com.catride.customer.R.string.grant), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before leaving for settings, so it is not still showing on return;
                    // it is indefinite and would otherwise stay.
                    settingsSnackbar.dismiss();
                    openAppSettings(activity);
                }
            });
        }

        settingsSnackbar.setText(message);
        settingsSnackbar.show();
    }

    /**
     * The handler for all type of {@link ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, String[], int[])}
     * callback invocation
     *
     * @param requestCode  request code assigned by the call for permission
     * @param permissions  permissions requested
     * @param grantResults grant states for each requested permission
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request codes 8 and 9 are internal, fixed values passed to the system; the caller's own
        // code is kept in this.requestCode and is what the listener receives. A caller's code that
        // is 8 or 9 is never confused with these, since only the internal codes reach this switch.
        switch (requestCode) {
            //Request code for the initial request and the retry request
            case 8: {
                int count = 0;
                for (int result : grantResults) {
                    if (result == PermissionChecker.PERMISSION_GRANTED) count++;
                }

                // An empty grantResults means the request was interrupted and is reported as a
                // denial.
                if (grantResults.length == 0) {
                    if (listener != null) listener.permissionDenied(this.requestCode, false);
                }
                else if (grantResults.length == count) { // All permissions granted
                    if (listener != null) listener.permissionGranted(this.requestCode);
                }
                else {//permission denied once continue requesting for the permissions that were denied and now required
                    // Replaces the caller's list with the system's echo of the last request, so a
                    // retry only asks again for what was requested in that round.
                    this.permissions = permissions;
                    //checking what permissions are missing; a missing permission for which no rational can be shown
                    //(user has selected 'Deny and never ask again') stops the flow with the denied snackbar.
                    //we should not move forward if that permission is still required

                    String firstPermissionToBeRequested = permissions[0];
                    for (String permission : permissions) {
                        if (!hasPermission(permission, activity)) {
                            // Any single permission blocked with "don't ask again" stops the whole
                            // flow here, even if others could still be requested.
                            if(!shouldShowRationale(permission)) {
                                String message = activity.getString(com.catride.customer.R.string.you_have_disabled_permission_format, getPermissionLabel(permission));
                                if (listener != null) {
                                    // The listener decides whether the snackbar appears; returning
                                    // false suppresses it. Without a listener the snackbar is
                                    // always shown.
                                    if (listener.permissionDenied(this.requestCode, true)) {
                                        showDeniedSnackbar(message);
                                    }
                                } else showDeniedSnackbar(message);
                                return;
                            } else {
                                firstPermissionToBeRequested = permission;
                            }
                        }
                    }
                    if (showAlertOnDeny) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(getPermissionMessage(firstPermissionToBeRequested) + " " + activity.getString(com.catride.customer.R.string.are_you_sure))
                            .setNegativeButton(activity.getString(com.catride.customer.R.string.i_am_sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (listener != null) {
                                        listener.permissionDenied(PermissionCommon.this.requestCode, false);
                                    }
                                }
                            })
                            .setPositiveButton(activity.getString(com.catride.customer.R.string.retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Retry uses mode 2 so the rationale snackbar is skipped and
                                    // the system prompt appears directly; showAlertOnDeny is reset
                                    // to false so a second denial reports straight to the listener
                                    // instead of looping this alert.
                                    checkAndRequest(PermissionCommon.this.requestCode, 2, false, PermissionCommon.this.permissions);
                                }
                            });
                        builder.show();
                    } else {
                        if (listener != null) {
                            listener.permissionDenied(this.requestCode, false);
                        }
                    }


                }

                break;
            }
            //Rational request code.
            //This step is for denial after rational.
            //If allowed, the permissions are checked and requested again.
            //If denied and no rational can be shown anymore, the denied snackbar is shown, otherwise deny callback is passed.
            case 9: {
                // Only the first result is read because the code 9 request always carries exactly
                // one permission. An empty result array, which the platform can deliver when the
                // request is interrupted, falls into the denied branch.
                if (grantResults.length > 0 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED) {
                    // On grant of the rationale permission, the whole check restarts with the
                    // originally requested permissions, so any other still-missing permissions
                    // get requested in mode 1.
                    requestPermissions(this.requestCode, this.permissions);
                } else {
                    // A false rationale after a denial means the user picked "don't ask again", so
                    // the only remaining route is the settings page.
                    if (permissions.length > 0 && !shouldShowRationale(permissions[0])) {
                        String message = activity.getString(com.catride.customer.R.string.you_have_disabled_permission_format, getPermissionLabel(permissions[0]));
                        if (listener != null) {
                            if (listener.permissionDenied(this.requestCode, true)) {
                                showDeniedSnackbar(message);
                            }
                        } else showDeniedSnackbar(message);
                        return;
                    }
                    if (listener != null) {
                        listener.permissionDenied(this.requestCode, false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * permissionDenied is called with true before a "don't ask again" snackbar, and its return
     * value decides whether that snackbar is shown. With false, the return value is ignored.
     */
    public interface PermissionListener {
        void permissionGranted(int requestCode);

        /**
         * @return true if snack bar message is to be shown
         */
        boolean permissionDenied(int requestCode, boolean snackBarAlreadyShown);

        void onRationalRequestIntercepted(int requestCode);
    }
}
