/*
 * Click listener for views, bound to a MainActivity. Each click opens UserInfoActivity through
 * CommonUtilsKt.openActivity after a null check on the activity, and the clicked view is not used.
 */
package app.util;

import android.view.View;

import com.sellara.runningdiary.MainActivity;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class OpenUserInfoClickListener implements View.OnClickListener {
  public final MainActivity activity;

  public OpenUserInfoClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    MainActivity activity = this.activity;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
    CommonUtilsKt.openActivity(activity, UserInfoActivity.class);
  }
}
