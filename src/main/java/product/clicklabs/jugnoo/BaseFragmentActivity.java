package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.permission.PermissionCommon;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.typekit.Typekit;

/**
 * The base of the app's screens that hold fragments: gives each screen one handler on the main
 * thread for its delayed work, and one PermissionCommon, with the screen as its listener, that
 * asks for the permissions the screen needs.
 */
public class BaseFragmentActivity extends AppCompatActivity implements PermissionCommon.PermissionListener {

	private Handler handler;
	private PermissionCommon permissionCommon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fonts are applied to the screen's views as its layouts are inflated.
		Typekit.attach(this);
		super.onCreate(savedInstanceState);
	}

	/** The screen's permission helper; made on first use, once the screen's content is set. */
	public PermissionCommon getPermissionCommon() {
		if (permissionCommon == null) {
			permissionCommon = new PermissionCommon(this).setPermissionListener(this);
		}
		return permissionCommon;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		getPermissionCommon().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** Called when the permissions asked for with requestCode are granted; a screen overrides it to go on. */
	@Override
	public void permissionGranted(int requestCode) {
		Log.i(getClass().getSimpleName(), "permissionGranted: " + requestCode);
	}

	/** Called when they are refused; true lets PermissionCommon show its "grant in settings" bar. */
	@Override
	public boolean permissionDenied(int requestCode, boolean snackBarAlreadyShown) {
		Log.i(getClass().getSimpleName(), "permissionDenied: " + requestCode);
		return true;
	}

	@Override
	public void onRationalRequestIntercepted(int requestCode) {
		Log.i(getClass().getSimpleName(), "onRationalRequestIntercepted: " + requestCode);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
