/*
 * Drives the account recovery screen, where a user enters an email and password. setupLocalizable
 * binds the fields and labels and wires the forgot-password and back handlers; the controller
 * itself handles Agree. A tap validates the input, then creates the recover adapter from game
 * config and passes the credentials to it with the caller-set listener.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

public class RecoveryGuestViewController extends ViewController implements View.OnClickListener {
    /**
     * The caller sets this before Agree is tapped; it is handed to the adapter unchanged.
     */
    public LoginListener listener;
    private EditText txtEmail;
    private EditText txtPassword;

    private RecoveryGuestAdapter adapter;

    public RecoveryGuestViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        // Back is always allowed here, unlike the protect screen in auto mode.
        allowBackButton = true;

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_recovery);

        TextView lblForgot = (TextView) view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.button_forgot_password);

        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTLoginManager.showForgotPasswordForm();
            }
        });

        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPassword = (EditText) view.findViewById(R.id.txtPassword);
        txtPassword.setHint(R.string.hint_enter_password);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(this);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.button_back);
    }

    @Override
    public void onClick(View v) {
        // Neither value is trimmed before it is checked or sent.
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();
        String message = Utils.checkEmail(email);

        // The password is only checked for being non-empty, and only when the email passed its
        // check, so an email error takes precedence.
        if (message == null && TextUtils.isEmpty(password)) {
            message = Utils.getString(R.string.mess_missing_password);
        }

        if (message != null) {
            Utils.showAlert(message);
        } else {
            // A new adapter is created on every valid tap. No hub is shown, so the validation
            // alerts are the only local feedback.
            adapter = GTLoginManager.initAdapterRecoverAccount(GTSDK.shared.gameInfo.adapterRecoverAccount);
            adapter.recovery(email, password, listener);
        }
    }
}
