/*
 * On click, checks whether the user info activity holds read access to external storage. Without
 * it, a rationale dialog is shown whose OK button hands off to StoragePermissionListener to
 * request the permission. With it, the system content picker is launched, and the chosen item
 * returns to the activity's onActivityResult under request code 123.
 */
package app.account.callbacks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sellara.runningdiary.R;
import com.sellara.runningdiary.ui.account.UserInfoActivity;

public final class AvatarPickClickListener implements View.OnClickListener {
    public final UserInfoActivity activity;

    public AvatarPickClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Ask for storage access first; pick an image only once it is granted
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.request_permission)
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(R.string.read_rationale)
                    .setPositiveButton(android.R.string.ok, new StoragePermissionListener(activity))
                    .show();
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // The MIME wildcard limits the picker to images of any format.
            intent.setType("image/*");
            activity.startActivityForResult(intent, 123);
        }
    }
}
