package product.clicklabs.jugnoo;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.otto.Bus;

import java.util.HashMap;

import io.paperdb.Paper;

import product.clicklabs.jugnoo.wallet.WalletCore;

/**
 * The app's Application: holds the objects the screens share for the life of the process. Each is
 * made on first use, so that start-up stays light.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** The title of the wallet screen. */
	public String walletTitle;

	private Bus bus;
	private LocationFetcher locationFetcher;
	private WalletCore walletCore;
	private AppSwitcher appSwitcher;
	private RideDatabase database;
	private HashMap<String, Object> sessionCache = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Paper.init(this);
		walletTitle = getString(com.catride.customer.R.string.wallet);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public Bus getBus() {
		if (bus == null) {
			bus = new Bus();
		}
		return bus;
	}

	public LocationFetcher getLocationFetcher() {
		if (locationFetcher == null) {
			locationFetcher = new LocationFetcher(this);
		}
		return locationFetcher;
	}

	/** The user's payment options and wallets; made again after a logout. */
	public WalletCore getWalletCore() {
		if (walletCore == null) {
			walletCore = new WalletCore(this);
		}
		return walletCore;
	}

	public AppSwitcher getAppSwitcher() {
		if (appSwitcher == null) {
			appSwitcher = new AppSwitcher();
		}
		return appSwitcher;
	}

	public RideDatabase getDatabase() {
		if (database == null) {
			database = new RideDatabase(this);
		}
		return database;
	}

	/** Answers kept for the current ride session only; emptied when the ride ends. */
	public HashMap<String, Object> getSessionCache() {
		return sessionCache;
	}

	public AppEventsLogger getAnalytics() {
		return AppEventsLogger.newLogger(this);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Drops what belongs to the signed-out user. */
	void clearSession() {
		walletCore = null;
		sessionCache.clear();
	}
}
