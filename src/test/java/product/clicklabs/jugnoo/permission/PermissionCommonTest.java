/*
 * Drives PermissionCommon on a Robolectric activity, with the test playing the system's part. It
 * reads what the activity last asked for from the shadow, grants permissions on the shadow
 * application and hands results to onRequestPermissionsResult itself. The listener built in setUp
 * writes each callback as a string into calls. Each test then checks the exact order and arguments
 * of those callbacks, or that none came.
 */
package product.clicklabs.jugnoo.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.catride.customer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** PermissionCommon's grant and deny callbacks for a permission asked at run time. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCommonTest {

	private AppCompatActivity activity;
	private PermissionCommon permissionCommon;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Gives the activity a content view; the denial and rationale tests later find the
		// snackbar's action inside this activity.
		activity.setContentView(new android.widget.FrameLayout(activity));
		permissionCommon = new PermissionCommon(activity).setPermissionListener(new PermissionCommon.PermissionListener() {
			@Override
			public void permissionGranted(int requestCode) {
				calls.add("granted " + requestCode);
			}

			@Override
			public boolean permissionDenied(int requestCode, boolean snackBarAlreadyShown) {
				calls.add("denied " + requestCode + " " + snackBarAlreadyShown);
				return true;
			}

			@Override
			public void onRationalRequestIntercepted(int requestCode) {
				calls.add("rationale " + requestCode);
			}
		});
	}

	@Test
	public void grantedAfterAskingCallsBackWithTheCallersCode() {
		permissionCommon.requestPermissions(5, Manifest.permission.CAMERA);
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// Granted on the shadow application as well, so a later check of the permission agrees
		// with the result passed next.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// The result's code 8 differs on purpose: the listener still gets 5, the code given to
		// requestPermissions.
		permissionCommon.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of("granted 5"), calls);

		// CAMERA is already held, so this request calls back at once with its own code 6, with no
		// result step.
		permissionCommon.requestPermissions(6, Manifest.permission.CAMERA);
		assertEquals(List.of("granted 5", "granted 6"), calls);
	}

	@Test
	public void deniedForGoodOffersTheSettings() {
		permissionCommon.requestPermissions(5, Manifest.permission.CAMERA);
		permissionCommon.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		// A plain denial reports snackBarAlreadyShown as true, and the snackbar itself appears
		// only once the looper runs below.
		assertEquals(List.of("denied 5 true"), calls);
		shadowOf(Looper.getMainLooper()).idle();
		TextView grant = activity.findViewById(R.id.snackbar_action);
		assertEquals(activity.getString(R.string.grant), grant.getText().toString());
		grant.performClick();
		// The snackbar's grant action opens the system's app-details settings screen.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void interruptedRequestIsDenied() {
		permissionCommon.requestPermissions(5, Manifest.permission.CAMERA);
		// Android passes empty arrays when the request is interrupted; they count as a denial with
		// snackBarAlreadyShown false.
		permissionCommon.onRequestPermissionsResult(8, new String[0], new int[0]);
		// A second empty result still reports code 5, so the stored code outlives the first
		// callback.
		permissionCommon.onRequestPermissionsResult(9, new String[0], new int[0]);
		assertEquals(List.of("denied 5 false", "denied 5 false"), calls);
	}

	@Test
	public void grantAfterTheRationaleAsksForTheOthersStillMissing() {
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		permissionCommon.requestPermissions(5, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) activity.findViewById(R.id.snackbar_action)).performClick();
		// Tapping the rationale's action asks for CAMERA alone.
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		permissionCommon.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		// Once CAMERA is granted, the still-missing RECORD_AUDIO is asked for next.
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// No callback at all so far: not the rationale hook, and no grant while RECORD_AUDIO is
		// outstanding.
		assertEquals(List.of(), calls);
	}
}
