/*
 * Runs on the UI thread after LoginTask posts it to the fragment's view. It hands the login Result
 * and the unassigned record count to the fragment's handleLoginResult.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import com.sellara.runningdiary.model.Result;

import kotlin.jvm.internal.Intrinsics;

public final class ShowLoginResultTask implements Runnable {

    public final LoginFragment fragment;

    public final Result result;

    /**
     * The number of local records with no user id, counted by LoginTask after any clearing.
     */
    public final int recordCount;

    public ShowLoginResultTask(LoginFragment loginFragment, Result result, int i) {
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
