/*
 * Stand-in for the dialog library's shared builder behind AwesomeErrorDialog and
 * AwesomeInfoDialog: builds a real android.app.Dialog in code (a coloured circle holding a tinted
 * icon, a title, a message and a row of buttons). The setters return the concrete dialog type so
 * they can be chained.
 */
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public abstract class BaseDialog<T extends BaseDialog<T>> {

    protected final Context context;
    private final Dialog dialog;
    private final GradientDrawable circle;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttonRow;

    protected BaseDialog(Context context) {
        this.context = context;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));

        circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.GRAY);
        FrameLayout circleView = new FrameLayout(context);
        circleView.setBackground(circle);
        icon = new ImageView(context);
        circleView.addView(icon, new FrameLayout.LayoutParams(dp(40), dp(40), Gravity.CENTER));
        root.addView(circleView, new LinearLayout.LayoutParams(dp(72), dp(72)));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setPadding(0, dp(12), 0, dp(4));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(16);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(0, 0, 0, dp(12));
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        root.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(String text) {
        title.setText(text);
        return self();
    }

    public T setMessage(String text) {
        message.setText(text);
        return self();
    }

    /** Fills the circle with the colour resource. */
    public T setColoredCircle(int colorRes) {
        circle.setColor(color(colorRes));
        return self();
    }

    /** Puts the drawable resource in the circle, tinted with the colour resource. */
    public T setDialogIconAndColor(int drawableRes, int colorRes) {
        icon.setImageResource(drawableRes);
        icon.setColorFilter(color(colorRes), PorterDuff.Mode.SRC_IN);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /** Shows the dialog and returns it, so the caller can dismiss it later. */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /** Dismisses the dialog. */
    public void hide() {
        dialog.dismiss();
    }

    /** Adds a button to the row; it stays hidden until its text is set. */
    protected Button addButton() {
        Button button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(dp(4), 0, dp(4), 0);
        buttonRow.addView(button, params);
        return button;
    }

    protected void setButtonText(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    /** The button runs the closure when tapped; a null closure makes it do nothing. */
    protected void setButtonClick(Button button, final Closure closure) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closure != null)
                    closure.exec();
            }
        });
    }

    protected int color(int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
