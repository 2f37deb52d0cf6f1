/*
 * Robolectric tests of BrowserHelper's copy-link notification, page backup and remote-config
 * handling, run against the Firebase stubs, whose server is a JSON file. Each test gets a fresh
 * GroupActivity. Its setup fetch reads a private copy of that file, and the parsed AppConfig maps
 * are emptied before it runs, so the checks see only what this setup loaded. fetch() repeats the
 * fetch later on the shadow clock, and down() restores the system property the stub reads.
 */
package com.frame;

import android.app.*;
import android.graphics.*;
import android.util.Log;
import android.view.View;
import android.widget.*;

import com.frame.activity.*;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;

import unnamed.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * System property the remote-config stub reads for its file path; tests repoint it, so up()
     * saves it and down() puts it back.
     */
    private static final String K = "remote.config.file";
    private ActivityController<GroupActivity> c;
    private GroupActivity a;
    private String prop, cfg;

    @Before
    public void up() throws Exception {
        prop = System.getProperty(K);
        cfg = RuntimeEnvironment.getApplication().getFilesDir() + "/rc";
        // a value no earlier fetch activated, and no last fetch time
        Files.writeString(Paths.get(cfg), Files.readString(Paths.get(prop)).replaceFirst("\\{", "{\"n\":\"" + Math.random() + "\","));
        System.setProperty(K, cfg);
        // FirebaseRemoteConfig is a process-wide singleton, so the lastFetch left by an earlier
        // test is reset to -1 through reflection; the stub treats -1 as never fetched and never
        // throttles it.
        Field f = FirebaseRemoteConfig.class.getDeclaredField("lastFetch");
        f.setAccessible(true);
        f.setLong(FirebaseRemoteConfig.getInstance(), -1);
        // Emptied before the activity exists, so loaded() can pass only if this setup's fetch
        // refilled the maps.
        clear();
        c = Robolectric.buildActivity(GroupActivity.class).setup();
        a = c.get();
        // The stub Task posts its listener to the main looper, so idling here delivers the setup
        // fetch's result before any test body runs.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void down() {
        c.destroy();
        // Also undoes the missing path that missingFile sets.
        System.setProperty(K, prop);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void fetch() {
        // The stub compares SystemClock.elapsedRealtime with its last fetch time, so moving the
        // clock 11 seconds keeps a shorter minimum interval from skipping this fetch.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        BrowserHelper.fetchRemoteConfig(a, null);
        ShadowLooper.idleMainLooper();
    }

    private static void clear() {
        AppConfig.parserConfigs.clear();
        AppConfig.webviewFinishHandlers.clear();
    }

    private static void loaded() {
        assertArrayEquals(new String[]{"x", "y"}, AppConfig.parserConfigs.get("a.test").get(0));
        assertEquals("z", AppConfig.webviewFinishHandlers.get("a.test"));
    }

    @Test
    public void notification() {
        BrowserHelper.showCopyLinkNotification(a);
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("GCNotificationId", n.getChannelId());
        // apply inflates the RemoteViews into real views so their texts can be read.
        View v = n.contentView.apply(a, new FrameLayout(a));
        assertEquals(a.getString(R.string.dl_notify_analysis_success), text(v, R.id.tvNotifyTitle));
        assertEquals(a.getString(R.string.dl_notify_2_dl), text(v, R.id.tvNotifyContent));
        // Posting time such as "09:41 AM": two-digit hours and minutes, a space, then a non-space
        // marker.
        assertTrue(text(v, R.id.tvTime).matches("\\d\\d:\\d\\d \\S+"));
        assertEquals(GroupActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Native graphics mode makes Robolectric really draw, which the bitmap size and alpha checks
     * below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backup() throws Exception {
        String p = a.getFilesDir() + "/b/p.png";
        BrowserHelper.backupPage(a, "T", "http://a.test/", p);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ShadowActivity.IntentForResult r;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so
        // work posted back by the backup can start the result activity; r stays null if it never
        // does.
        for (int i = 0; (r = shadowOf(a).getNextStartedActivityForResult()) == null && i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("1112 " + BackupActivity.class.getName(), r.requestCode + " " + r.intent.getComponent().getClassName());
        HistoryData h = (HistoryData) r.intent.getSerializableExtra("data");
        assertEquals("http://a.test/ T " + p, h.url + " " + h.title + " " + h.icon);
        assertFalse(d.isShowing());
        Bitmap b = BitmapFactory.decodeStream(new FileInputStream(p));
        // Expected size is half the decor width, then that times 160/144 in integer math: a
        // 1080-pixel decor gives 540 by 600.
        int w = a.getWindow().getDecorView().getWidth() / 2;
        assertEquals(w, b.getWidth());
        assertEquals(w * 160 / 144, b.getHeight());
        // >>> 24 keeps the alpha byte: the corner must be fully transparent and the centre fully
        // opaque.
        assertEquals(0, b.getPixel(0, 0) >>> 24);
        assertEquals(255, b.getPixel(w / 2, b.getHeight() / 2) >>> 24);
    }

    @Test
    public void remoteConfig() {
        // Values the setup fetch stored: blocked sites, the raw parser-config JSON and the webview
        // finish-handler map.
        assertEquals("b.test [{\"a.test\":[[\"x\",\"y\"]]}] {\"a.test\":\"z\"}", SpUtil.get("key_blocked_sites", "") + " "
                + SpUtil.get("key_parser_config", "") + " " + SpUtil.get("key_webview_finish_hander", ""));
        loaded();
        SpUtil.put("key_parser_config", "hand");
        // The file is unchanged since setup, so the stub's task completes false; the hand-set
        // value must survive, so prefs change only when the activated values change.
        fetch();
        assertEquals("hand", SpUtil.get("key_parser_config", ""));
    }

    @Test
    public void loaders() {
        clear();
        // Empty input must still leave the a.test entries in the just-cleared maps, as loaded()
        // checks.
        BrowserHelper.loadParserConfig("");
        BrowserHelper.loadWebviewFinishHandler("");
        loaded();
        // Malformed text, and an entry whose value is not a list of arrays, must be ignored
        // without throwing and add no b.test key.
        BrowserHelper.loadParserConfig("not json");
        BrowserHelper.loadParserConfig("[{\"b.test\":1}]");
        assertEquals("[a.test]", AppConfig.parserConfigs.keySet().toString());
    }

    @Test
    public void missingFile() {
        // Appending x names a file that doesn't exist, so the stub's read throws and its task
        // fails with that exception.
        System.setProperty(K, cfg + "x");
        SpUtil.put("key_blocked_sites", "hand");
        clear();
        fetch();
        // The second entry logged under that tag must be an error.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("FirebaseRemoteConfig").get(1).type);
        // A failed fetch must leave the prefs as they were and load nothing into the cleared maps.
        assertEquals("hand", SpUtil.get("key_blocked_sites", ""));
        assertTrue(AppConfig.parserConfigs.isEmpty());
    }
}
