/*
 * Switches from the login form to registration: the register link is disabled so further taps are
 * ignored, and a ShowRegisterEvent is posted through postEvent.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.LoginFragment;
import android.view.View;

import app.util.CommonUtilsKt;
import app.model.data.ShowRegisterEvent;

public final class RegisterClickListener implements View.OnClickListener {
    public final LoginFragment fragment;

    public RegisterClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.txtRegister.setEnabled(false);
        CommonUtilsKt.postEvent(new ShowRegisterEvent());
    }
}
