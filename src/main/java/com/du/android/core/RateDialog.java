/*
 * Asks the user to rate the app and records the answer in the preferences that
 * DuApplication.shouldShowRateDialog reads. rate and never both set rate.done, so that check
 * returns false from then on; later and a cancel reset run.count to 0, so six more counted days
 * must pass. Every choice dismisses the dialog and logs an analytics event.
 */
package com.du.android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.du.android.core.util.Util;

public class RateDialog extends DialogFragment {

  private static final String LOG_TAG = "RateDialog";

  /**
   * Attaches an empty arguments bundle.
   */
  static RateDialog newInstance() {
    RateDialog rd = new RateDialog();
    Bundle args = new Bundle();
    rd.setArguments(args);
    return rd;
  }

  public void later() {
    Log.d(LOG_TAG, "RateDialog later()");
    getDialog().dismiss();
    // Resets only the day counter; last.run is kept, so counting resumes a day after the last
    // counted run.
    DuApplication.getDuPreferences(getActivity()).edit().putInt(DuApplication.RUN_COUNT, 0).apply();
    Util.logEventToAnalytics(getActivity(), "UX", "btn_rate", "rate_later");
  }

  public void never() {
    Log.d(LOG_TAG, "RateDialog never()");
    getDialog().dismiss();
    DuApplication.getDuPreferences(getActivity()).edit().putBoolean(DuApplication.RATE_DONE, true).apply();
    Util.logEventToAnalytics(getActivity(), "UX", "btn_rate", "rate_never");
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    Log.d(LOG_TAG, "RateDialog onCancel()");
    // A cancel is handled the same as choosing later.
    later();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_rate, null);
    View rateBtn = dialogView.findViewById(R.id.btn_rate);
    View laterBtn = dialogView.findViewById(R.id.btn_rate_later);
    View neverBtn = dialogView.findViewById(R.id.btn_rate_never);
    // One listener for all three buttons, dispatching by view id.
    RateClickListener rcl = new RateClickListener(this);
    rateBtn.setOnClickListener(rcl);
    laterBtn.setOnClickListener(rcl);
    neverBtn.setOnClickListener(rcl);
    builder.setMessage(R.string.rate_dialog_text)
        .setView(dialogView)
        .setCancelable(false);

    // Create the AlertDialog object and return it
    return builder.create();
  }

  public void rate() {
    Log.d(LOG_TAG, "RateDialog rate()");
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id="
          + (DuApplication.isPaid(getActivity()) ? "com.du.android.more" : "com.du.android")));
      startActivity(intent);
    } catch (Exception x) {
      Toast.makeText(getActivity(),
          "No market app found...",
          0).show();
      Log.e(LOG_TAG, "Unable to rate", x);
    }
    DuApplication.getDuPreferences(getActivity()).edit().putBoolean(DuApplication.RATE_DONE, true).apply();
    getDialog().dismiss();
    Util.logEventToAnalytics(getActivity(), "UX", "btn_rate", "rate_now");
  }

  /**
   * Holds the dialog in a field; clicks on ids other than the three buttons do nothing.
   */
  public static class RateClickListener implements View.OnClickListener {

    final RateDialog dialog;

    public RateClickListener(RateDialog rateDialog) {
      dialog = rateDialog;
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.btn_rate) {
        dialog.rate();
      } else if (v.getId() == R.id.btn_rate_later) {
        dialog.later();
      } else if (v.getId() == R.id.btn_rate_never) {
        dialog.never();
      }
    }
  }
}
