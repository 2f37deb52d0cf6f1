// Small stand-in for androidx.recyclerview (served only as an AAR whose resources Debian's aapt can't build).
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout and binds every item at once, unlike RecyclerView, which extends ViewGroup
 * and creates views only for visible positions.
 */
public class RecyclerView extends LinearLayout {
    private final List<ViewHolder> holders = new ArrayList<>();
    private LayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // setAdapter(null) throws here, unlike RecyclerView, which accepts null to clear the list.
        adapter.recyclerView = this;
        holders.clear();
        fill();
    }

    // Binds every item, reusing holders, in rows of the layout manager's span count.
    void fill() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ViewGroup) getChildAt(i)).removeAllViews();
        }
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int count = adapter.getItemCount();
        int spans = layoutManager.spans;
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i == holders.size()) {
                holders.add(adapter.onCreateViewHolder(this, adapter.getItemViewType(i)));
            }
            ViewHolder holder = holders.get(i);
            adapter.onBindViewHolder(holder, i);
            if (i % spans == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(spans);
                addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            if (spans > 1) {
                holder.itemView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            row.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                // Rebuilds at once here, unlike RecyclerView, which waits for the next layout
                // pass.
                recyclerView.fill();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        final int spans;

        LayoutManager(int spans) {
            this.spans = spans;
        }
    }
}
