/*
 * Drives the screen that binds a guest account to an email and password. setupLocalizable binds
 * the three text fields, and setup, given the user and an auto flag, picks the protect adapter
 * from game config and wires the buttons. Agree validates the email, password and confirmation
 * locally, then calls mappingGuest. A return code of 1 shows a success alert whose action marks
 * the user mapped, stores the email and saves. The progress hub shown on each Agree tap is hidden
 * on every handled outcome. In auto mode the back button becomes a continue button that goes to
 * the user notification.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    /**
     * Set to this inside the Agree click and read by the nested network and dialog callbacks.
     */
    private ProtectGuestViewController self = null;
    protected LoginListener listener;

    private ProtectGuestAdapter adapter;
    private UserInfo userInfo;
    /**
     * When true, system back is disabled and the back button turns into a continue action.
     */
    private boolean isAuto;

    private TextView txtEmail;
    private TextView txtPass;
    private TextView txtRePass;

    public ProtectGuestViewController(int layoutID) {
        super(layoutID);
    }

    public void setup(final boolean isAuto, final UserInfo userInfo, LoginListener listener) {
        this.isAuto = isAuto;
        this.userInfo = userInfo;
        this.listener = listener;

        // The adapter is chosen once per setup call from game config, not on each tap.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);
        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.showHub();
                self = ProtectGuestViewController.this;
                // The email is trimmed but the password is taken as typed, so spaces count as
                // password characters.
                final String email = self.txtEmail.getText().toString().trim();
                String pass = self.txtPass.getText().toString();
                String message = Utils.checkEmail(email);
                // The checks are chained so only the first failure is reported: email first, then
                // password rules, then the confirmation match.
                if (message == null) {
                    message = Utils.checkPassword(pass);
                    if (message == null) {
                        String confirmPass = self.txtRePass.getText().toString();
                        message = Utils.confirmPassword(pass, confirmPass);
                    }
                }

                // Validation errors never reach the network, so the hub is hidden here because no
                // callback will hide it.
                if (message != null) {
                    Utils.showAlert(message);
                    GTSDK.shared.hideHud();
                } else {
                    self.adapter.mappingGuest(email, pass, new RequestListener() {
                        @Override
                        public void success(JSONObject response) {
                            try {
                                int retCode = response.getInt("returnCode");
                                if (retCode == 1) {
                                    String title = Utils.getActivity().getString(R.string.title_annouce);
                                    String mess = Utils.getActivity().getString(R.string.mess_protect_account_success, email);

                                    // For game ID gnm, matched ignoring case, the send-email
                                    // message replaces the protect-success one.
                                    if (GTSDK.shared.gameInfo.gameID.equalsIgnoreCase("gnm")) {
                                        mess = Utils.getActivity().getString(R.string.mess_send_email, email);
                                    }

                                    String btnOK = Utils.getActivity().getString(R.string.button_ok);
                                    Utils.showAlert(title, mess, btnOK, new GTDialog.GTDialogAction() {
                                        @Override
                                        public void handle() {
                                            // User state changes only when the alert's action
                                            // runs, not when the server reply arrives.
                                            self.userInfo.map = true;
                                            self.userInfo.email = email;
                                            self.userInfo.save();
                                            GTLoginManager.showUserNotification(self.userInfo);
                                        }
                                    });
                                } else if (retCode == -2 && response.getString("message").contains("@")) {
                                    String mess = response.getString("message");
                                    Utils.showAlert(Utils.getString(R.string.mess_email_wrong, mess));
                                } else {
                                    String mess = response.getString("message");
                                    Utils.showAlert(mess);
                                }
                            } catch (Exception ex) {
                                Utils.throwException(ex);
                            }
                            // This call sits after the try/catch so that every return-code branch
                            // clears the hub.
                            GTSDK.shared.hideHud();
                        }

                        @Override
                        public void fail(Error error) {
                            Utils.showAlert(error.getMessage());
                            GTSDK.shared.hideHud();
                        }
                    });
                }
            }
        });

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);

        if (isAuto) {
            allowBackButton = false;
            lblBack.setText(R.string.button_play_continue);
            ImageView imgBack = (ImageView) view.findViewById(R.id.imgBack);
            imgBack.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams marg = (ViewGroup.MarginLayoutParams) lblBack.getLayoutParams();
            marg.leftMargin = 0;
            lblBack.setLayoutParams(marg);
        } else {
            allowBackButton = true;
            lblBack.setText(R.string.button_back);
        }

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the setup parameter captured by the closure, matching the
                // allowBackButton choice made above.
                if (isAuto) {
                    GTLoginManager.showUserNotification(userInfo);
                } else {
                    GTSDK.shared.dismissController();
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        TextView lbl = (TextView) view.findViewById(R.id.lblTitle);
        lbl.setText(R.string.screen_protect);

        // These fields must be bound before Agree is tapped, since the click handler reads them
        // through self.
        txtEmail = (TextView) view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);
        txtPass = (TextView) view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);
        txtRePass = (TextView) view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.hint_enter_repassword);
    }
}
