/*
 * Builds the app's dialogs from the awesome dialog library. Every dialog shares the primary-colour
 * circle, a white icon and cancelable behaviour. showTitleContent and showChoice return their
 * dialogs without displaying them, so callers must call show(), as ExtractFileInBackground does
 * for errors. showTitleContentWithProgress displays its dialog at once and returns the Dialog that
 * show() yields, which callers can later dismiss.
 */
package com.zalronor.moboptimizer.utils;

import android.app.Dialog;
import android.content.Context;

import com.zalronor.moboptimizer.R;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class UtilsDialog {

    public static AwesomeErrorDialog showTitleContent(Context context, String title, String content) {
        final AwesomeErrorDialog dialog = new AwesomeErrorDialog(context);
        // An error dialog with a single button labelled with the platform's localized OK string.
        dialog.
                setTitle(title)
                .setMessage(content)
                .setColoredCircle(R.color.colorPrimary)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(true)
                .setButtonBackgroundColor(R.color.colorAccent)
                .setButtonText(context.getResources().getString(android.R.string.ok))
                .setErrorButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        // The OK button hides the dialog; the variable is final so this closure
                        // can refer to it.
                        dialog.hide();
                    }
                });
        return dialog;
    }

    /**
     * An info dialog with a positive "OK" and a neutral "Cancel" button, both on the accent colour
     * with white text.
     */
    public static AwesomeInfoDialog showChoice(Context context, String title, String content) {
        final AwesomeInfoDialog dialog = new AwesomeInfoDialog(context);
        dialog
                .setTitle(title)
                .setMessage(content)
                .setColoredCircle(R.color.colorPrimary)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(true)
                .setPositiveButtonbackgroundColor(R.color.colorAccent)
                .setPositiveButtonText("OK")
                .setPositiveButtonTextColor(R.color.white)
                .setNeutralButtonbackgroundColor(R.color.colorAccent)
                .setNeutralButtonText("Cancel")
                .setNeutralButtonTextColor(R.color.white)
                .setNeutralButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        // Only the neutral Cancel button gets a click action here, and it hides
                        // the dialog.
                        dialog.hide();
                    }
                });
        return dialog;
    }

    /**
     * This dialog has no buttons, so the user can close it only by cancelling; otherwise the
     * caller dismisses the returned Dialog.
     */
    public static Dialog showTitleContentWithProgress(Context context, String title, String content) {
        final AwesomeInfoDialog dialog = new AwesomeInfoDialog(context);
        dialog.
                setTitle(title)
                .setMessage(content)
                .setColoredCircle(R.color.colorPrimary)
                .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                .setCancelable(true);
        // Unlike the other two methods, this one displays the dialog before returning it.
        return dialog.show();
    }
}
