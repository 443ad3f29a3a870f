package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;

/**
 * Stands in for the server's wallet endpoints: the app's cash per user (ServerState.User.walletBalance),
 * the Paytm / Mobikwik / FreeCharge wallets the user links here by OTP (the OTP comes back in the
 * answer, since no SMS goes out), top-ups of cash from a linked wallet, the transactions and the
 * user's debt. Adding money to a wallet and adding a card need a payment service: they are refused
 * as unpaid. Each user holds a saved card on each card gateway; saved cards can be listed and deleted.
 */
public class WalletRoutes {

	static final String[] WALLETS = {"paytm", "mobikwik", "freecharge"};
	static final String[] CARD_MODES = {"stripe_cards", "accept_card", "pay_stack", "payfort"};
	private static final String UNPAID = "This payment service is not enabled for the app (unpaid).";

	/**
	 * A user's wallets at the providers (index as WALLETS): whether linked here, the money each
	 * holds (200 to start with, kept when unlinked), the saved cards and the debt.
	 */
	static class Wallets {
		final boolean[] linked = new boolean[WALLETS.length];
		final double[] balance = {200, 200, 200};
		final Map<String, List<JSONObject>> cards = new HashMap<>();
		double debt;
	}

	/** Keyed by the user object, so each server (each test) has its own wallets. */
	private static final Map<ServerState.User, Wallets> wallets = new WeakHashMap<>();

	static synchronized Wallets wallets(ServerState.User user) {
		Wallets w = wallets.get(user);
		if (w == null) {
			w = new Wallets();
			// Each user holds a card saved earlier on each card gateway.
			for (String mode : CARD_MODES) {
				w.cards.put(mode, new ArrayList<JSONObject>());
				w.cards.get(mode).add(new JSONObject(Map.of("card_id", "card_" + user.userId + "_" + mode, "last_4", "4242", "brand", "Visa")));
			}
			wallets.put(user, w);
		}
		return w;
	}

	/** Records a transaction; type 1 is a credit, 2 a debit. */
	public static void addTransaction(ServerState.User user, double amount, int type, String text) {
		Map<String, Object> txn = new HashMap<>();
		txn.put("transaction_id", user.transactions.size() + 1);
		txn.put("amount", amount);
		txn.put("transaction_type", type);
		txn.put("transaction_text", text);
		txn.put("transaction_date", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(new Date()));
		user.transactions.add(0, txn);
	}

	/** Adds an amount the user still owes (sent as "debt_info" until settled). */
	public static void addDebt(ServerState.User user, double amount) {
		wallets(user).debt += amount;
	}

	/** Puts the wallet balances and payment modes into a login or wallet answer. */
	public static JSONObject putWallet(JSONObject jObj, ServerState.User user) throws Exception {
		Wallets w = wallets(user);
		jObj.put("jugnoo_balance", user.walletBalance).put("topup_enabled", 1);
		for (int i = 0; i < WALLETS.length; i++) {
			jObj.put(WALLETS[i] + "_enabled", w.linked[i] ? 1 : 0).put(WALLETS[i] + "_balance", w.linked[i] ? w.balance[i] : 0);
		}
		JSONArray modes = new JSONArray();
		modes.put(new JSONObject().put("name", "cash").put("enabled", 1));
		for (String wallet : WALLETS) {
			modes.put(new JSONObject().put("name", wallet).put("enabled", 1));
		}
		for (String mode : CARD_MODES) {
			modes.put(new JSONObject().put("name", mode).put("enabled", 1).put("cards_data", new JSONArray(w.cards.get(mode))));
		}
		jObj.put("payment_mode_config_data", modes);
		if (w.debt > 0) {
			jObj.put("debt_info", new JSONObject().put("amount", w.debt));
		}
		return jObj;
	}

