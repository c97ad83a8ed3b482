/*
 * Stand-in for the dialog library's AwesomeInfoDialog: an info dialog with a neutral and a
 * positive button, each hidden until its text is set and each running its own Closure when
 * tapped.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeInfoDialog extends BaseDialog<AwesomeInfoDialog> {

    private final Button neutralButton;
    private final Button positiveButton;

    /**
     * Only a neutral and a positive button exist here; the library's AwesomeInfoDialog also offers
     * a negative one.
     */
    public AwesomeInfoDialog(Context context) {
        super(context);
        neutralButton = addButton();
        positiveButton = addButton();
    }

    public AwesomeInfoDialog setPositiveButtonbackgroundColor(int colorRes) {
        positiveButton.setBackgroundColor(color(colorRes));
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonText(String text) {
        setButtonText(positiveButton, text);
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonTextColor(int colorRes) {
        positiveButton.setTextColor(color(colorRes));
        return this;
    }

    public AwesomeInfoDialog setPositiveButtonClick(Closure closure) {
        setButtonClick(positiveButton, closure);
        return this;
    }

    public AwesomeInfoDialog setNeutralButtonbackgroundColor(int colorRes) {
        neutralButton.setBackgroundColor(color(colorRes));
        return this;
    }

    public AwesomeInfoDialog setNeutralButtonText(String text) {
        setButtonText(neutralButton, text);
        return this;
    }

    public AwesomeInfoDialog setNeutralButtonTextColor(int colorRes) {
        neutralButton.setTextColor(color(colorRes));
        return this;
    }

    public AwesomeInfoDialog setNeutralButtonClick(Closure closure) {
        setButtonClick(neutralButton, closure);
        return this;
    }
}
