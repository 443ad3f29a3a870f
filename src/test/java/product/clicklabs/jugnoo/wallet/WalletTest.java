/*
 * Runs the wallet flows end to end. AppStart starts the app against a stub server and logs in to
 * HomeActivity; openWallet then clicks the side menu's Wallet row and follows to PaymentActivity.
 * Each test taps and types into views by id, and every tap is followed by settle, so assertions
 * see the finished request. The test user's ServerState.User is read and changed directly, so
 * screen values can be compared with the server's data or made to differ from it.
 */
package product.clicklabs.jugnoo.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import product.clicklabs.jugnoo.AppStart;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.stripe.StripeViewCardFragment;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.typekit.Typekit;
import product.clicklabs.jugnoo.wallet.fragments.WalletFragment;
import product.clicklabs.jugnoo.wallet.fragments.WalletRechargeFragment;
import stubserver.ServerState;
import stubserver.WalletRoutes;

/** The wallet screens, opened by the home screen's side menu after the start. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@Rule public AppStart app = new AppStart();
	private HomeActivity home;
	private ServerState.User user;
	private PaymentActivity wallet;

	/** Starts the app and logs in to the home screen. */
	private void startHome() throws Exception {
		home = app.home();
		// The server-side record of the logged-in user, found by the access token the app holds.
		user = app.server.state().usersByToken.get(Data.userData.accessToken);
	}

	/** Taps the home screen's side-menu wallet row and follows to the wallet. */
	private void openWallet() throws Exception {
		if (home == null) {
			startHome();
		}
		RecyclerView menu = home.getMenuBar().getMenuList();
		// The menu gets child views only once it is measured and laid out; 3000 px of height
		// leaves room for its rows.
		menu.measure(0, 0);
		menu.layout(0, 0, 1000, 3000);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Clicks every row labelled Wallet; the loop does not stop at the first.
			if (((TextView) menu.getChildAt(i).findViewById(R.id.textViewMenu)).getText().toString().equals("Wallet")) {
				menu.getChildAt(i).performClick();
			}
		}
		wallet = AppStart.follow(home, PaymentActivity.class);
		settle();
	}

	/** Runs the looper until no request is loading. */
	private static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling alone can leave a request in flight; this also waits until the loading dialog is
		// gone.
		AppStart.waitFor(() -> !DialogPopup.isLoadingDialogShowing());
	}

	private void tap(int id) throws Exception {
		wallet.findViewById(id).performClick();
		settle();
	}

	private void type(int id, String text) {
		((TextView) wallet.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) wallet.findViewById(id)).getText().toString();
	}

	/** The message of the alert shown last; presses its first button. */
	private static String answerAlert() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Pressing the button may start a request, hence settle before returning the message.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return message;
	}

	/** Links the Paytm wallet with the OTP the server sent. */
	private void linkPaytm() throws Exception {
		tap(R.id.relativeLayoutPaytm);
		type(R.id.editTextPhone, user.phoneNo);
		// The first press asks for an OTP; the second, after the OTP is typed, links the wallet.
		tap(R.id.buttonAction);
		// The OTP is read from the stub server's store, keyed by "paytm:" and the user id.
		type(R.id.editTextOtp, app.server.state().otps.get("paytm:" + user.userId));
		tap(R.id.buttonAction);
	}

	@Test
	public void walletShowsBalancesAndPaymentMethods() throws Exception {
		openWallet();
		// The cash balance is shown rounded to whole rupees after "₹ ".
		assertEquals("₹ " + Math.round(user.walletBalance), text(R.id.textViewJugnooCashBalanceValue));
		assertEquals(wallet.getString(R.string.nl_add_paytm_wallet), text(R.id.textViewPaytmBalance));
		assertEquals(wallet.getString(R.string.view_cards), text(R.id.textViewCardsStripe));
		assertEquals(wallet.getString(R.string.view_card_wallet), text(R.id.textViewCardsPayStack));
	}

	@Test
	public void transactionsListed() throws Exception {
		openWallet();
		// Added on the server after the wallet opened, so it shows only if the transactions screen
		// fetches on opening.
		WalletRoutes.addTransaction(user, 40, 2, "Ride to Sector 17");
		tap(R.id.relativeLayoutWalletTransactions);
		assertEquals("Ride to Sector 17", text(R.id.textViewTransactionText));
		// An amount of 40 with type 2 is shown as a deduction, "- ₹ 40".
		assertEquals("- ₹ 40", text(R.id.textViewTransactionAmount));
	}

	@Test
	public void topUpCashFromLinkedWallet() throws Exception {
		openWallet();
		linkPaytm();
		// Read after linking, so only the top-up changes it.
		double before = user.walletBalance;
		tap(R.id.relativeLayoutWallet);
		type(R.id.editTextAmount, "50");
		tap(R.id.buttonTopup);
		assertEquals("Your cash has been topped up", answerAlert());
		assertEquals(before + 50, user.walletBalance, 0.001);
		assertEquals("₹ " + Math.round(before + 50), text(R.id.textViewJugnooCashBalanceValue));
	}

	@Test
	public void linkPaytmAddMoneyIsRefusedThenRemoveWallet() throws Exception {
		openWallet();
		linkPaytm();
		assertEquals(wallet.getString(R.string.paytm_wallet), text(R.id.textViewPaytmBalance));
		// The linked Paytm wallet shows the server's balance, beginning "₹ 200".
		assertTrue(text(R.id.textViewPaytmBalanceValue).startsWith("₹ 200"));
		tap(R.id.relativeLayoutPaytm);
		// The first press opens the amount entry; the second, after typing 100, submits it.
		tap(R.id.buttonAddMoney);
		type(R.id.editTextAmount, "100");
		tap(R.id.buttonAddMoney);
		assertTrue(answerAlert().contains("unpaid"));
		// Removed with the amount entry still open: the user is back on the wallet list.
		tap(R.id.buttonRemoveWallet);
		// Removing the wallet also drops the recharge fragment, and the wallet list is left
		// showing with the Paytm row back to its add label.
		assertNull(wallet.getSupportFragmentManager().findFragmentByTag(WalletRechargeFragment.class.getName()));
		assertTrue(wallet.getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName()).isVisible());
		assertEquals(wallet.getString(R.string.nl_add_paytm_wallet), text(R.id.textViewPaytmBalance));
	}

	/** Opens the gateway's add-card screen from its saved cards, fills a card with the number and saves it. */
	private void addCard(int gateway, String number) throws Exception {
		tap(gateway);
		tap(R.id.ivMore);
		type(R.id.edt_card_number, number);
		type(R.id.edt_date, "12/40");
		type(R.id.edt_cvv, "123");
		type(R.id.edtCardHolderName, "Asha Rao");
		tap(R.id.btn_add_card);
	}

	@Test
	public void addStripeCardValidatesThenIsRefusedUnpaid() throws Exception {
		openWallet();
		// This number differs from the one below only in its last digit, and the app rejects it as
		// invalid; the second gets past that check and is refused with an "unpaid" message.
		addCard(R.id.relativeLayoutStripe, "4242424242424241");
		assertEquals(wallet.getString(R.string.invalid_card_number), answerAlert());
		type(R.id.edt_card_number, "4242424242424242");
		tap(R.id.btn_add_card);
		assertTrue(answerAlert().contains("unpaid"));
	}

	/** The refusal reaches the screen's own error handling, which fetches the wallet again 3 s later. */
	@Test
	public void payfortCardRefusedRefetchesWallet() throws Exception {
		openWallet();
		addCard(R.id.relativeLayoutPayFort, "4242424242424242");
		// The refusal is found by its text and may arrive after settle returns, so the test waits
		// for it.
		AppStart.waitFor(() -> AppStart.alertWith("unpaid") != null);
		AlertDialog refusal = AppStart.alertWith("unpaid");
		user.walletBalance += 25; // the balance changes on the server meanwhile
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Moves the clock on 3 s so the delayed refetch runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		settle();
		// The screen shows the changed balance, which only the refetch can have brought.
		assertEquals("₹ " + Math.round(user.walletBalance), text(R.id.textViewJugnooCashBalanceValue));
	}

	@Test
	public void addPayStackCardIsRefusedUnpaidThenBack() throws Exception {
		openWallet();
		tap(R.id.relativeLayoutPayStack);
		tap(R.id.ivMore);
		// For PayStack, tapping add card is refused at once with no card typed, and the wallet
		// list stays visible.
		assertTrue(answerAlert().contains("unpaid"));
		assertTrue(wallet.getSupportFragmentManager().findFragmentByTag(WalletFragment.class.getName()).isVisible());
	}

	@Test
	public void viewAndDeleteSavedCards() throws Exception {
		openWallet();
		// The user's saved card on each gateway: its row offers to view it; viewed and deleted, the row offers to add one.
		int[][] gateways = {{R.id.relativeLayoutStripe, R.id.textViewCardsStripe, R.string.view_cards, R.string.action_add_card_stripe},
				{R.id.relativeLayoutAcceptCard, R.id.textViewCardsAcceptCard, R.string.view_card_wallet, R.string.action_add_card_accept_card},
				{R.id.relativeLayoutPayFort, R.id.textViewCardsPayFort, R.string.view_card_wallet, R.string.action_add_card_accept_card},
				{R.id.relativeLayoutPayStack, R.id.textViewCardsPayStack, R.string.view_card_wallet, R.string.action_add_card_pay_stack}};
		// Columns per gateway: the row to tap, its label, the label while a card is saved, and the
		// label after deleting it.
		for (int[] gateway : gateways) {
			assertEquals(wallet.getString(gateway[2]), text(gateway[1]));
			tap(gateway[0]);
			// Every gateway's saved cards open in StripeViewCardFragment.
			RecyclerView cards = wallet.getSupportFragmentManager().findFragmentByTag(StripeViewCardFragment.class.getName()).getView().findViewById(R.id.cards_view_recycler);
			cards.measure(0, 0);
			// Laid out by hand so the list has a child view for its first card.
			cards.layout(0, 0, 1000, 1000);
			assertTrue(((TextView) cards.getChildAt(0).findViewById(R.id.tv_card)).getText().toString().endsWith("4242"));
			cards.getChildAt(0).findViewById(R.id.delete).performClick();
			settle();
			assertEquals(wallet.getString(R.string.delete_card_confirm), answerAlert());
			// The row label changes only once the deletion comes back, so the test waits for it.
			AppStart.waitFor(() -> wallet.getString(gateway[3]).contentEquals(((TextView) wallet.findViewById(gateway[1])).getText()));
			// Deleting may leave the card screen open; backing out returns to the wallet list for
			// the next gateway.
			if (wallet.getSupportFragmentManager().findFragmentByTag(StripeViewCardFragment.class.getName()) != null) wallet.onBackPressed();
			settle();
		}
	}

	@Test
	public void fontsAppliedAsTheScreenInflates() throws Exception {
		openWallet();
		tap(R.id.relativeLayoutPaytm);
		TextView phone = wallet.findViewById(R.id.editTextPhone);
		// The typekit tag set to TRUE marks the view as already given Typekit's fonts during
		// inflation.
		assertEquals(Boolean.TRUE, phone.getTag(R.id.typekit));
		assertEquals(Typekit.getInstance().getTypefaceForStyle(Typekit.Style.Normal), phone.getTypeface());
		// Typekit's normal style is loaded from fonts/regular.ttf.
		assertEquals("fonts/regular.ttf", shadowOf(phone.getTypeface()).getFontDescription().getFamilyName());
	}
}
