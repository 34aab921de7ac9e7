/*
 * Uploads the cropped avatar on a background thread. It reads the avatar_temp file from the
 * activity's cache directory, sends it as the multipart form field "file" with the filename
 * "avatar", and saves the returned user in UserSession on success. The file is deleted afterwards
 * whatever the outcome. The Result is posted to the edit button as a ShowProfileResultTask when
 * the activity is still there.
 */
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
        Intrinsics.checkNotNullParameter(userInfoActivity, "this$0");
        File file = new File(userInfoActivity.getCacheDir(), "avatar_temp");
        // Without the file, nothing is sent and nothing is posted, so the screen gets no result.
        if (file.exists()) {
            Objects.requireNonNull(userInfoActivity.userSyncer);
            Intrinsics.checkNotNullParameter(file, "file");
            okhttp3.MediaType mediaType = okhttp3.MediaType.parse("multipart/form-data");
            okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", "avatar", okhttp3.RequestBody.create(mediaType, file));
            CommonUtils commonUtils = CommonUtils.INSTANCE;
            AccountApi accountApi = UserSyncer.accountRepo;
            Intrinsics.checkNotNullExpressionValue(part, "part");
            UserSession userSession = UserSession.INSTANCE;
            Result result = commonUtils.executeForResult(accountApi.uploadAvatar(part, userSession.getAuthHeader()));
            if (result.getSuccess()) {
                userSession.saveUser((UserVm) result.getRequireData());
            }
            // The file is deleted on success and failure alike, so a later run finds no file
            // unless a new one has been written.
            file.delete();
            if (!commonUtils.isActivityGone(userInfoActivity)) {
                TextView textView = userInfoActivity.editButton;
                if (textView != null) {
                    textView.post(new ShowProfileResultTask(userInfoActivity, result));
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtEdit");
                    throw null;
                }
            }
        }
    }
}
