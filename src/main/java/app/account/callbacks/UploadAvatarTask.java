package app.account.callbacks;

import android.widget.TextView;

import app.util.CommonUtils;
import app.remote.api.AccountApi;
import app.sync.UserSession;
import app.sync.UserSyncer;

import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.UserVm;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

import java.io.File;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class UploadAvatarTask implements Runnable {

    public final UserInfoActivity activity;

    public UploadAvatarTask(UserInfoActivity userInfoActivity) {
        this.activity = userInfoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UserInfoActivity userInfoActivity = this.activity;
        UserInfoActivity userInfoActivity2 = UserInfoActivity.instance;
        Intrinsics.e(userInfoActivity, "this$0");
        File file = new File(userInfoActivity.getCacheDir(), "avatar_temp");
        // Without an avatar_temp file in the cache directory nothing happens, and no UI callback
        // is posted.
        if (file.exists()) {
            Objects.requireNonNull(userInfoActivity.sentinel);
            Intrinsics.e(file, "file");
            h.t mediaType = h.t.a("multipart/form-data");
            h.u.b part = ((h.u.b) null).b("file", "avatar", new h.b0(mediaType, file));
            CommonUtils commonUtils = CommonUtils.INSTANCE;
            AccountApi accountApi = UserSyncer.accountRepo;
            Intrinsics.d(part, "part");
            UserSession userSession = UserSession.INSTANCE;
            Result result = commonUtils.execute(accountApi.uploadAvatar(part, userSession.getAuthHeader()));
            if (result.getSuccess()) {
                // Only a successful upload replaces the stored user.
                userSession.saveUser((UserVm) result.getRequireData());
            }
            // The temp file is deleted whether or not the upload succeeded.
            file.delete();
            // The result is posted to the UI thread through editButton only while the activity is
            // still alive.
            if (!commonUtils.isActivityGone(userInfoActivity)) {
                TextView textView = userInfoActivity.editButton;
                if (textView != null) {
                    textView.post(new ShowProfileResultTask(userInfoActivity, result));
                } else {
                    Intrinsics.l("txtEdit");
                    throw null;
                }
            }
        }
    }
}
