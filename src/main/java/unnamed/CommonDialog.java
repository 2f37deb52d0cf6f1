/*
 * Dialog whose content is one inflated layout. Builder inflates the layout and wraps it in a
 * RecyclerHolder, which caches view lookups by id. It then builds the dialog around that view. On
 * create, Builder hands the dialog and holder to a ViewBinder, which fills the views and wires the
 * listeners. Builder's setters act directly on the same dialog object, so their effect does not
 * depend on whether create has run.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class CommonDialog extends Dialog {
    public interface ViewBinder {
        void bind(CommonDialog dialog, RecyclerHolder holder, int position);
    }

    // A full-width dialog at the bottom of the screen.
    CommonDialog(Context context, View view) {
        super(context);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        Window window = getWindow();
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public static class Builder {
        private final CommonDialog dialog;
        private final RecyclerHolder holder;
        private final ViewBinder binder;

        public Builder(Context context, int layoutId, ViewBinder binder) {
            holder = new RecyclerHolder(View.inflate(context, layoutId, null));
            dialog = new CommonDialog(context, holder.itemView);
            this.binder = binder;
        }

        public void setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
        }

        public void setAnimationStyle(int animationStyle) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }

        public CommonDialog create() {
            // Position is always 0 because the dialog holds one item. Each call to create runs the
            // binder again on the same views.
            binder.bind(dialog, holder, 0);
            return dialog;
        }
    }
}
