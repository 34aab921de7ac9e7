/*
 * Redeems a code off the UI thread. It wraps the code in ExchangeVm, sends it with the session's
 * auth header and blocks in executeForCode until a CodeResult comes back. It then posts
 * ExchangeResultRunnable to the code field so the outcome is shown on the UI thread.
 */
package app.member;

import android.widget.EditText;

import app.util.CommonUtils;
import app.sync.UserSession;
import app.sync.UserSyncer;

import com.sellara.runningdiary.model.CodeResult;
import com.sellara.runningdiary.model.ExchangeVm;
import com.sellara.runningdiary.ui.member.MemberActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ExchangeSubmitRunnable implements Runnable {
    public final String code;
    public final MemberActivity activity;

    public ExchangeSubmitRunnable(String code, MemberActivity memberActivity) {
        this.code = code;
        this.activity = memberActivity;
    }

    public final void run() {
        String code = this.code;
        MemberActivity memberActivity = this.activity;
        Intrinsics.checkNotNullParameter(memberActivity, "this$0");
        Intrinsics.checkNotNullParameter(code, "code");
        CodeResult codeResult = CommonUtils.INSTANCE.executeForCode(UserSyncer.accountRepo.exchangeCode(new ExchangeVm(code), UserSession.INSTANCE.getAuthHeader()));
        // If the activity is gone, nothing is posted and finishBlocked keeps its current value.
        if (!CommonUtils.INSTANCE.isActivityGone(memberActivity)) {
            EditText editText = memberActivity.codeEdit;
            if (editText != null) {
                editText.post(new ExchangeResultRunnable(memberActivity, codeResult));
                // Cleared once the result is queued, which can be before it is shown.
                memberActivity.finishBlocked = false;
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("txtCode");
            throw null;
        }
    }
}
