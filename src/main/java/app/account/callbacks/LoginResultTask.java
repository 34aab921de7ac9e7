/*
 * Holds a login Result and a record count and, when run, passes both to the fragment's
 * handleLoginResult. It works the same way as ShowLoginResultTask, which is the one LoginTask
 * posts.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import com.sellara.runningdiary.model.Result;

import kotlin.jvm.internal.Intrinsics;

public final class LoginResultTask implements Runnable {

    public final LoginFragment fragment;

    public final Result result;

    /**
     * The count is passed through unchanged as the second argument of handleLoginResult.
     */
    public final int recordCount;

    public LoginResultTask(LoginFragment loginFragment, Result result, int i) {
        this.fragment = loginFragment;
        this.result = result;
        this.recordCount = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoginFragment loginFragment = this.fragment;
        Result result = this.result;
        int i = this.recordCount;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        Intrinsics.checkNotNullParameter(result, "$result");
        loginFragment.handleLoginResult(result, i);
    }
}
