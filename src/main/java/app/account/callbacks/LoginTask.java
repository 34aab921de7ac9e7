/*
 * Runs a login on a background thread. It sends the account and password to the account API and,
 * on success, saves the returned token and user in UserSession and clears the user ids on local
 * records. It then counts unassigned records and posts the result with that count to the
 * fragment's view as a ShowLoginResultTask, so the fragment handles the outcome on the UI thread.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.view.View;

import app.util.CommonUtils;
import app.remote.api.AccountApi;
import app.local.dao.RecordDaoImpl;
import app.sync.UserSession;
import app.sync.UserSyncer;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.LoginResult;
import com.sellara.runningdiary.model.account.LoginVm;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class LoginTask implements Runnable {

    public final LoginFragment fragment;

    public final String account;

    public final String password;

    public LoginTask(LoginFragment loginFragment, String account, String password) {
        this.fragment = loginFragment;
        this.account = account;
        this.password = password;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LoginFragment loginFragment = this.fragment;
        String account = this.account;
        String password = this.password;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        Intrinsics.checkNotNullParameter(account, "$account");
        Intrinsics.checkNotNullParameter(password, "$password");
        Objects.requireNonNull(loginFragment.userSyncer);
        Intrinsics.checkNotNullParameter(account, "account");
        Intrinsics.checkNotNullParameter(password, "password");
        CommonUtils commonUtils = CommonUtils.INSTANCE;
        AccountApi accountApi = UserSyncer.accountRepo;
        LoginVm vm = new LoginVm();
        vm.setAccount(account);
        vm.setPassword(password);
        Result execute = commonUtils.executeForResult(accountApi.login(vm));
        if (execute.getSuccess()) {
            UserSession userSession = UserSession.INSTANCE;
            // The token and user are saved before the view is posted, so the fragment's handler
            // already sees the logged-in session.
            userSession.saveToken(((LoginResult) execute.getRequireData()).getToken());
            userSession.saveUser(((LoginResult) execute.getRequireData()).getUser());
        }
        Objects.requireNonNull(loginFragment.userSyncer);
        RecordDaoImpl recordDaoImpl = (RecordDaoImpl) UserSyncer.recordDao;
        // User ids are cleared only after a login, so the count then includes every local record;
        // a failed attempt leaves them as they are.
        if (execute.getSuccess()) {
            recordDaoImpl.clearAllUserIds();
        }
        Objects.requireNonNull(loginFragment.userSyncer);
        // The count is taken on this background thread, so the UI thread doesn't query the
        // database.
        int countUnassigned = recordDaoImpl.countUnassigned();
        View view = loginFragment.getView();
        // getView is null once the fragment's view is gone; the result is then dropped and nothing
        // is shown.
        if (view != null) {
            view.post(new ShowLoginResultTask(loginFragment, execute, countUnassigned));
        }
    }
}