	private static String ok(String message) throws Exception {
		return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, message).toString();
	}

	private static String refuse(String message) throws Exception {
		return StubServer.answer(ApiResponseFlags.SHOW_ERROR_MESSAGE, message).toString();
	}

	private static double amount(Map<String, String> params) {
		try {
			return Double.parseDouble(params.get("amount"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void register(final StubServer server) {
		final ServerState state = server.state();

		server.route("/fetch_wallet_balance", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				return putWallet(StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, ""), user).toString();
			}
		});

		server.route("/get_transaction_history", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				JSONArray txns = new JSONArray();
				if (!"1".equals(params.get("pay_transactions"))) {
					for (Map<String, Object> txn : user.transactions) {
						txns.put(new JSONObject(txn));
					}
				}
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "").put("transactions", txns)
						.put("num_txns", txns.length()).toString();
			}
		});

		// Cash is topped up from the first linked wallet that holds the amount.
		server.route("/topup_customer_jc", params -> {
			ServerState.User user = state.user(params);
			double amount = amount(params);
			if (amount <= 0) {
				return refuse("Please enter a valid amount");
			}
			synchronized (state) {
				Wallets w = wallets(user);
				for (int i = 0; i < WALLETS.length; i++) {
					if (w.linked[i] && w.balance[i] >= amount) {
						w.balance[i] -= amount;
						user.walletBalance += amount;
						addTransaction(user, amount, 1, "Cash top-up from " + WALLETS[i]);
						return ok("Your cash has been topped up");
					}
				}
			}
			return refuse("No linked wallet holds this amount; adding money needs a payment service. " + UNPAID);
		});

		for (int i = 0; i < WALLETS.length; i++) {
			final int index = i;
			final String wallet = WALLETS[i];
			StubServer.Route requestOtp = params -> {
				ServerState.User user = state.user(params);
				String otp = String.valueOf(1000 + state.random.nextInt(9000));
				synchronized (state) {
					state.otps.put(wallet + ":" + user.userId, otp);
				}
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "An OTP has been sent to " + params.get("phone_no"))
						.put("otp", otp).toString();
			};
			server.route(wallet.equals("paytm") ? "/paytm/request_otp" : "/" + wallet + "/generate_otp", requestOtp);

			server.route("/" + wallet + "/login_with_otp", params -> {
				ServerState.User user = state.user(params);
				synchronized (state) {
					String otp = state.otps.get(wallet + ":" + user.userId);
					if (otp == null || !otp.equals(params.get("otp"))) {
						return refuse("Incorrect OTP");
					}
					state.otps.remove(wallet + ":" + user.userId);
					wallets(user).linked[index] = true;
				}
				return ok("Your " + wallet + " wallet is linked");
			});

			server.route(wallet.equals("paytm") ? "/paytm/wallet/adjust_money" : "/" + wallet + "/add_money", params -> {
				state.user(params);
				return refuse(UNPAID);
			});

			server.route(wallet.equals("paytm") ? "/paytm/delete_paytm" : "/" + wallet + "/unlink", params -> {
				ServerState.User user = state.user(params);
				synchronized (state) {
					wallets(user).linked[index] = false;
				}
				return ok("Your " + wallet + " wallet has been removed");
			});
		}

		StubServer.Route addCard = params -> {
			state.user(params);
			return refuse(UNPAID);
		};
		server.route("/add_card_to_customer_account", addCard);
		server.route("/payfort/card/add_new", addCard);
		server.route("/paystack/card/add", addCard);

		deleteCard(server, "/stripe/card/delete", null);
		deleteCard(server, "/payfort/card/delete", "payfort");
		deleteCard(server, "/paystack/card/delete", "pay_stack");

		server.route("/settle_user_debt", params -> {
			ServerState.User user = state.user(params);
			synchronized (state) {
				Wallets w = wallets(user);
				if (w.debt <= 0) {
					return ok("You have nothing to settle");
				}
				if (user.walletBalance < w.debt) {
					return refuse("Your cash balance is less than the amount owed");
				}
				user.walletBalance -= w.debt;
				addTransaction(user, w.debt, 2, "Settled the amount owed");
				w.debt = 0;
			}
			return ok("The amount owed has been settled");
		});
	}

	/** Deletes the saved card card_id of the mode (or of the mode in "payment_option"), answering the cards left. */
	private static void deleteCard(StubServer server, String path, final String fixedMode) {
		final ServerState state = server.state();
		server.route(path, params -> {
			ServerState.User user = state.user(params);
			String mode = fixedMode != null ? fixedMode : "8".equals(params.get("payment_option")) ? "accept_card" : "stripe_cards";
			synchronized (state) {
				List<JSONObject> cards = wallets(user).cards.get(mode);
				for (int i = cards.size() - 1; i >= 0; i--) {
					if (cards.get(i).optString("card_id").equals(params.get("card_id"))) {
						cards.remove(i);
					}
				}
				return StubServer.answer(ApiResponseFlags.ACTION_COMPLETE, "Card deleted").put("card_data", new JSONArray(cards)).toString();
			}
		});
	}
}
