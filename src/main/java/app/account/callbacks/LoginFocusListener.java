/*
 * Scrolls the login form's scroll view to its bottom whenever the watched field gains focus, so
 * the lower part of the form comes into view; losing focus does nothing.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.Intrinsics;

public final class LoginFocusListener implements View.OnFocusChangeListener {

    public final LoginFragment fragment;

    public LoginFocusListener(LoginFragment loginFragment) {
        this.fragment = loginFragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        LoginFragment loginFragment = this.fragment;
        Intrinsics.checkNotNullParameter(loginFragment, "this$0");
        if (hasFocus) {
            ScrollView scrollView = loginFragment.contentScroll;
            if (scrollView != null) {
                // 130 is View.FOCUS_DOWN, which makes fullScroll jump to the bottom of the
                // content.
                scrollView.fullScroll(130);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("container");
                throw null;
            }
        }
    }
}
