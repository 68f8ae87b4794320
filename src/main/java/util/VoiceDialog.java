/*
 * Builds a themed dialog from a fixed layout with a title and up to two buttons. Callers set text
 * and listeners through the chained Builder setters, then call create. create inflates the layout,
 * fills in the title and buttons, and hides any button that has no text. If both buttons are
 * hidden, it also hides their row. Each button listener receives the dialog together with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.sharedpraking.R;

public class VoiceDialog extends Dialog {
    public VoiceDialog(Context context, int theme) {
            super(context, theme);
    }

    public VoiceDialog(Context context) {
            super(context);
    }

    /**
     * Holds the values the caller sets. Nothing is read until create runs, so setters may be
     * called in any order.
     */
    public static class Builder {
            private Context context;
            private String title;
            private String message;
            private String positiveButtonText;
            private String negativeButtonText;
            private View contentView;
            /**
             * These listener fields are read later by the anonymous click handlers built in
             * create, not at the moment they are set.
             */
            DialogInterface.OnClickListener positiveButtonClickListener,
                            negativeButtonClickListener;


            public Builder(Context context) {
                    this.context = context;
            }

            public Builder setMessage(String message) {
                    this.message = message;
                    return this;
            }

            public Builder setMessage(int message) {
                    // The cast holds only for plain resource text. A resource with styling spans
                    // makes getText return a non-String CharSequence, and the cast then throws
                    // ClassCastException.
                    this.message = (String) context.getText(message);
                    return this;
            }

            public Builder setTitle(int title) {
                    this.title = (String) context.getText(title);
                    return this;
            }

            public Builder setTitle(String title) {
                    this.title = title;
                    return this;
            }

            public Builder setContentView(View v) {
                    this.contentView = v;
                    return this;
            }

            public Builder setPositiveButton(int positiveButtonText,
                            DialogInterface.OnClickListener listener) {
                    // The same cast precondition as setMessage(int) applies to this resource-id
                    // overload.
                    this.positiveButtonText = (String) context
                                    .getText(positiveButtonText);
                    this.positiveButtonClickListener = listener;
                    return this;
            }

            public Builder setPositiveButton(String positiveButtonText,
                            DialogInterface.OnClickListener listener) {
                    this.positiveButtonText = positiveButtonText;
                    this.positiveButtonClickListener = listener;
                    return this;
            }

            public Builder setNegativeButton(int negativeButtonText,
                            DialogInterface.OnClickListener listener) {
                    this.negativeButtonText = (String) context
                                    .getText(negativeButtonText);
                    this.negativeButtonClickListener = listener;
                    return this;
            }

            public Builder setNegativeButton(String negativeButtonText,
                            DialogInterface.OnClickListener listener) {
                    this.negativeButtonText = negativeButtonText;
                    this.negativeButtonClickListener = listener;
                    return this;
            }

            /**
             * Each call builds a new VoiceDialog from the builder's current state. Calling it
             * twice gives two independent dialogs that share the same listener objects.
             */
            public VoiceDialog create() {
                    LayoutInflater inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final VoiceDialog dialog = new VoiceDialog(context,
                                    R.style.Dialog);
                    // A tap outside the dialog leaves it open. Cancelling with the back key is not
                    // turned off here.
                    dialog.setCanceledOnTouchOutside(false);
                    View layout = inflater.inflate(com.example.sharedpraking.R.layout.voice_dialog_layout, null);
                    dialog.addContentView(layout, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ((TextView) layout.findViewById(com.example.sharedpraking.R.id.title)).setText(title);
                    // set the confirm button
                    if (positiveButtonText != null) {
                            ((Button) layout.findViewById(com.example.sharedpraking.R.id.positiveButton))
                                            .setText(positiveButtonText);
                            // If text is set but the listener is null, the button is still shown
                            // but does nothing on tap. Tapping never dismisses the dialog by
                            // itself, so the listener has to call dismiss if it wants the dialog
                            // to close.
                            if (positiveButtonClickListener != null) {
                                    ((Button) layout.findViewById(com.example.sharedpraking.R.id.positiveButton))
                                                    .setOnClickListener(new View.OnClickListener() {
                                                            public void onClick(View v) {
                                                                    positiveButtonClickListener.onClick(
                                                                                    dialog,
                                                                                    DialogInterface.BUTTON_POSITIVE);
                                                            }
                                                    });
                            }
                    } else {
                            // if no confirm button just set the visibility to GONE
                            layout.findViewById(com.example.sharedpraking.R.id.positiveButton).setVisibility(
                                            View.GONE);
                    }
                    // set the cancel button
                    if (negativeButtonText != null) {
                            ((Button) layout.findViewById(com.example.sharedpraking.R.id.negativeButton))
                                            .setText(negativeButtonText);
                            // Same rule as the confirm button: visible with no handler when the
                            // listener is null, and no automatic dismiss on tap.
                            if (negativeButtonClickListener != null) {
                                    ((Button) layout.findViewById(com.example.sharedpraking.R.id.negativeButton))
                                                    .setOnClickListener(new View.OnClickListener() {
                                                            public void onClick(View v) {
                                                                    negativeButtonClickListener.onClick(
                                                                                    dialog,
                                                                                    DialogInterface.BUTTON_NEGATIVE);
                                                            }
                                                    });
                            }
                    } else {
                            // if no cancel button just set the visibility to GONE
                            layout.findViewById(com.example.sharedpraking.R.id.negativeButton).setVisibility(
                                            View.GONE);
                    }
                    // Both checks read the visibility set just above. Only when both buttons are
                    // GONE is the whole button row hidden, so no empty strip is left below the
                    // title.
                    if ((layout.findViewById(com.example.sharedpraking.R.id.negativeButton).getVisibility() == View.GONE)
                                    && (layout.findViewById(com.example.sharedpraking.R.id.positiveButton)
                                                    .getVisibility() == View.GONE)) {
                            layout.findViewById(com.example.sharedpraking.R.id.layout_btn).setVisibility(View.GONE);
                    }
                    // The filled layout becomes the dialog's whole content, replacing the copy
                    // that addContentView added earlier.
                    dialog.setContentView(layout);
                    return dialog;
            }

    }
}
