/*
 * Robolectric tests of download features: the choose-download and torrent dialogs, MIME lookup and
 * media scanning, task lookup, content-length probing, task removal and the per-task popup menu.
 * Tasks are seeded directly through TaskDao, and a local HttpServer serves the bytes the
 * downloader fetches. The registered EventDispatcher listener appends every posted event action to
 * got, which the tests clear and compare. Because the downloader posts from its own thread, got is
 * a Vector, and await polls while draining the main looper.
 */
package com.frame;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.frame.activity.*;
import com.frame.dataclass.bean.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import unnamed.*;

import static com.frame.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.BrowserHelper.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * c is the activity under test. h is a second activity that only taskMenu builds; down
     * destroys it when it exists.
     */
    org.robolectric.android.controller.ActivityController<GroupActivity> c, h;
    GroupActivity a;
    HttpServer hs;
    List<Object> got = new Vector<>();
    /**
     * Registered in up and unregistered in down, so each test sees only the events it caused.
     */
    EventDispatcher.Listener l = e -> got.add(e.action);

    @Before
    public void up() {
        c = Robolectric.buildActivity(GroupActivity.class).setup();
        a = c.get();
        EventDispatcher.getInstance().register(l);
    }

    @After
    public void down() {
        EventDispatcher.getInstance().unregister(l);
        c.destroy();
        if (h != null) {
            h.destroy();
        }
        if (hs != null) {
            hs.stop(0);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), draining the main looper each round. It then
     * asserts the condition, so a timeout fails as an ordinary assertion.
     */
    void await(java.util.function.BooleanSupplier b) throws Exception {
        for (int i = 0; i < 100 && !b.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(b.getAsBoolean());
    }

    String serve(byte[] b) throws Exception {
        // Port 0 makes the server pick a free port, which is read back after start to build the
        // base URL.
        hs = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        hs.createContext("/", e -> {
            // Every path returns b. For /c the length argument 0 makes HttpServer send a chunked
            // body with no Content-Length header, which is the case where length() expects -1.
            e.sendResponseHeaders(200, e.getRequestURI().getPath().equals("/c") ? 0 : b.length);
            e.getResponseBody().write(b);
            e.close();
        });
        hs.start();
        return "http://127.0.0.1:" + hs.getAddress().getPort() + "/";
    }

    /**
     * Saves the task through TaskDao at once, so the code under test finds it. Status 2 reads as
     * downloaded, and any other status falls into TaskDao's downloading query.
     */
    DLTask task(String u, int s, String p, String w) {
        DLTask t = new DLTask();
        t.url = u;
        t.mTaskStatus = s;
        t.localPath = p;
        t.webUrl = w;
        TaskDao.Holder.getInstance().save(t);
        return t;
    }

    ParserDownloadInfo info(String u) {
        ParserDownloadInfo p = new ParserDownloadInfo();
        p.downloadUrl = u;
        return p;
    }

    DownloadMultiItemBean group(ParserDownloadInfo... p) {
        DownloadMultiItemBean g = new DownloadMultiItemBean();
        g.content = asList(p);
        return g;
    }

    /**
     * g picks a group in the recycler and i picks an item inside that group's llItemParent. A
     * negative i returns the group's own row view, as the torrent dialog uses.
     */
    View row(Dialog d, int g, int i) {
        View v = ((ViewGroup) ((ViewGroup) d.findViewById(recyclerView)).getChildAt(g)).getChildAt(0);
        return i < 0 ? v : ((ViewGroup) v.findViewById(llItemParent)).getChildAt(i);
    }

    String text(View v, int id) {
        // Concatenating with "" turns the CharSequence into a String.
        return "" + ((TextView) v.findViewById(id)).getText();
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void choose() throws Exception {
        String u = serve("v".getBytes());
        task("u2", 2, "/x", null);
        task("u5", 5, "/y", null);
        ParserDownloadInfo done = info("u2"), free = info(u), run = info("u5");
        CommonDialog d = createChooseDownloadDialog(a, asList(group(done, free), group(run)));
        d.show();
        TextView dl = d.findViewById(tvDownload);
        // u2 has status 2 and shows "Downloaded"; u5 has status 5 and shows "Downloading". The
        // free item has no stored task.
        assertEquals("DownloadedDownloading", text(row(d, 0, 0), tvItemDLStatus) + text(row(d, 1, 0), tvItemDLStatus));
        // Clicking an item that is still downloading opens DownloadActivity instead of selecting
        // it.
        row(d, 1, 0).performClick();
        assertEquals(new ComponentName(a, DownloadActivity.class), next().getComponent());
        View r = row(d, 0, 1);
        // Clicking the free item twice checks it and then unchecks it. The download button is
        // enabled only while something is checked.
        r.performClick();
        assertTrue(free.isCheck && dl.isEnabled());
        r.performClick();
        assertFalse(free.isCheck || dl.isEnabled());
        d.findViewById(tvSelectAll).performClick();
        // Select-all checks only items without a stored task.
        assertTrue(free.isCheck && dl.isEnabled() && !done.isCheck && !run.isCheck);
        // Download closes the dialog and starts a real fetch from the local server. await waits
        // until the background thread has saved status 2, and then the file must hold the served
        // byte "v".
        dl.performClick();
        assertFalse(d.isShowing());
        await(() -> findTaskByUrl(u).mTaskStatus == 2);
        assertEquals("v", Files.readString(Path.of(findTaskByUrl(u).localPath)));
        // Clicking the downloaded item opens VideoPlayActivity. Its list extra holds the task,
        // whose path /x is joined to the class name in one assertion.
        row(d, 0, 0).performClick();
        Intent i = next();
        assertEquals(VideoPlayActivity.class.getName() + "/x", i.getComponent().getClassName()
                + ((DLTask) ((List) i.getSerializableExtra("list")).get(0)).localPath);
    }

    @Test
    public void torrent() {
        List<Map> m = new Vector<>();
        for (int i = 0; i < 2; i++) {
            // The map is copied into a HashMap because Map.of is immutable and the dialog writes
            // isCheck back. A fileSize of 2048 is expected to show as "2.0 KB".
            m.add(new HashMap(Map.of("fileName", "f" + i, "fileSize", 2048, "url", "m" + i, "isCheck", false)));
        }
        CommonDialog d = createTorrentChooseDialog(a, m, got::add);
        TextView dl = d.findViewById(tvDownload);
        View r = row(d, 1, -1);
        assertEquals(a.getString(R.string.dl_torrent_title) + "f12.0 KB", text(r.getRootView(), tvDownloadDlgTitle)
                + text(r, tvItemResolution) + text(r, tvItemSize));
        r.performClick();
        // containsValue(true) finds a checked entry, since isCheck is the only value that can be
        // true.
        assertTrue(m.get(1).containsValue(true) && dl.isEnabled());
        r.performClick();
        assertFalse(m.get(1).containsValue(true) || dl.isEnabled());
        d.findViewById(tvSelectAll).performClick();
        assertTrue(!m.toString().contains("false") && dl.isEnabled());
        // Cancel hands the callback an empty list and download hands it the checked maps, so got
        // records both, in that order.
        d.findViewById(tvCancelDL).performClick();
        dl.performClick();
        assertEquals(asList(new ArrayList<>(), m), got);
    }

    // A media provider that records each path it is asked to scan.
    static class Media extends SearchRecentSuggestionsProvider {
        static List<String> seen = new Vector<>();

        Media() {
            setupSuggestions("media", 1);
        }

        /**
         * Records each arg passed to call, so the test can see which paths reached the provider.
         */
        @Override
        public Bundle call(String m, String arg, Bundle x) {
            seen.add(arg);
            return new Bundle();
        }
    }

    @Test
    public void mimeScan() throws Exception {
        // A known extension maps to its MIME type; an unknown one gives null.
        assertEquals("video/mp4", getMimeType("a.mp4"));
        assertNull(getMimeType("a.zzq"));
        // With the scanner reset and no media provider registered, the first scan reaches no
        // provider. After the provider is installed and the scanner connects, the second scan
        // delivers its path, so seen ends with exactly one entry.
        mediaScanner = null;
        ShadowContentResolver.registerProviderInternal("media", null);
        scanMediaFile("/a.mp4");
        Robolectric.setupContentProvider(Media.class, "media");
        mediaScanner.connect();
        scanMediaFile("/a.mp4");
        await(() -> Media.seen.equals(asList("/a.mp4")));
    }

    @Test
    public void lookup() {
        task("u1", 2, "/d", "w1");
        // Both tasks share url u1 but have separate rows, because rows are keyed by localPath.
        task("u1", 5, "/r", "w2");
        List<DLTask> l = new ArrayList<>(asList(new DLTask()));
        collectDownloadTasks(l);
        // collectDownloadTasks leaves the list with the two stored tasks, the downloading /r
        // first, so the size is 2 and not 3. findTaskByUrl returns the /r task. hasDownloadTask
        // matches on webUrl, so w1 is found and u1 is not.
        assertEquals("/r/r2truefalse", l.get(0).localPath + findTaskByUrl("u1").localPath + l.size()
                + hasDownloadTask("w1") + hasDownloadTask("u1"));
    }

    @Test
    public void length() throws Exception {
        String u = serve(new byte[5]);
        // 5 comes from the Content-Length header. The chunked /c response gives -1, and so does
        // text that is not a URL.
        assertEquals(5, getContentLength(u));
        assertEquals(-1, getContentLength(u + "c"));
        assertEquals(-1, getContentLength("no url"));
    }

    @Test
    public void remove() throws Exception {
        String f = a.getFilesDir() + "/", n = "event_action_refresh_downloading_num";
        // Each task's url doubles as the name of its file or directory under the files dir: p is a
        // plain file, m is a directory with a subdirectory next to the m.m3u8 path, and t is a
        // directory whose type-6 task lists two comma-separated paths.
        new File(f + "m/s").mkdirs();
        new File(f + "t").mkdir();
        new File(f + "p").createNewFile();
        DLTask t = task("t", 2, f + "t/a," + f + "t/b", null);
        t.mTaskType = 6;
        List<DLTask> l = new ArrayList<>(asList(task("p", 2, f + "p", null), task("m", 5, f + "m.m3u8", null), t));
        for (int i = 0; i < 3; i++) {
            String x = l.get(0).url;
            got.clear();
            // Each round removes the first remaining task. Its file or directory must be gone, its
            // row deleted and the list one shorter.
            removeDownloadTask(0, l.get(0), l, createRecentVisitAdapter(a, null));
            assertFalse(new File(f + x).exists());
            assertNull(findTaskByUrl(x));
            assertEquals(2 - i, l.size());
            // The first two removals post only the downloading-count refresh. The type-6 task
            // first also posts a progress change.
            assertEquals(i < 2 ? asList(n) : asList("event_action_dl_progress_change", n), got);
        }
    }

    /**
     * Opens the task popup, clicks one item, requires the popup to close and drains the looper. It
     * returns whichever alert dialog was shown most recently.
     */
    AlertDialog menu(DLTask t, int id) {
        PopupWindow p = createDownloadTaskMenu(a, t, got::add);
        p.showAtLocation(a.ivHomeBack, 0, 0, 0);
        p.getContentView().findViewById(id).performClick();
        assertFalse(p.isShowing());
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void ok(AlertDialog d) {
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void taskMenu() {
        // A second GroupActivity is built so that, after Open Website finishes a, h's web view can
        // be checked for the task's webUrl.
        h = Robolectric.buildActivity(GroupActivity.class).setup();
        DLTask t = task("u", 2, "/v.mp4", "w");
        menu(t, tvShareTo);
        // Share starts a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        AlertDialog r = menu(t, tvRename);
        ((EditText) shadowOf(r).getView()).setText("new");
        ok(r);
        assertEquals("new", findTaskByUrl("u").mFileName);
        // The saved-dir dialog's message is the task's localPath.
        assertEquals("/v.mp4", shadowOf(menu(t, tvSavedDir)).getMessage());
        ok(menu(t, tvDeleteTask));
        // Only rename and delete call back. Share and the saved-dir dialog add nothing to got.
        assertEquals(asList("rename", "delete"), got);
        menu(t, tvOpenWebsite);
        assertTrue(a.isFinishing());
        assertEquals("w", shadowOf((android.webkit.WebView) h.get().webFragment.getView()).getLastLoadedUrl());
    }
}
