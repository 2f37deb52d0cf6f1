/*
 * Generic RecyclerView adapter over a list with a single item layout. It inflates that layout into
 * a RecyclerHolder and leaves filling each row to convert. convert receives the holder, view type,
 * position and item. The list is stored by reference, so later changes show only after the caller
 * notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder> {
    private final Context context;
    private final List<T> data;
    private final int layoutId;

    public RecyclerAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; parent only
        // supplies the layout params.
        return new RecyclerHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerHolder holder, int position) {
        // The view type is 0 unless a subclass overrides getItemViewType.
        convert(holder, getItemViewType(position), position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public abstract void convert(RecyclerHolder helper, int viewType, int position, T data);
}
