/*
 * Registers a new account with the given password plus the install date and hash from AppPrefs,
 * waiting on the server call through executeForResult. On success the returned token and user are
 * saved to UserSession, and the user ids on local records are cleared. The local record count goes
 * into the fragment's resultCode. The outcome is then posted to the fragment's view as a
 * RegisterResultRunnable, which updates the form on the UI thread.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.RegisterFragment;
import android.view.View;

import app.util.CommonUtils;
import app.local.dao.RecordDaoImpl;
import app.settings.listeners.AppPrefs;
import app.sync.UserSession;
import app.sync.UserSyncer;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.LoginResult;
import com.sellara.runningdiary.model.account.RegisterVm;

public final class PasswordRegisterRunnable implements Runnable {
    public final RegisterFragment fragment;
    public final String password;

    public PasswordRegisterRunnable(RegisterFragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
    }

    @Override
    public final void run() {
        RegisterVm vm = new RegisterVm();
        vm.setPassword(password);
        vm.setInstallDate(AppPrefs.getInstallInfo().getDate());
        vm.setInstallHash(AppPrefs.getInstallInfo().getHash());
        Result result = CommonUtils.INSTANCE.executeForResult(UserSyncer.accountRepo.register(vm));
        if (result.getSuccess()) {
            UserSession session = UserSession.INSTANCE;
            session.saveToken(((LoginResult) result.getRequireData()).getToken());
            session.saveUser(((LoginResult) result.getRequireData()).getUser());
        }
        // Local records are counted even when registration failed; their user ids are cleared
        // only after it succeeded.
        RecordDaoImpl recordDao = (RecordDaoImpl) UserSyncer.recordDao;
        if (result.getSuccess()) {
            recordDao.clearAllUserIds();
        }
        fragment.resultCode = recordDao.countRecords();
        View view = fragment.getView();
        // A fragment without a view gets no result callback, though resultCode is still set.
        if (view != null) {
            view.post(new RegisterResultRunnable(fragment, result));
        }
    }
}
