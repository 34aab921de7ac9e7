/*
 * Switches from the register form to login: the login link is disabled so further taps are
 * ignored, and a ShowLoginEvent is posted through postEvent.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.RegisterFragment;
import android.view.View;

import app.util.CommonUtilsKt;
import app.model.data.ShowLoginEvent;

public final class LoginClickListener implements View.OnClickListener {
    public final RegisterFragment fragment;

    public LoginClickListener(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.txtLogin.setEnabled(false);
        CommonUtilsKt.postEvent(new ShowLoginEvent());
    }
}
