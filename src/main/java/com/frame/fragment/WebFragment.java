/*
 * Fragment whose whole view is a WebView it creates itself. After each finished page it stores the
 * URL, title and favicon address in HistoryManager as type 'history'. It then posts a refresh
 * event, which GroupActivity answers by rebuilding its recent list. postAction only responds to
 * 'type_load_url'; any other type does nothing.
 */
package com.frame.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.frame.dataclass.bean.Event;

import unnamed.BrowserHelper;
import unnamed.EventDispatcher;
import unnamed.HistoryManager;

/**
 * The home screen's browser: loads what it is told and records each finished page as a recent visit.
 */
public class WebFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished page inserts a new row, so a URL visited twice appears twice;
                // this runs a database write on the main thread.
                HistoryManager.getInstance().add(url, view.getTitle(), BrowserHelper.getFaviconUrl(url), "history");
                EventDispatcher.getInstance().post(new Event("event_action_refresh_recent"));
            }
        });
        return webView;
    }

    public void postAction(String type, String url, String extra) {
        // webView is assigned in onCreateView, so this must not be called before the fragment's
        // view exists.
        if ("type_load_url".equals(type)) {
            // The user agent is applied on every load request, not once when the WebView is
            // created.
            webView.getSettings().setUserAgentString(BrowserHelper.getUserAgent());
            webView.loadUrl(url);
        }
    }
}
