/*
 * Password recovery screen. It fills the localized texts and wires the agree and back buttons. On
 * agree it checks the typed email before passing it to ForgotPasswordAdapter, and the back button
 * only dismisses the current controller through GTSDK.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.forgot.adapter.ForgotPasswordAdapter;
import vng.com.gtsdk.core.helper.Utils;

public class ForgotPasswordViewController extends ViewController implements View.OnClickListener {
    private ForgotPasswordAdapter adapter;
    private EditText txtEmail;

    public ForgotPasswordViewController(int layoutID) {
        super(layoutID);
    }

    /**
     * Looks up its widgets on the inflated view, so view must already be set when this runs. It
     * also keeps the email field for later use in onClick.
     */
    @Override
    protected void setupLocalizable() {
        allowBackButton = true;

        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_recovery);

        this.txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        this.txtEmail.setHint(R.string.hint_enter_email);

        TextView lblMessage = (TextView) view.findViewById(R.id.lblMessage);
        lblMessage.setText(R.string.mess_forgot_password_notice);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(this);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.button_back);
    }

    public void onClick(View view) {
        String email = this.txtEmail.getText().toString();

        // Utils.checkEmail returns null for an acceptable address. Any other value is shown to the
        // user as an alert, and no request is sent.
        String message = Utils.checkEmail(email);
        if(message == null) {
            // One adapter is created on the first valid submit and reused for every later submit
            // from this screen.
            if(this.adapter == null) {
                this.adapter = new ForgotPasswordAdapter();
            }
            this.adapter.submit(email);
        }
        else {
            Utils.showAlert(message);
        }
    }

}
