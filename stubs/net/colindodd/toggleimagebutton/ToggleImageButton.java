/* Stand-in for the toggle-image-button library's ToggleImageButton: a checkable button with no
 * text whose image is a green dot when checked and a grey dot when not. A tap flips it. */
package net.colindodd.toggleimagebutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class ToggleImageButton extends CompoundButton {

    public ToggleImageButton(Context context) {
        this(context, null);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a button style a view is not clickable, and an unclickable view never gets the
        // tap that toggles it.
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL);

        int size = (int) (32 * getResources().getDisplayMetrics().density);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, dot(0xFF43A047, size));
        states.addState(new int[]{}, dot(0xFF9E9E9E, size));
        setButtonDrawable(states);
    }

    private static GradientDrawable dot(int color, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }
}
