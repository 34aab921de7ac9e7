/*
 * Starts Google sign-in from the login fragment: inputs are disabled, then the client's sign-in
 * intent is launched and its result returns to the fragment under requestCodeSignIn.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.content.Intent;
import android.view.View;

public final class GoogleSignInClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public GoogleSignInClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.setInputsEnabled(false);
        Intent signInIntent = fragment.mGoogleSignInClient.getSignInIntent();
        fragment.startActivityForResult(signInIntent, fragment.requestCodeSignIn);
    }
}
