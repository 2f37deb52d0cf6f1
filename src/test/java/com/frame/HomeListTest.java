/*
 * Robolectric tests of the home screen's recent-visit list and navigation grid. They cover clicks,
 * popup menus and bookmark editing, and the favicons fetched from a local HttpServer. Each test
 * starts a GroupActivity and keeps its web view, and the server is stopped afterwards if a test
 * started one. The helpers locate grid cells, click items in the latest popup window and check the
 * AddBookmarkActivity intent those items start.
 */
package com.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.frame.activity.*;
import com.frame.dataclass.bean.Event;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListTest {
    private ActivityController<GroupActivity> c;
    private GroupActivity a;
    private WebView web;
    private HttpServer srv;

    @Before
    public void up() {
        c = Robolectric.buildActivity(GroupActivity.class).setup();
        a = c.get();
        web = (WebView) a.webFragment.getView();
    }

    @After
    public void down() {
        c.destroy();
        if (srv != null) {
            srv.stop(0);
        }
    }

    private View cell(int id, int i) {
        // The navigation grid holds 5 cells per row, and the other lists hold one item per row.
        // For i = 4 in navigation this gives row 0, column 4. A missing cell yields null, because
        // getChildAt returns null out of range.
        int span = id == R.id.rvNavigation ? 5 : 1;
        return ((ViewGroup) ((ViewGroup) a.findViewById(id)).getChildAt(i / span)).getChildAt(i % span);
    }

    private View pop(int item) {
        // Requires the latest popup window to be showing, clicks the item, and returns the content
        // view for further checks.
        var p = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(item).performClick();
        return p.getContentView();
    }

    /**
     * The next started activity must be AddBookmarkActivity, carrying historyData with the URL and
     * the type extra. Recent entries pass no type, and navigation edits pass "edit".
     */
    private void started(String url, String type) {
        var i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(AddBookmarkActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(url, ((HistoryData) i.getSerializableExtra("historyData")).getUrl());
        assertEquals(type, i.getStringExtra("type"));
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void recent() {
        String url = "http://m.v.test/a";
        var client = shadowOf(web).getWebViewClient();
        web.loadUrl("http://v.test/a");
        // redirected
        client.onPageFinished(web, url);
        client.onPageFinished(web, "http://t.test/");
        View row = cell(R.id.rvRecent, 1), menu = row.findViewById(R.id.ivPvMenu);
        assertEquals("http://v.test/a", text(row, R.id.tvVisitName));
        assertEquals(url, text(row, R.id.tvVisitUrl));
        // The entry shows the requested URL as its name and the final URL as its address. The
        // placeholder letter M is the uppercase first character of the host.
        assertEquals("M", text(row, R.id.tvIconDefText));
        row.performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Opening the entry loads its final URL and switches the home back icon to back_black.
        assertEquals(R.drawable.back_black, shadowOf(a.ivHomeBack.getDrawable()).getCreatedFromResId());
        menu.performClick();
        // The row menu copies the link, which also shows the copy toast, then bookmarks it, then
        // deletes it. After the delete only the t.test entry is left.
        pop(R.id.llCopyLink);
        assertEquals(url, BrowserHelper.getClipboardText());
        assertEquals(a.getString(R.string.copy_succeed), ShadowToast.getTextOfLatestToast());
        menu.performClick();
        pop(R.id.llAddBookmark);
        started(url, null);
        menu.performClick();
        pop(R.id.llDelete);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.rvRecent)).getChildCount());
        assertEquals("http://t.test/", text(cell(R.id.rvRecent, 0), R.id.tvVisitUrl));
    }

    @Test
    public void navigation() {
        String[] titles = {"vimeo", "dailymotion", "instagram", "twitter", "facebook"};
        for (int i = 0; i < 5; i++) {
            View t = cell(R.id.rvNavigation, i), iv = t.findViewById(R.id.ivIconBlock);
            assertEquals(titles[i], text(t, R.id.tvTextBlock));
            assertTrue(iv.isShown() && ((ImageView) iv).getDrawable() != null);
        }
        View fb = cell(R.id.rvNavigation, 4);
        fb.performClick();
        assertEquals("https://www.facebook.com", shadowOf(web).getLastLoadedUrl());
        // A long click is consumed and opens the edit and delete popup. For this rightmost cell,
        // the popup's pointer sits at the end edge.
        assertTrue(fb.performLongClick());
        View p = pop(R.id.tvEdit);
        assertEquals(Gravity.END, ((FrameLayout.LayoutParams) p.findViewById(R.id.ivTriangleDown).getLayoutParams()).gravity);
        started("https://www.facebook.com", "edit");
        fb.performLongClick();
        pop(R.id.tvDelete);
        // Deleting facebook leaves four cells, so index 4 is null and twitter is last.
        assertNull(cell(R.id.rvNavigation, 4));
        assertEquals("twitter", text(cell(R.id.rvNavigation, 3), R.id.tvTextBlock));
    }

    @Test
    public void favicons() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        var png = new java.io.ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        srv = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every path serves the same 16x16 red PNG, so any favicon URL on this host loads it.
        srv.createContext("/", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        srv.start();
        String site = "http://127.0.0.1:" + srv.getAddress().getPort();
        for (String type : new String[]{"history", "navigation"}) {
            HistoryManager.getInstance().add(site, "s", site + "/favicon.ico", type);
        }
        // These events rebuild the recent and navigation lists from HistoryManager, which now hold
        // the new site.
        a.onEvent(new Event("event_action_refresh_recent"));
        a.onEvent(new Event("event_action_refresh_bookmark"));
        View[] rows = {cell(R.id.rvRecent, 0), cell(R.id.rvNavigation, 0)};
        for (View r : rows) {
            assertEquals("1", text(r, R.id.tvIconDefText));
            assertFalse(r.findViewById(R.id.ivIconBlock).isShown());
        }
        for (View r : rows) {
            ImageView iv = r.findViewById(R.id.ivIconBlock);
            // Polls up to 250 times, 20 ms apart (5 s), draining the main looper until the image
            // appears. The loaded icon then replaces the letter, and its centre pixel must be red.
            for (int t = 0; t < 250 && !iv.isShown(); t++) {
                Thread.sleep(20);
                shadowOf(a.getMainLooper()).idle();
            }
            assertTrue(iv.isShown() && !r.findViewById(R.id.tvIconDefText).isShown());
            assertEquals(Color.RED, BitmapUtil.drawableToBitmap(iv.getDrawable()).getPixel(8, 8));
        }
    }
}
