/*
 * PopupWindow version of CommonDialog. Builder inflates a layout into a RecyclerHolder and creates
 * the popup around that layout's root view. create() then passes the popup, the holder and any
 * object given to setData to a ViewBinder. The popup starts with width and height 0, and setSize
 * gives it its size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class CommonPopupWindow extends PopupWindow {
    private final Context context;

    public interface ViewBinder {
        void bind(CommonPopupWindow popup, RecyclerHolder holder, Object data);
    }

    CommonPopupWindow(Context context, View view) {
        // focusable=true, so the popup takes focus while it is shown.
        super(view, 0, 0, true);
        this.context = context;
        // Together with the background drawable set next, lets a touch outside the popup dismiss
        // it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public Context getContext() {
        // PopupWindow has no context accessor of its own, so this returns the context the popup
        // was built with.
        return context;
    }

    public static class Builder {
        private final CommonPopupWindow popup;
        private final RecyclerHolder holder;
        private final ViewBinder binder;
        /**
         * Stays null unless setData is called before create; it is passed to the binder unchanged.
         */
        private Object data;

        public Builder(Context context, int layoutId, ViewBinder binder) {
            holder = new RecyclerHolder(View.inflate(context, layoutId, null));
            popup = new CommonPopupWindow(context, holder.itemView);
            this.binder = binder;
        }

        public void setSize(int width, int height) {
            popup.setWidth(width);
            popup.setHeight(height);
        }

        public void setData(Object data) {
            this.data = data;
        }

        public CommonPopupWindow create() {
            binder.bind(popup, holder, data);
            return popup;
        }
    }
}
