/*
 * Completes a Google sign-in. It checks the account's id and id token, builds a GoogleSignInVm
 * from the account and waits on the server login through executeForResult. On success the returned
 * token and user are stored in UserSession. It then counts local records and, if the fragment's
 * activity is still alive, posts a ShowLoginResultTask with the result and that count to the
 * Google button, which runs it on the UI thread.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.net.Uri;

import app.util.CommonUtils;
import app.sync.UserSession;
import app.sync.UserSyncer;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.GoogleSignInVm;
import com.sellara.runningdiary.model.account.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import kotlin.text.StringsKt;

public final class GoogleSignInRunnable implements Runnable {
    public final LoginFragment fragment;
    public final GoogleSignInAccount account;

    public GoogleSignInRunnable(LoginFragment fragment, GoogleSignInAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void run() {
        String id = account.getId();
        String idToken = account.getIdToken();
        Uri photoUrl = account.getPhotoUrl();
        String displayName = account.getDisplayName();
        account.isExpired();
        Result result;
        // Both the Google id and the id token are required to sign in on the server
        if (id != null && !StringsKt.isBlank(id) && idToken != null && !StringsKt.isBlank(idToken)) {
            GoogleSignInVm vm = new GoogleSignInVm();
            vm.setGoogleId(id);
            vm.setIdToken(idToken);
            vm.setAvatarUrl(photoUrl == null ? null : photoUrl.toString());
            vm.setDisplayName(displayName);
            vm.setRegister(true);
            result = CommonUtils.INSTANCE.executeForResult(UserSyncer.accountRepo.loginWithGoogle(vm));
            if (result.getSuccess()) {
                UserSession session = UserSession.INSTANCE;
                // Token and user are saved only on success; a failed login leaves the session
                // untouched.
                session.saveToken(((LoginResult) result.getRequireData()).getToken());
                session.saveUser(((LoginResult) result.getRequireData()).getUser());
            }
        } else {
            // Missing or blank credentials give a failed result with code 412 without contacting
            // the server, and still reach the same UI step below.
            result = Result.Companion.fail(412, "Google account invalidate.");
        }
        // Counted for both outcomes, so the result task always gets the current local record
        // total.
        int localRecords = UserSyncer.recordDao.countRecords();
        // If the activity is gone, nothing is posted and the result is dropped.
        if (CommonUtils.INSTANCE.isActivityAlive(fragment.getActivity())) {
            fragment.btnGoogleSignIn.post(new ShowLoginResultTask(fragment, result, localRecords));
        }
    }
}
