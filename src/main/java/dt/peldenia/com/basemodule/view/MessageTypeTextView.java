/*
 * Sets the label's text to a service name and picks its text colour from the catalog code, with
 * one colour per group of known codes.
 */
package dt.peldenia.com.basemodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label for a service: its name, coloured by the service's catalog code.
 */
public class MessageTypeTextView extends TextView {

    public MessageTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String catalogcode, String servicename) {
        setText(servicename);
        int color;
        // Codes are compared by calling equals on the literal, so a null code reaches the last
        // branch. The three phone-like codes share one colour, and any unknown code gets the
        // default colour.
        if ("specialty".equals(catalogcode)) {
            color = 0xFF42A5F5;
        } else if ("phone".equals(catalogcode) || "rlphone".equals(catalogcode) || "reservationCall".equals(catalogcode)) {
            color = 0xFFFFA726;
        } else if ("video".equals(catalogcode)) {
            color = 0xFF039BE5;
        } else if ("guidance".equals(catalogcode)) {
            color = 0xFF7E57C2;
        } else {
            color = 0xFF2BB673;
        }
        setTextColor(color);
    }
}
