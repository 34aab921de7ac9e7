/*
 * Does the same swap as ScaleDownRevealTask, but the incoming view starts at 90% width and 105%
 * height. It therefore grows horizontally and shrinks vertically to full size while fading in over
 * 300 ms.
 */
package app.util;

import android.view.View;

public final class ScaleUpRevealTask implements Runnable {
  public final kotlin.jvm.functions.Function0<kotlin.Unit> endAction;
  public final boolean hideWithGone;
  public final View viewToHide;
  public final View viewToShow;

  public ScaleUpRevealTask(View viewToHide, boolean hideWithGone, View viewToShow, kotlin.jvm.functions.Function0<kotlin.Unit> endAction) {
    this.viewToHide = viewToHide;
    this.hideWithGone = hideWithGone;
    this.viewToShow = viewToShow;
    this.endAction = endAction;
  }

  @Override
  public final void run() {
    View view = viewToHide;
    boolean hideWithGone = this.hideWithGone;
    View view2 = viewToShow;
    kotlin.jvm.functions.Function0<kotlin.Unit> endAction = this.endAction;
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "$viewToHide");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view2, "$viewToShow");
    // 8 is View.GONE, which removes the view from layout. 4 is View.INVISIBLE, which keeps its
    // space.
    int num = hideWithGone ? 8 : 4;
    view.setVisibility(num);
    view2.setScaleX(0.9f);
    view2.setScaleY(1.05f);
    view2.setAlpha(0.0f);
    view2.setVisibility(0);
    // withEndAction receives null when no callback was given, so nothing extra runs at the end.
    view2.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setInterpolator(
        CommonUtils.decelerateInterpolator)
      .setDuration(300)
      .withEndAction(endAction == null ? null : () -> endAction.invoke())
      .start();
  }
}
