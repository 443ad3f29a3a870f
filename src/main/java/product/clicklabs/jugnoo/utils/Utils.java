package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import product.clicklabs.jugnoo.Data;

/**
 * Small helpers the screens share: toasts, keyboard, money formatting, comparisons and intents.
 */
public class Utils {

    public interface AlertCallBackWithButtonsInterface {
        void positiveClick(View view);

        void negativeClick(View view);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        hideSoftKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 0 when the two differ by less than 1e-9, else the sign of a - b. */
    public static int compareDouble(double a, double b) {
        return Math.abs(a - b) < 1e-9 ? 0 : (a < b ? -1 : 1);
    }

    public static int compareFloat(float a, float b) {
        return Math.abs(a - b) < 1e-6f ? 0 : (a < b ? -1 : 1);
    }

    /** Up to two decimals, none when whole: 250.0 gives "250", 12.5 gives "12.5". */
    public static DecimalFormat getMoneyDecimalFormat() {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    }

    /** The symbol of an ISO currency code ("INR" gives "₹"); an unknown code is shown as it is. */
    public static String getCurrencySymbol(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) return "";
        try {
            return Currency.getInstance(currencyCode).getSymbol(Locale.getDefault());
        } catch (Exception e) {
            return currencyCode;
        }
    }

    public static String formatCurrencyAmount(String currencyCode, double amount) {
        return getCurrencySymbol(currencyCode) + getMoneyDecimalFormat().format(amount);
    }

    /** A non-empty currencySymbol is used as given, otherwise the code's symbol. */
    public static String formatCurrencyAmount(double amount, String currencyCode, String currencySymbol) {
        String symbol = TextUtils.isEmpty(currencySymbol) ? getCurrencySymbol(currencyCode) : currencySymbol;
        return symbol + getMoneyDecimalFormat().format(amount);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) html = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /** Keeps the server's line breaks when the text is parsed as HTML. */
    public static String formatHtml(String text) {
        return text == null ? "" : text.replace("\n", "<br/>");
    }

    /** Drops the trailing blank lines and spaces that Html.fromHtml leaves after a paragraph. */
    public static CharSequence trimHtml(CharSequence text) {
        if (text == null) return "";
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }

    /** A server message as plain text: HTML tags removed, trimmed, "" for none. */
    public static String formatMessage(String message) {
        return message == null ? "" : fromHtml(message).toString().trim();
    }

    public static boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void callNumber(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callDriver(Context context) {
        callNumber(context, Data.autoData.getAssignedDriverInfo().phoneNumber);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Ends the app's process; the callers have already finished their task's activities. */
    public static void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
