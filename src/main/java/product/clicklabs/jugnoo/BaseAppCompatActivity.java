package product.clicklabs.jugnoo;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * The base of the screens whose fragments share one toolbar: each fragment, as it shows, asks the
 * screen to set the toolbar up for it.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

	public abstract void setupToolbarForFragment(Fragment fragment);

	/** The screen's handler on the main thread, for the fragments' delayed work. */
	public abstract Handler getHandler();

	public void setTitle(String title) {
		super.setTitle(title);
	}
}
