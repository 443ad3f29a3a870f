/*
 * Shows the match's two teams and its start time, with one button per team, and posts the chosen
 * team as the rider's prediction for this ride and match. A successful post shows a toast, calls
 * onAction and closes the dialog. A failed post leaves the dialog open. The callback's onDismiss
 * runs on every close.
 */
package product.clicklabs.jugnoo.t20;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.catride.customer.R;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt;
import product.clicklabs.jugnoo.t20.models.Schedule;
import product.clicklabs.jugnoo.utils.Utils;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The T20 match of the ride's time: the rider predicts the winner, which is sent to the server
 * (/insert_user_T20_prediction).
 */
public class T20Dialog {

	private final Activity activity;
	private final String engagementId;
	private final Schedule schedule;
	private final T20DialogCallback callback;

	public T20Dialog(Activity activity, String engagementId, Schedule schedule, T20DialogCallback callback) {
		this.activity = activity;
		this.engagementId = engagementId;
		this.schedule = schedule;
		this.callback = callback;
	}

	public Dialog show() {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_home_common);
		((TextView) dialog.findViewById(R.id.tvTitle)).setText(R.string.t20_predict_winner);
		((TextView) dialog.findViewById(R.id.tvMessage)).setText(schedule.getTeam1() + " - " + schedule.getTeam2()
				+ "\n" + schedule.getStartTime());
		Button bTeam1 = dialog.findViewById(R.id.bCancel), bTeam2 = dialog.findViewById(R.id.bConfirm);
		bTeam1.setText(schedule.getTeam1());
		bTeam2.setText(schedule.getTeam2());
		bTeam1.setOnClickListener(v -> predict(dialog, schedule.getTeam1()));
		bTeam2.setOnClickListener(v -> predict(dialog, schedule.getTeam2()));
		// Because onDismiss fires on any close, a saved prediction gives the caller onAction first
		// and then onDismiss.
		dialog.setOnDismissListener(d -> callback.onDismiss());
		dialog.show();
		// The dialog is returned so the caller can close it itself.
		return dialog;
	}

	private void predict(final Dialog dialog, String team) {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		params.put("engagement_id", engagementId);
		params.put("schedule_id", String.valueOf(schedule.getScheduleId()));
		// The team is sent by its name as the schedule holds it, not by position.
		params.put("team", team);
		RestClient.getApiService().insertUserT20Prediction(params, new retrofit.Callback<SettleUserDebt>() {
			@Override
			public void success(SettleUserDebt settleUserDebt, Response response) {
				// Any successful HTTP answer counts as saved; its body is not read.
				Utils.showToast(activity, activity.getString(R.string.t20_prediction_saved));
				callback.onAction();
				dialog.dismiss();
			}

			@Override
			public void failure(RetrofitError error) {
				// The dialog stays open, so the rider can pick a team again.
				Utils.showToast(activity, activity.getString(R.string.connection_lost_please_try_again));
			}
		});
	}

	public interface T20DialogCallback {
		void onAction();

		void onDismiss();
	}
}
