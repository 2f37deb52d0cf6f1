/*
 * Robolectric tests of the home menu dialog, the search-engine popup, the block and no-video
 * dialogs, and the overlay permission request in BrowserHelper. Each test starts a GroupActivity
 * and keeps the application shadow, to read the activities and services that get started. The menu
 * helpers open the menu from tvHomeMenu, locate items in its single row, and click them with
 * checks that the dialog closes. The no-video test posts reports to a local report server and
 * waits on its shared list.
 */
package com.frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;
import com.frame.activity.*;
import com.frame.dataclass.bean.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    ActivityController<GroupActivity> c;
    GroupActivity a;
    ShadowApplication app;

    @Before
    public void up() {
        c = Robolectric.buildActivity(GroupActivity.class).setup();
        a = c.get();
        app = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void down() {
        c.destroy();
    }

    String t(TextView v) {
        return "" + v.getText();
    }

    Dialog menu() {
        // Each call opens a fresh menu from tvHomeMenu and requires that dialog to be the latest
        // one and showing.
        a.findViewById(R.id.tvHomeMenu).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    View item(Dialog d, int i) {
        // Items are children of the first and only row in rvPopMenu.
        return ((ViewGroup) ((ViewGroup) d.findViewById(R.id.rvPopMenu)).getChildAt(0)).getChildAt(i);
    }

    void click(Dialog d, int i, Class<?> cls) {
        item(d, i).performClick();
        // Every menu item closes the dialog. When cls is given, it must be the class of the next
        // started activity.
        assertFalse(d.isShowing());
        if (cls != null) {
            assertEquals(cls.getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void homeMenu() {
        Dialog d = menu();
        assertEquals("V1.0", t(d.findViewById(R.id.tvVersionName)));
        d.findViewById(R.id.ivRateUs).performClick();
        var i = app.getNextStartedActivity();
        // Rate Us opens the market details page for the com.frame package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.frame", i.getAction() + " " + i.getDataString());
        var row = (LinearLayout) item(d, 0).getParent();
        // The four menu items sit in one row with a weight sum of 4.
        assertEquals(1, ((ViewGroup) row.getParent()).getChildCount());
        assertEquals(4, row.getChildCount());
        assertEquals(4, row.getWeightSum(), 0);
        click(d, 0, SettingActivity.class);
        String[] keys = {"key_trackless", "key_desk_mode"}, msg = {"Incognito", "Desktop"};
        int[][] ic = {{R.drawable.pv_traceless, R.drawable.pv_traceless_on}, {R.drawable.menu_desk, R.drawable.menu_desk_on}};
        // Each toggle is opened three times. On the first open the icon is off and a click turns
        // it on; on the second the icon is on and a click turns it off; on the third the icon is
        // off again and the loop ends without a click. ic[k][n % 2] follows this: n = 0 off, 1 on,
        // 2 off.
        for (int k = 0; k < 2; k++) {
            for (int n = 0; n < 3; n++) {
                d = menu();
                ImageView v = item(d, k + 1).findViewById(R.id.ivMenuIcon);
                assertEquals(ic[k][n % 2], shadowOf(v.getDrawable()).getCreatedFromResId());
                if (n == 2) {
                    break;
                }
                click(d, k + 1, null);
                // The click stores the new state under the key and shows the matching toast, for
                // example "Incognito mode is on".
                assertEquals(n == 0, SpUtil.get(keys[k], false));
                assertEquals(msg[k] + " mode is " + (n == 0 ? "on" : "off"), ShadowToast.getTextOfLatestToast());
            }
        }
        // The fourth item opens AddDLLinkActivity.
        click(menu(), 3, AddDLLinkActivity.class);
    }

    @Test
    public void searchEngines() {
        var l = BrowserHelper.getSearchTemplates();
        var p = BrowserHelper.createSearchPopup(a, new RecyclerAdapter<Template>(a, l, R.layout.pv_item_menu) {
            @Override
            public void convert(RecyclerHolder h, int v, int i, Template d) {
                h.setText(R.id.tvMenuContent, d.content);
            }
        });
        p.showAsDropDown(a.ivHomeBack);
        ViewGroup rv = p.getContentView().findViewById(R.id.rvPopMenu);
        var s = "";
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Builds one string of each shown name and its template URL, each followed by a space,
            // so the order of templates is checked too.
            s += t(rv.getChildAt(i).findViewById(R.id.tvMenuContent)) + " " + l.get(i).url + " ";
        }
        assertEquals("Google https://www.google.com/search?q= Baidu https://m.baidu.com/s?wd= Ask https://ask.com/web?q= "
                + "Yahoo https://search.yahoo.com/search?p= Yandex https://yandex.com/search/?text= "
                + "Duckduckgo https://duckduckgo.com/?q= Bing https://bing.com/search?q= ", s);
    }

    @Test
    public void blockNotice() {
        var d = BrowserHelper.createBlockNoticeDialog(a, "https://www.example.com/watch");
        d.show();
        // The notice names the host taken from the URL.
        assertEquals("Downloading from www.example.com is not supported.", t(d.findViewById(R.id.tv_limit_name)));
        d.findViewById(R.id.tv_limit_understand).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void noVideoReport() throws Exception {
        var s = report.ReportServer.start();
        // r is the server's shared list of received reports. It is cleared so that only this
        // test's reports are counted.
        var r = report.ReportServer.reports;
        r.clear();
        var u = "https://v.example.com/p?a=1&b=2";
        try {
            for (int n = 0; n < 2; n++) {
                var d = BrowserHelper.createNoVideoDialog(a, u);
                d.show();
                ShadowToast.reset();
                d.findViewById(R.id.tvReportProblem).performClick();
                assertEquals("Thanks, the problem was reported", ShadowToast.getTextOfLatestToast());
                // The limit 50 - 40 * n allows 5 s for the first report and then 1 s in which a
                // second report must not arrive. The same URL is reported only once, although the
                // thank-you toast shows both times.
                for (int w = 0; w < 50 - 40 * n && r.size() <= n; w++) {
                    Thread.sleep(100);
                }
                assertEquals(1, r.size());
                d.findViewById(R.id.tvKnow).performClick();
                assertFalse(d.isShowing());
            }
            // The one report carries the URL, the app name and error code 1.
            assertEquals(java.util.Map.of("url", u, "appName", "GCDownloader", "errorCode", "1"), r.get(0));
        } finally {
            s.stop(0);
        }
    }

    @Test
    public void overlay() {
        // Without overlay permission, the request opens the overlay settings screen for result,
        // with code 1113 and this package's URI, and starts no service. With permission it starts
        // FloatingViewService instead.
        ShadowSettings.setCanDrawOverlays(false);
        BrowserHelper.requestOverlayPermission(a);
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1113, r.requestCode);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
        assertEquals("package:com.frame", r.intent.getDataString());
        assertNull(app.getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        BrowserHelper.requestOverlayPermission(a);
        assertEquals("com.frame.service.FloatingViewService", app.getNextStartedService().getComponent().getClassName());
    }
}
