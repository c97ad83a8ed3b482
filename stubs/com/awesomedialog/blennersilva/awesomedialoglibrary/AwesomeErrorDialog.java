/*
 * Stand-in for the dialog library's AwesomeErrorDialog: an error dialog with a single button
 * (hidden until its text is set) that runs its Closure when tapped.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.Button;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeErrorDialog extends BaseDialog<AwesomeErrorDialog> {

    private final Button button;

    public AwesomeErrorDialog(Context context) {
        super(context);
        button = addButton();
    }

    public AwesomeErrorDialog setButtonBackgroundColor(int colorRes) {
        button.setBackgroundColor(color(colorRes));
        return this;
    }

    public AwesomeErrorDialog setButtonText(String text) {
        setButtonText(button, text);
        return this;
    }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) {
        setButtonClick(button, closure);
        return this;
    }
}
