package product.clicklabs.jugnoo;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.utils.Log;

/**
 * The base of the app's screens that hold fragments: gives each screen one handler on the main
 * thread for its delayed work.
 */
public class BaseFragmentActivity extends AppCompatActivity {

	private Handler handler;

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
