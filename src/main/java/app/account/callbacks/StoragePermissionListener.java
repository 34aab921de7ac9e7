/*
 * OK handler of the storage rationale dialog: it asks the system for read access to external
 * storage with request code 12, and the answer arrives in the activity's permission result
 * callback.
 */
package app.account.callbacks;

import android.Manifest;
import android.content.DialogInterface;

import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final UserInfoActivity activity;

    public StoragePermissionListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
    }
}
