package product.clicklabs.jugnoo;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Empties the app's cache directory (downloaded images and the like) off the main thread, when a
 * main screen closes.
 */
public class DeleteCacheIntentService extends IntentService {

	public DeleteCacheIntentService() {
		super("DeleteCacheIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
