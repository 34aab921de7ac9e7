/*
 * Stand-in for Google's sign-in screen, which is a sign-in service that is not rebuilt: the
 * manifest's activity-alias gives it the name of the sign-in hub, so the app's own
 * GoogleSignInClient intent lands here, and it hands back an account for this install at once.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.HashSet;
import java.util.UUID;

import app.settings.listeners.AppPrefs;

public final class GoogleSignInStandIn extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One Google account per install, known to the server stand-in by its id.
        String id = "google-" + AppPrefs.getInstallInfo().getHash();
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "token-" + UUID.randomUUID(), null,
                "Google runner", null, null, null, System.currentTimeMillis() / 1000 + 3600, id, new HashSet<>());
        setResult(RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        finish();
    }
}
