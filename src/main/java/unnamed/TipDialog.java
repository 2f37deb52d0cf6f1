/*
 * Wraps AlertDialog.Builder to build either a plain message dialog or one with an editable text
 * field. Button presses go to a listener that receives the dialog and a string. The string is read
 * at click time, either from the field or from the stored message. Title, message and buttons must
 * be set before create, which builds the dialog from the wrapped builder.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class TipDialog {
    public enum Type { TYPE_INPUT, TYPE_SIMPLE }

    public interface OnClickListener {
        void onClick(Dialog dialog, String text);
    }

    // TYPE_INPUT shows the message in an EditText and hands on the typed text; TYPE_SIMPLE hands on the message.
    public static class Builder {
        private final AlertDialog.Builder builder;
        private final EditText input;
        private String message;

        public Builder(Context context, Type type) {
            builder = new AlertDialog.Builder(context);
            // A null input marks the simple type. Every later branch tests input rather than the
            // type.
            input = type == Type.TYPE_INPUT ? new EditText(context) : null;
            if (input != null) {
                builder.setView(input);
            }
        }

        public void setTitle(int title) {
            builder.setTitle(title);
        }

        public void setMessage(String message) {
            this.message = message;
            // In input mode the message becomes the field's editable initial text instead of the
            // dialog body. The message is also kept for the simple-mode listener.
            if (input != null) {
                input.setText(message);
            } else {
                builder.setMessage(message);
            }
        }

        public void setMessageRes(int res) {
            // The resource is resolved through the builder's context, which is the one passed to
            // the constructor.
            setMessage(builder.getContext().getString(res));
        }

        public void setPositiveButton(int text, OnClickListener listener) {
            builder.setPositiveButton(text, wrap(listener));
        }

        public void setNegativeButton(int text, OnClickListener listener) {
            builder.setNegativeButton(text, wrap(listener));
        }

        public Dialog create() {
            return builder.create();
        }

        private DialogInterface.OnClickListener wrap(OnClickListener listener) {
            // A null listener gives the button no listener of its own. Otherwise the text is read
            // when the button is pressed, so whatever the user typed is passed on. In the rename
            // test, typing "new" delivers "new". The cast holds because the DialogInterface passed
            // in is the created AlertDialog.
            return listener == null ? null : (dialog, which) ->
                    listener.onClick((Dialog) dialog, input == null ? message : input.getText().toString());
        }
    }
}
