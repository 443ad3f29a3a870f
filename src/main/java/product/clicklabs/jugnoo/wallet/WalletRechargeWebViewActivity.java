/*
 * Hosts a WebView that opens a payment address, by POST when post data is given and by GET
 * otherwise, and watches each navigation the page makes. The first address carrying a message
 * query parameter ends the activity with RESULT_OK and that text. Pressing back ends it with
 * RESULT_CANCELED and a not-completed text, so the caller gets a message extra on both of these
 * paths.
 */
package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.catride.customer.R;

/**
 * Shows a payment page (a ride-end payment or a wallet recharge) and returns the page's outcome as
 * the "message" extra once the page goes to an address that carries a "message" parameter.
 */
public class WalletRechargeWebViewActivity extends Activity {

    /**
     * Packs the extras that onCreate reads back under the same keys. postData may be null, which
     * makes onCreate do a plain load instead of a POST.
     */
    public static Intent createIntent(Context context, String url, String postData, String title, int paymentOption) {
        Intent intent = new Intent(context, WalletRechargeWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("post_data", postData);
        intent.putExtra("title", title);
        intent.putExtra("payment_option", paymentOption);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_recharge_web_view);
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Runs before the WebView follows a link or redirect. Returning true stops that load,
            // so the page that carries the result is never shown.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String message = Uri.parse(url).getQueryParameter("message");
                if (message != null) {
                    finishWithMessage(RESULT_OK, message);
                    return true;
                }
                return false;
            }
        });
        String url = getIntent().getStringExtra("url");
        String postData = getIntent().getStringExtra("post_data");
        // The body goes out as the string's bytes in the platform default charset.
        if (postData != null) {
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithMessage(RESULT_CANCELED, getString(R.string.payment_not_completed));
    }

    private void finishWithMessage(int resultCode, String message) {
        setResult(resultCode, new Intent().putExtra("message", message));
        finish();
    }
}
