// Small stand-in for androidx.recyclerview (served only as an AAR whose resources Debian's aapt can't build).
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
        super(1);
    }
}
