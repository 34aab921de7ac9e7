/*
 * Reads the remaining trial days from UserSession. When the count is below 5, it shows an alert
 * whose positive button opens MemberActivity. It uses separate listeners for a past count and for
 * a count still ahead.
 */
package app.util;

import androidx.appcompat.app.AlertDialog;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.R;

import app.sync.UserSession;
import app.util.common.Utils;

public final class TrialDialogTask implements Runnable {
  public final MainActivity activity;

  public TrialDialogTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    int num = MainActivity.DEFAULT_MEMBER_TYPE;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    UserSession companion = UserSession.INSTANCE;
    int remainingTrialDays = companion.getRemainingTrialDays();
    // A negative value is turned positive for the message with Math.abs. For example, -3 is shown
    // as 3.
    if (remainingTrialDays < 0) {
      // The message is built from a fixed text, the day count and a suffix. The positive button
      // uses the R.string.member label.
      new AlertDialog.Builder(activity).setTitle(android.R.string.dialog_alert_title).setMessage(Utils.startBuilder("\u60a8\u7684\u8bd5\u7528\u5df2\u8fc7\u671f ").append(Math.abs(remainingTrialDays)).append(" \u5929").toString()).setPositiveButton(R.string.member, new OpenMemberExpiredClickListener(activity)).create().show();
    } else if (remainingTrialDays < 5) {
      new AlertDialog.Builder(activity).setTitle(android.R.string.dialog_alert_title).setMessage("\u60a8\u7684\u8bd5\u7528\u4ec5\u5269 " + remainingTrialDays + " \u5929").setPositiveButton(R.string.member, new OpenMemberTrialClickListener(activity)).create().show();
    }
  }
}
