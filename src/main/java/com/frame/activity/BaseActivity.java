/*
 * Base for the app's activities. It offers short toasts and one loading dialog that is reused
 * across calls. It also keeps a set of Rx subscriptions that ends when the activity is destroyed.
 * postRequest is static and needs no activity. It reads T from the callback's class, sends a form
 * POST on a new thread, parses the reply with Gson, and posts the result to the main looper.
 */
package com.frame.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.frame.httputils.HttpUtil2;

import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import unnamed.HttpCallback;
import unnamed.LogUtil;

public class BaseActivity extends Activity {

    /**
     * Holds subscriptions passed to addDisposable until onDestroy disposes them all; once
     * disposed, CompositeDisposable disposes anything added later at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog loadingDialog;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Created on first use and then reused, so repeated showLoading calls show the same dialog
        // instead of stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Ends every subscription added through addDisposable before the framework tears the
        // activity down.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Posts the params as a form body, values as given, and hands the parsed JSON answer to the
     * callback on the main thread.
     */
    public static <T> void postRequest(String url, Map<String, Object> params, HttpCallback<T> callback) {
        // T is read from the generic superclass of the callback's class. The callback must
        // therefore be a class that directly extends HttpCallback with a concrete type argument.
        // For example, new HttpCallback<DataClass>(...){...} gives DataClass. Otherwise this cast
        // or index throws here, on the caller's thread, before any request starts.
        Class<T> type = (Class<T>) ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        new Thread(() -> {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Joins key=value pairs with '&' in the map's iteration order, using each value's
                // toString; {a=1, b=x} gives a=1&b=x, and an empty map sends an empty body.
                body.append(body.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    // The body is written as UTF-8, and the stream is closed before the response
                    // is read.
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // The \A delimiter makes next() return the whole response as one string. An empty
                // response makes next() throw, which lands in the catch below. Malformed JSON
                // makes parsingJson return null, and that null still reaches onSuccess.
                T result = HttpUtil2.parsingJson(type, new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // onSuccess runs on the main thread, so it may update views.
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // Any failure is only logged, and onSuccess is not called; this includes
                // connection errors, an error status (getInputStream throws for it) and an empty
                // body.
                LogUtil.e("postRequest", url + " " + e);
            }
        }).start();
    }
}
