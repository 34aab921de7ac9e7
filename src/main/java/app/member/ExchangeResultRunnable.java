/*
 * Shows the outcome of a redeem-code request on the member screen's code field.
 * ExchangeSubmitRunnable posts it to that field, so it runs on the UI thread after the network
 * call. On success it queues MemberResetTask on CommonUtils.executor to resync the user off the UI
 * thread, clears any error and shows a short Snackbar saying the redemption succeeded. On failure
 * it focuses the field and sets an error chosen by the result code. If codeEdit is unset, it
 * throws an uninitialized-property exception naming txtCode.
 */
package app.member;

import android.widget.EditText;

import app.util.CommonUtils;

import com.sellara.runningdiary.model.CodeResult;
import com.sellara.runningdiary.ui.member.MemberActivity;
import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class ExchangeResultRunnable implements Runnable {
    public final MemberActivity activity;
    public final CodeResult result;

    public ExchangeResultRunnable(MemberActivity memberActivity, CodeResult codeResult) {
        this.activity = memberActivity;
        this.result = codeResult;
    }

    public final void run() {
        MemberActivity memberActivity = this.activity;
        CodeResult codeResult = this.result;
        Intrinsics.checkNotNullParameter(memberActivity, "this$0");
        Intrinsics.checkNotNullParameter(codeResult, "$result");
        if (codeResult.getSuccess()) {
            // The resync runs on another thread, so the Snackbar below does not wait for it.
            CommonUtils.executor.execute(MemberResetTask.instance);
            EditText editText = memberActivity.codeEdit;
            if (editText != null) {
                editText.setError((CharSequence) null);
                EditText editText2 = memberActivity.codeEdit;
                if (editText2 != null) {
                    // Duration -1 is Snackbar.LENGTH_SHORT, and the field serves as the view the
                    // Snackbar attaches from.
                    Snackbar.make(editText2, (CharSequence) "兑换成功", -1).show();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                throw null;
            }
        } else {
            EditText editText3 = memberActivity.codeEdit;
            if (editText3 != null) {
                // Focus comes first so the error set below shows on a focused field; the three
                // branches differ only in their error text.
                editText3.requestFocus();
                int code = codeResult.getCode();
                // Example: code 408 shows that the code does not exist, 409 shows that it was
                // already used, and any other code, such as 500, shows the message the server
                // returned.
                if (code == 408) {
                    EditText editText4 = memberActivity.codeEdit;
                    if (editText4 != null) {
                        editText4.setError("兑换码不存在");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                        throw null;
                    }
                } else if (code != 409) {
                    EditText editText5 = memberActivity.codeEdit;
                    if (editText5 != null) {
                        editText5.setError(codeResult.getMessage());
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                        throw null;
                    }
                } else {
                    EditText editText6 = memberActivity.codeEdit;
                    if (editText6 != null) {
                        editText6.setError("兑换码已经使用过");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                        throw null;
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("txtCode");
                throw null;
            }
        }
    }
}
