package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.typekit.Typekit;

/**
 * The base of the app's screens that hold fragments: gives each screen one handler on the main
 * thread for its delayed work.
 */
public class BaseFragmentActivity extends AppCompatActivity {

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fonts are applied to the screen's views as its layouts are inflated.
		Typekit.attach(this);
		super.onCreate(savedInstanceState);
	}

	/** Called when the permissions asked for with requestCode are granted; a screen overrides it to go on. */
	public void permissionGranted(int requestCode) {
		Log.i(getClass().getSimpleName(), "permissionGranted: " + requestCode);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
