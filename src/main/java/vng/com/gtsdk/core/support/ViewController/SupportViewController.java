/*
 * Builds a support screen with one button for each support option named both in this screen's
 * option list and in the boot configuration's support channels. The constructor first picks the
 * option list from the stored login state. It then walks BootInfo.shared.supportChannels in order
 * and adds a button for each channel whose first element matches an option type, ignoring case.
 * Each button opens either the guest protect form or the guest recovery form. The option list is a
 * static field shared by every instance, and each construction replaces it.
 */
package vng.com.gtsdk.core.support.ViewController;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class SupportViewController extends ViewController
{
    /**
     * Negative intType codes mark entries as support actions; the button handler compares intType
     * against these two codes to choose which form to open.
     */
    private static int PROTECT_ACCOUNT = -100;           // Bảo mật Guest
    private static int RECOVERY_ACCOUNT = -101;          // Recover Guest
    private static LoginInfo [] s_supportInfos = null;
    /**
     * Linear search over the list the constructor last built, matching type without regard to
     * case. A channel such as "XX" matches nothing and returns null, so the caller adds no button
     * for it. It needs s_supportInfos to be assigned first.
     */
    private static LoginInfo getSupportInfo (String type)
    {
        LoginInfo [] supportInfos = s_supportInfos;
        for (LoginInfo info : supportInfos)
            if (info.type.compareToIgnoreCase(type) == 0)
                return info;
        return null;
    }
    public SupportViewController(int layoutID)
    {
        super(layoutID);
        //check user is guest and loginned;
        UserInfo currentUserInfo = UserInfo.loadUserWithType(5);

        int typeLogin = Utils.loadInt("lastLoginType");

        // Only recovery is offered unless four things hold: a type-5 user is stored, its map flag
        // is false, a current user exists, and the last login type was 5. In that case protect is
        // listed before recovery.
        if(currentUserInfo == null|| currentUserInfo.map || GTSDK.currentUserInfo() == null || typeLogin != 5)
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.title_guest_recovery_account), -1, "", R.color.white_text),
            };
        else
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(PROTECT_ACCOUNT, "PA", "Protect Account", -1, Utils.getString(R.string.title_guest_protect_account), -1, "", R.color.white_text),
                    new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.title_guest_recovery_account), -1, "", R.color.white_text),
            };
        // A 5 dp margin above and below each button; at density 2.0 this is 10 px.
        int pad = (int) (5.f * GTSDK.shared.density);

        final LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        final String [][] supportChannels = BootInfo.shared.supportChannels;

        // Each button is 40 dp tall, so 80 px at density 2.0, and fills the width with weight 1.
        int buttonHeight = (int) (40.0f * GTSDK.shared.density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight, 1f);
        params.setMargins(0, pad, 0, pad);

        // Buttons follow the order of supportChannels, not the order of the option list, and a
        // channel listed twice yields two buttons.
        for (final String[] item : supportChannels)
        {
            String type = item[0];
            final LoginInfo info = getSupportInfo(type);
            if (info != null)
            {
                Button btn = new Button(Utils.getActivity());
                btn.setBackgroundResource(R.drawable.draw_button);
                btn.setText(info.title);
                btn.setTextColor(Color.WHITE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Utils.printLog("Support adapter: " + info.adapter);
                        // The protect form is opened with false here, while the update form's
                        // cancel and success paths open it with true.
                        if (info.intType == PROTECT_ACCOUNT)
                            GTLoginManager.showProtectGuestForm(false);
                        else if (info.intType == RECOVERY_ACCOUNT)
                            GTLoginManager.showRecoveryGuestForm();
                    }
                });
                content.addView(btn, params);
            }
        }
    }

    @Override
    protected void setupLocalizable()
    {
        allowBackButton = true;
        TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_support);

        TextView lblBack = (TextView) view.findViewById(R.id.tvBack);
        lblBack.setText(R.string.button_back);

        View btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GTSDK.shared.dismissController();
            }
        });
    }
}
