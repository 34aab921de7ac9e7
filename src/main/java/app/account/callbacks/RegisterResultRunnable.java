/*
 * Applies a registration result to the register fragment's form. A failure puts an error on the
 * password field, focuses it and re-enables the form. A success posts RegisterSuccessEvent. Within
 * one delayed transition it then swaps the description and title for their success versions and
 * shows the new user's name id. It also hides the login link and turns the register button into a
 * next button with finishMode set.
 */
package app.account.callbacks;

import com.sellara.runningdiary.ui.account.RegisterFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.sellara.runningdiary.R;
import app.util.CommonUtilsKt;
import app.model.data.RegisterSuccessEvent;
import com.sellara.runningdiary.model.Result;
import com.sellara.runningdiary.model.account.LoginResult;

import kotlin.text.StringsKt;

public final class RegisterResultRunnable implements Runnable {
    public final RegisterFragment fragment;
    public final Result result;

    public RegisterResultRunnable(RegisterFragment fragment, Result result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        if (result.getFail()) {
            // Error text is chosen in order: a blank message gives the generic something_wrong
            // text before the code is checked, so code 410 with a blank message still shows
            // something_wrong.
            if (StringsKt.isBlank(result.getMessage())) {
                fragment.txtPassword.setError(fragment.getString(R.string.something_wrong));
            } else if (result.getCode() == 410) {
                fragment.txtPassword.setError(fragment.getString(R.string.try_again_later));
            } else {
                // Otherwise the server's own message is shown unchanged.
                fragment.txtPassword.setError(result.getMessage());
            }
            fragment.txtPassword.requestFocus();
            fragment.setFormEnabled(true);
        } else {
            CommonUtilsKt.postEvent(new RegisterSuccessEvent());
            ViewGroup parent = (ViewGroup) fragment.requireView();
            // Starting the transition before any visibility change lets the layout animate all the
            // changes below together.
            TransitionManager.beginDelayedTransition(parent);
            fragment.txtDesc.setVisibility(View.GONE);
            View root = fragment.getView();
            // The success views are looked up by id and skipped if missing.
            TextView descSuccess = root == null ? null : (TextView) root.findViewById(R.id.txt_desc_success);
            if (descSuccess != null) {
                descSuccess.setVisibility(View.VISIBLE);
            }
            fragment.txtNameId.setText(((LoginResult) result.getRequireData()).getUser().getNameId().toString());
            fragment.txtNameId.setVisibility(View.VISIBLE);
            fragment.txtRegister.setText(R.string.next);
            fragment.txtRegister.setEnabled(true);
            fragment.finishMode = true;
            fragment.txtLogin.setVisibility(View.GONE);
            fragment.txtTitle.setVisibility(View.GONE);
            View rootView = fragment.getView();
            TextView titleSuccess = rootView == null ? null : (TextView) rootView.findViewById(R.id.txt_title_success);
            if (titleSuccess != null) {
                titleSuccess.setVisibility(View.VISIBLE);
            }
        }
    }
}
