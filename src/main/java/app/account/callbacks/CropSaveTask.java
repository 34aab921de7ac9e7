/*
 * Writes the cropped avatar off the main thread: it takes the crop view's bitmap, scales it to 200
 * by 200 pixels and writes it as PNG to the file at the activity's image URI path. Any throwable
 * along the way posts AvatarSaveFailedEvent. Either way, finishBlocked is cleared and finishing is
 * posted to the done button's view, so finish runs on the UI thread.
 */
package app.account.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import app.util.CommonUtilsKt;
import app.model.data.AvatarSaveFailedEvent;

import com.fenrozo.android.krop.KropView;
import com.sellara.runningdiary.ui.account.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class CropSaveTask implements Runnable {

    public final CropActivity activity;

    public CropSaveTask(CropActivity cropActivity) {
        this.activity = cropActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        CropActivity cropActivity = this.activity;
        Intrinsics.checkNotNullParameter(cropActivity, "this$0");
        try {
            Uri uri = cropActivity.imageUri;
            if (uri == null) {
                Intrinsics.throwUninitializedPropertyAccessException("uri");
                throw null;
            }
            // The URI's path is used directly as a file path. A null path fails the check below,
            // and the NullPointerException lands in the failure branch like any other throwable.
            String path = uri.getPath();
            Intrinsics.checkNotNull(path);
            File file = new File(path);
            // deleteOnExit only registers the file for deletion when the VM exits normally; the
            // write below still goes to it now.
            file.deleteOnExit();
            KropView kropView = cropActivity.cropView;
            if (kropView != null) {
                Bitmap croppedBitmap = kropView.getCroppedBitmap();
                Intrinsics.checkNotNull(croppedBitmap);
                // Filtering is on and the aspect ratio isn't kept, so a 300 by 150 crop is
                // stretched to 200 by 200.
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, 200, 200, true);
                Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "createScaledBitmap(bitmap, 200, 200, true)");
                // PNG is lossless, so the quality value of 90 has no effect. The stream is closed
                // either way, and an image that wasn't written counts as a failure.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    if (!createScaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)) {
                        throw new IOException("The cropped image was not written");
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("crop");
                throw null;
            }
        } catch (Throwable th) {
            CommonUtilsKt.postEvent(new AvatarSaveFailedEvent());
            cropActivity.finishBlocked = false;
            TextView textView = cropActivity.doneButton;
            if (textView != null) {
                textView.post(new FinishActivityTask(cropActivity));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("txtDone");
                throw null;
            }
        }
        cropActivity.finishBlocked = false;
        // -1 is Activity.RESULT_OK. It is set only after a successful write; the failure path
        // finishes without setting a result.
        cropActivity.setResult(-1);
        TextView textView2 = cropActivity.doneButton;
        if (textView2 != null) {
            textView2.post(new FinishCropTask(cropActivity));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("txtDone");
            throw null;
        }
    }
}
