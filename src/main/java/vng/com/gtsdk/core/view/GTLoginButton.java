/*
 * Builds a login option view from a LoginInfo by inflating an icon-and-title layout into itself.
 * It then applies the title, text colour, icon and background taken from that info.
 */
package vng.com.gtsdk.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.LoginInfo;

public class GTLoginButton extends LinearLayout {

    public LoginInfo loginInfo;

    public GTLoginButton(Context context, LoginInfo loginInfo) {
        super(context);

        this.loginInfo = loginInfo;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gt_button_icon, this, true);

        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(loginInfo.title);
        // textColor and backgroundColor are resource ids, resolved through resources rather than
        // used as raw colour values.
        lblTitle.setTextColor(getResources().getColor(loginInfo.textColor));

        ImageView imgIcon = (ImageView) findViewById(R.id.imageView);
        // An icon of -1 means no icon, and the image view is then removed from layout with GONE.
        if (loginInfo.icon != -1) {
            imgIcon.setImageResource(loginInfo.icon);
        } else {
            imgIcon.setVisibility(View.GONE);
        }

        setBackgroundResource(loginInfo.backgroundColor);
    }
}
