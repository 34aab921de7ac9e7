/*
 * Click listener holding a MemberActivity; onClick only runs a Kotlin null check on that activity
 * and changes no state, so a click has no visible effect.
 */
package app.member;

import android.view.View;

import com.sellara.runningdiary.ui.member.MemberActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MemberClickListener implements View.OnClickListener {
    public final MemberActivity activity;

    public MemberClickListener(MemberActivity memberActivity) {
        this.activity = memberActivity;
    }

    public final void onClick(View view) {
        MemberActivity memberActivity = this.activity;
        Intrinsics.checkNotNullParameter(memberActivity, "this$0");
    }
}
