/*
 * Robolectric tests of GroupActivity's home screen and of static BrowserHelper utilities. Each
 * test gets a freshly set-up activity with the main looper drained, so work posted during setup
 * has already run when the assertions execute. The activity is destroyed afterwards. The
 * home-screen tests check the navigation row, the status-bar spacer and user-agent switching. The
 * rest call the favicon, clipboard and download-URL helpers directly.
 */
package com.frame;

import android.content.*;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.frame.activity.GroupActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.BrowserHelper.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The expected order of the default navigation entries. Both the shown titles and the default
     * bookmark URLs are derived from it.
     */
    static final List<String> NAMES = Arrays.asList("vimeo", "dailymotion", "instagram", "twitter", "facebook");
    ActivityController<GroupActivity> c;
    GroupActivity a;

    @Before
    public void up() {
        c = Robolectric.buildActivity(GroupActivity.class).setup();
        a = c.get();
        // Runs tasks queued on the main looper during setup, such as list layout, before any test
        // looks at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void down() {
        c.destroy();
    }

    /**
     * Requires the navigation list to lay out all entries as one row child, and returns that row.
     * The row holds one child per entry.
     */
    private LinearLayout row() {
        ViewGroup nav = a.findViewById(R.id.rvNavigation);
        assertEquals(1, nav.getChildCount());
        return (LinearLayout) nav.getChildAt(0);
    }

    private List<String> urls() {
        List<String> l = new ArrayList<>();
        for (HistoryData d : HistoryManager.getInstance().getList("navigation")) {
            l.add(d.getUrl());
        }
        return l;
    }

    @Test
    public void start() {
        TextView menu = a.findViewById(R.id.tvHomeMenu);
        assertTrue(menu.isShown() && menu.hasOnClickListeners() && menu.length() > 0 && a.ivHomeBack.isShown());
        LinearLayout row = row();
        // A weight sum of 5 matches the five default entries in NAMES.
        assertEquals(5f, row.getWeightSum(), 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i).findViewById(R.id.tvTextBlock)).getText().toString());
        }
        assertEquals(NAMES, titles);
        assertTrue(a.webFragment.getView() instanceof WebView && a.webFragment.getView().isShown());
    }

    @Test
    public void defaultBookmarks() {
        List<String> l = urls();
        assertEquals(5, l.size());
        for (int i = 0; i < 5; i++) {
            assertEquals("https://www." + NAMES.get(i) + ".com", l.get(i));
        }
        // Setting up a second activity must not add the defaults again once the list already holds
        // entries, so the URLs stay the same five.
        Robolectric.buildActivity(GroupActivity.class).setup().destroy();
        assertEquals(l, urls());
    }

    @Test
    public void statusBar() {
        Resources r = a.getResources();
        // Reads the platform's status_bar_height dimension by name. The spacer view must match it
        // both in its layout params and in its laid-out height.
        int h = r.getDimensionPixelSize(r.getIdentifier("status_bar_height", "dimen", "android"));
        View v = a.findViewById(R.id.vStatusBar);
        assertTrue(h > 0);
        assertEquals(h, v.getLayoutParams().height);
        assertEquals(h, v.getHeight());
    }

    @Test
    public void userAgent() {
        WebView web = (WebView) a.webFragment.getView();
        // Clicking the first navigation cell loads the vimeo URL with the default user agent still
        // in place.
        row().getChildAt(0).performClick();
        assertEquals("https://www.vimeo.com", shadowOf(web).getLastLoadedUrl());
        assertEquals(AppConfig.defaultUserAgent, web.getSettings().getUserAgentString());
        // Turning on key_desk_mode has its effect on the next load through postAction: that load
        // switches the WebView to a desktop agent containing the Windows string.
        SpUtil.put("key_desk_mode", true);
        a.webFragment.postAction("type_load_url", "https://a.com/", "");
        assertEquals("https://a.com/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().contains("(Windows NT 6.1; WOW64)"));
    }

    @Test
    public void faviconUrl() {
        // The favicon URL keeps the scheme and host and drops the path and query. A host with no
        // scheme gets http. Empty or unparseable input gives an empty string.
        assertEquals("https://m.site.com/favicon.ico", getFaviconUrl("https://m.site.com/watch?v=1"));
        assertEquals("http://www.site.org/favicon.ico", getFaviconUrl("www.site.org/a/b"));
        assertEquals("", getFaviconUrl(""));
        assertEquals("", getFaviconUrl("not a url"));
    }

    @Test
    public void clipboard() {
        assertEquals("", getClipboardText());
        copyToClipboard("https://b.com/x");
        assertEquals("https://b.com/x", getClipboardText());
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://c/1")));
        assertEquals("", getClipboardText());
    }

    @Test
    public void downloadUrl() {
        // http, https and magnet links count as downloadable; ftp and the empty string do not.
        assertTrue(isDownloadUrl("http://a.com/v.mp4") && isDownloadUrl("https://a.com") && isDownloadUrl("magnet:?xt=urn:btih:1"));
        assertFalse(isDownloadUrl("ftp://a.com/f") || isDownloadUrl(""));
    }
}
