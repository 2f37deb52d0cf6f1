/*
 * Home screen activity that fills two lists from HistoryManager, using the 'history' rows and the
 * 'navigation' rows. Each list is rebuilt by giving its RecyclerView a new adapter. It listens on
 * EventDispatcher from onCreate to onDestroy. Events posted elsewhere, for example by WebFragment
 * after every finished page, trigger a list refresh or make the fragment load a URL.
 */
package com.frame.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frame.R;
import com.frame.dataclass.bean.Event;
import com.frame.fragment.WebFragment;

import unnamed.BrowserHelper;
import unnamed.EventDispatcher;
import unnamed.HistoryManager;

/**
 * The home screen: web view, menu, recent visits and the quick-navigation grid.
 */
public class GroupActivity extends BaseActivity implements EventDispatcher.Listener {

    public ImageView ivHomeBack;
    public WebFragment webFragment;
    private RecyclerView rvRecent;
    private RecyclerView rvNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        BrowserHelper.fitViewHeight(findViewById(R.id.vStatusBar));
        ivHomeBack = findViewById(R.id.ivHomeBack);
        // Looked up in the inflated layout, so this only works after setContentView; it uses the
        // framework fragment manager because WebFragment extends android.app.Fragment.
        webFragment = (WebFragment) getFragmentManager().findFragmentById(R.id.webFragment);
        findViewById(R.id.tvHomeMenu).setOnClickListener(v -> BrowserHelper.createHomeMenu(this).show());
        rvRecent = findViewById(R.id.rvRecent);
        rvRecent.setLayoutManager(new LinearLayoutManager(this));
        rvNavigation = findViewById(R.id.rvNavigation);
        // Five columns per row in the navigation grid.
        rvNavigation.setLayoutManager(new GridLayoutManager(this, 5));
        // Default bookmarks are added before refreshBookmark reads the 'navigation' list, so the
        // first grid built already includes them.
        BrowserHelper.addDefaultBookmarks();
        refreshRecent();
        refreshBookmark();
        BrowserHelper.fetchRemoteConfig(this, null);
        // EventDispatcher keeps a strong reference to this activity until the unregister in
        // onDestroy. Until then every posted Event reaches onEvent on the main thread.
        EventDispatcher.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops events from reaching the activity after it is
        // destroyed.
        EventDispatcher.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Event event) {
        // Action strings must match exactly those posted elsewhere; any other action is ignored.
        switch (event.action) {
            case "event_action_refresh_recent":
                refreshRecent();
                break;
            case "event_action_refresh_bookmark":
                refreshBookmark();
                break;
            case "event_action_browse_url":
                // For this action event.data must be a String URL; a value of another type fails
                // the cast here.
                webFragment.postAction("type_load_url", (String) event.data, "");
                break;
        }
    }

    private void refreshRecent() {
        // Builds a new adapter from a fresh query each time, newest rows first, instead of
        // updating the previous one.
        rvRecent.setAdapter(BrowserHelper.createRecentVisitAdapter(this, HistoryManager.getInstance().getList("history")));
    }

    private void refreshBookmark() {
        // Same approach as refreshRecent, for the 'navigation' rows shown in the grid.
        rvNavigation.setAdapter(BrowserHelper.createBlockListAdapter(this, HistoryManager.getInstance().getList("navigation")));
    }
}
