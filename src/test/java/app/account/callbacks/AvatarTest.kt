/*
 * Checks the avatar path from start to finish. A profile picks a picture, opens the crop screen on
 * it, and after the crop uploads the result, so the session user and the server hold the same
 * avatar value. The test plays the system's part by handing results back with receiveResult.
 */
package app.account.callbacks

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import app.sync.UserSession
import com.sellara.runningdiary.TestData
import com.sellara.runningdiary.TestServer
import com.sellara.runningdiary.ui.account.CropActivity
import com.sellara.runningdiary.ui.account.UserInfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AvatarTest {
    @Before
    fun setUp() = TestData.reset()

    @After
    fun tearDown() = TestData.finish()

    @Test
    fun aPickedPictureIsCroppedUploadedAndServedBack() {
        TestServer.signUp()
        val app = RuntimeEnvironment.getApplication()
        val picked = File(app.cacheDir, "picked.png")
        // A 400 by 300 PNG, not square, which is cropped below to 300 by 300.
        picked.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The permission is granted before the profile opens, so the avatar tap goes straight to
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = TestData.open(UserInfoActivity::class.java)
        profile.avatarView.performClick()
        // nextStartedActivityForResult takes the start that the profile queued.
        val pick = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picker hands back the picture; the profile copies it and opens the crop screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(CropActivity::class.java.name, cropIntent.component!!.className)
        // The crop screen is opened with the exact intent the profile built.
        val crop = TestData.open(CropActivity::class.java, cropIntent)
        TestData.cropAndFinish(crop, crop.cropView, crop.doneButton, 300, 300)
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The crop's result brings the upload.
        shadowOf(profile).receiveResult(cropIntent, Activity.RESULT_OK, null)
        // The upload runs off the main thread, and the session user gains an avatar only when it
        // finishes.
        TestData.waitUntil { UserSession.currentUser!!.avatar != null }
        val avatar = UserSession.currentUser!!.avatar!!
        assertNotNull(TestServer.server.user(UserSession.currentUser!!.nameId)!!.avatar)
        // The server holds the same avatar value that the session holds.
        assertEquals(avatar, TestServer.server.user(UserSession.currentUser!!.nameId)!!.avatar)
    }
}
