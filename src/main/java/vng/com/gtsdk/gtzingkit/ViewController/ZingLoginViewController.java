/*
 * Shows a username/password form for a Zing ID login, with a back button that dismisses the
 * controller. The constructor inflates the layout and wires both buttons. setupLocalizable sets
 * the texts and hints, prefills the last saved user name and assigns the two EditText fields that
 * the login handler reads, so it must have run before the login button is tapped. The entered pair
 * goes to the listener only when both fields are non-empty; otherwise an alert names what is
 * missing.
 */
package vng.com.gtsdk.gtzingkit.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;

public class ZingLoginViewController extends ViewController {

    public interface ZingLoginViewControllerListener {
        void login(String username, String password);
    }

    /**
     * Receives the typed user name and password once both fields are non-empty.
     */
    private ZingLoginViewControllerListener listener;

    public ZingLoginViewController(ZingLoginViewControllerListener listener) {
        super(R.layout.gt_zing_login_form);
        allowBackButton = true;
        this.listener = listener;

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });

        Button btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hub is shown before validation, so each failing branch below hides it again;
                // on the success branch it is left showing after the hand-off to the listener.
                GTSDK.shared.showHub();
                String email = txtAccount.getText().toString();
                String pass = txtPass.getText().toString();

                // Both-empty is checked first so it gets its own combined message: an empty user
                // and an empty password show mess_missing_userid_and_password, not only the
                // user-id message.
                if (TextUtils.isEmpty(email) && TextUtils.isEmpty(pass)) {
                    String message = Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_userid_and_password);
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else if (TextUtils.isEmpty(email)) {
                    String message = Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_userid);
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else if (TextUtils.isEmpty(pass)) {
                    String message = Utils.getString(vng.com.gtstk.gtzingkit.R.string.mess_missing_password);
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    ZingLoginViewController.this.listener.login(email, pass);
                }
            }
        });
    }

    private EditText txtAccount;
    private EditText txtPass;

    @Override
    protected void setupLocalizable() {
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_title_zingid);

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.button_back);

        txtAccount = (EditText) view.findViewById(R.id.txtAccount);
        txtAccount.setHint(R.string.hint_enter_accout);
        // Value saved under "ZingUserName"; a null result leaves the field empty so only the hint
        // shows.
        String latestZingID = Utils.loadString("ZingUserName");
        if (latestZingID != null) {
            txtAccount.setText(latestZingID);
        }

        txtPass = (EditText) view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);
    }

}
