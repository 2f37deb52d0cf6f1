/*
 * Subclasses must name T concretely, because postRequest reads T from the subclass's generic
 * superclass.
 */
package unnamed;

import android.content.Context;

/** BaseActivity.postRequest parses the answer into T and hands it to onSuccess. */
public abstract class HttpCallback<T> {
    public HttpCallback(Context context, boolean showLoading) {
    }

    public abstract void onSuccess(T t);
}
