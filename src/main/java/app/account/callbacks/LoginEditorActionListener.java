/*
 * Lets the keyboard's done action submit the login form by passing the login button to the
 * fragment's click handler, as if the button had been tapped.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.view.KeyEvent;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    public final LoginFragment fragment;

    public LoginEditorActionListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        LoginFragment loginFragment = this.fragment;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        // 6 is EditorInfo.IME_ACTION_DONE. Any other action returns false and is left to the
        // default handling.
        if (i != 6) {
            return false;
        }
        TextView textView2 = loginFragment.loginButton;
        if (textView2 != null) {
            loginFragment.onClick(textView2);
            // Returns false even after submitting, so the event also goes on to the default
            // handling.
            return false;
        }
        Intrinsics.throwUninitializedPropertyAccessException("txtLogin");
        throw null;
    }
}
