/*
 * Builds a non-cancelable alert dialog from a Builder holding a title, a message and an ordered
 * list of buttons, each pairing a label with an optional GTDialogAction. The caller fills the
 * Builder, hands it over with setBuilder and then shows the dialog. onCreate reads the Builder to
 * set the texts and adds one equally weighted button per entry to the button row. Each button runs
 * its action, if any, and then dismisses the dialog.
 */
package vng.com.gtsdk.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vng.com.gtsdk.R;

public class GTDialog extends AlertDialog {

    /**
     * Read in onCreate without a null check, so setBuilder must be called before the dialog is
     * first shown.
     */
    private Builder builder;

    public GTDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private String title;
        private String message;
        private List<GTDialogButton> buttons;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            buttons = new ArrayList<GTDialogButton>();
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Appends rather than replaces: each call adds another button, and buttons are laid out in
         * call order.
         */
        public void setPositiveButton(String title, GTDialogAction action) {
            GTDialogButton btn = new GTDialogButton(title, action);
            buttons.add(btn);
        }

        private class GTDialogButton {
            public String title;
            public GTDialogAction action;

            public GTDialogButton(String title, GTDialogAction action) {
                this.title = title;
                this.action = action;
            }
        }
    }

    public interface GTDialogAction {
        void handle();
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.gt_dialog);

        final TextView lblTitle = (TextView)findViewById(R.id.lblTitle);
        TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
        LinearLayout viewButton = (LinearLayout)findViewById(R.id.viewButton);

        // A null title falls back to a string resource. A null message is written back into the
        // Builder as an empty string.
        if (builder.title == null) {
            lblTitle.setText(R.string.title_annouce);
        } else {
            lblTitle.setText(builder.title);
        }

        if (builder.message == null) {
            builder.message = "";
        }

        lblMessage.setText(builder.message);

        int index = 0;
        // With no buttons lastIndex is -1 and the loop does not run. With one button it is 0, and
        // no margins are set.
        int lastIndex = builder.buttons.size() - 1;
        for (final GTDialog.Builder.GTDialogButton info: builder.buttons) {
            Button btn = new Button(builder.context);
            btn.setBackgroundResource(R.drawable.gt_diablog_button);
            btn.setText(info.title);
            btn.setTextColor(Color.WHITE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.action != null) {
                        info.action.handle();
                    }
                    dismiss();
                }
            });

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Puts a 1 px margin on each inner edge, so neighbours end up 2 px apart. For three
            // buttons, index 0 gets a right margin, index 1 gets both sides and index 2 gets a
            // left margin.
            if (lastIndex != 0) {
                if (index == 0) {
                    buttonParams.setMargins(0, 0, 1, 0);
                } else if (index == lastIndex) {
                    buttonParams.setMargins(1, 0, 0, 0);
                } else {
                    buttonParams.setMargins(1, 0, 1, 0);
                }
            }

            viewButton.addView(btn, buttonParams);
            index++;
        }
    }
}
