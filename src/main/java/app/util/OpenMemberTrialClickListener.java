/*
 * Button listener for the dialog that TrialDialogTask shows when 0 to 4 trial days remain. A press
 * opens MemberActivity from the bound MainActivity, whichever button fired it.
 */
package app.util;

import android.content.DialogInterface;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.ui.member.MemberActivity;

public final class OpenMemberTrialClickListener implements DialogInterface.OnClickListener {
  public final MainActivity activity;

  public OpenMemberTrialClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    CommonUtilsKt.openActivity(activity, MemberActivity.class);
  }
}
