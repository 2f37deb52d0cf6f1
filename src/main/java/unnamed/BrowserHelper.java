/*
 * Static helpers that build the browser's dialogs, popups, list adapters and notifications, and
 * handle download tasks, the clipboard, favicons and remote configuration. The choose-download
 * dialogs and their adapters share state through the `isCheck` flag on each item: rows flip it,
 * "Select all" sets it, and binding clears it for items that already have a task. After every such
 * change the Download button's enabled state is recomputed. Task lookups read downloading and
 * downloaded tasks from `TaskDao`. The parser and page-finish-handler loaders fill the static maps
 * in `AppConfig`, and the static `mediaScanner` connection is kept after its first use.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frame.R;
import com.frame.activity.AddBookmarkActivity;
import com.frame.activity.AddDLLinkActivity;
import com.frame.activity.BackupActivity;
import com.frame.activity.BaseActivity;
import com.frame.activity.DownloadActivity;
import com.frame.activity.GroupActivity;
import com.frame.activity.SettingActivity;
import com.frame.activity.VideoPlayActivity;
import com.frame.application.App;
import com.frame.dataclass.DataClass;
import com.frame.dataclass.bean.DLTask;
import com.frame.dataclass.bean.DownloadMultiItemBean;
import com.frame.dataclass.bean.Event;
import com.frame.dataclass.bean.ParserDownloadInfo;
import com.frame.dataclass.bean.Template;
import com.frame.httputils.HttpUtil2;
import com.frame.httputils.ImageLoaderUtil;
import com.frame.service.FloatingViewService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowserHelper {

    /**
     * Builds the bottom-sheet home menu: a rate-app button, the version label and a four-column
     * grid of menu entries. The dialog is handed to `createMenuAdapter` so that each entry can
     * dismiss it.
     */
    public static CommonDialog createHomeMenu(GroupActivity activity) {
        CommonDialog.Builder mDialog = new CommonDialog.Builder(activity, R.layout.pv_home_menu, (dialog, holder, position) -> {
            holder.setOnClickListener(R.id.ivRateUs, v -> {
                CommonUtil.rateApp();
                AnalyticsUtil.logEvent("User_Review", "用户_评分");
            });
            holder.setText(R.id.tvVersionName, "V" + AppUtil.getVersionName());
            RecyclerView rvPopMenu = (RecyclerView) holder.getView(R.id.rvPopMenu);
            rvPopMenu.setLayoutManager(new GridLayoutManager(activity, 4));
            rvPopMenu.setAdapter(createMenuAdapter(activity, dialog));
        });
        mDialog.setCancelable(true);
        mDialog.setAnimationStyle(R.style.AnimationBottomInOut);
        return mDialog.create();
    }

    public static String getFaviconUrl(String url) {
        if (EmptyUtil.isEmpty(url)) {
            return "";
        }
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        if (!UrlUtil.isUrl(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme + "://" + host + "/favicon.ico";
    }

    /**
     * Sets the view's height to the status bar height so that it can act as a spacer under the
     * status bar. The view must already have layout params.
     */
    public static void fitViewHeight(View itemView) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = ScreenUtil.getStatusBarHeight();
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Dialog shown when downloading from a site is blocked. It replaces a fixed site name inside
     * the localized message with the host of `url`, so one string serves every blocked site.
     */
    public static CommonDialog createBlockNoticeDialog(BaseActivity activity, String url) {
        CommonDialog.Builder mDialog = new CommonDialog.Builder(activity,
                R.layout.dlg_block_notice, (dialog, holder, position) -> {
            String mainStr = activity.getString(R.string.txt_limit_des);
            holder.setText(R.id.tv_limit_name, mainStr.replace("YouTube", Uri.parse(url).getHost()));
            holder.setOnClickListener(R.id.tv_limit_understand, v -> dialog.dismiss());
        });
        mDialog.setCancelable(true);
        mDialog.setAnimationStyle(R.style.AnimationBottomInOut);
        return mDialog.create();
    }

    /**
     * Dialog shown when a page has no detectable video. "Report problem" shows a success toast,
     * then posts the URL-encoded page URL with error code 1 to the report endpoint. The response
     * is ignored.
     */
    public static CommonDialog createNoVideoDialog(BaseActivity activity, String url) {
        CommonDialog.Builder mDialog = new CommonDialog.Builder(activity, R.layout.dlg_no_video, (dialog, holder, position) -> {
            holder.setOnClickListener(R.id.tvKnow, v -> dialog.dismiss());
            holder.setOnClickListener(R.id.tvReportProblem, v -> {
                activity.showToast(activity.getString(R.string.txt_report_success));
                // The last reported URL is kept in preferences. Reporting the same URL twice in a
                // row sends no second request and returns before the dismiss below.
                if (TextUtils.equals(url, SpUtil.get("key_last_report_url", ""))) {
                    return;
                }
                SpUtil.put("key_last_report_url", url);
                Map<String, Object> params = new HashMap<>();
                params.put("url", URLEncoder.encode(url));
                params.put("appName", "GCDownloader");
                params.put("errorCode", 1);
                BaseActivity.postRequest("http://report.example:4000/report/add", params,
                        new HttpCallback<DataClass>(activity, false) {
                    @Override
                    public void onSuccess(DataClass dataClass) {
                    }
                });
                dialog.dismiss();
            });
        });
        mDialog.setCancelable(true);
        mDialog.setAnimationStyle(R.style.AnimationBottomInOut);
        return mDialog.create();
    }

    /**
     * Returns the text of the first clip item. It returns "" when there is no clip, the clip is
     * empty, or that item carries no text.
     */
    public static String getClipboardText() {
        ClipboardManager copyManager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence copyText = null;
        if (copyManager.hasPrimaryClip() && copyManager.getPrimaryClip().getItemCount() > 0) {
            copyText = copyManager.getPrimaryClip().getItemAt(0).getText();
        }
        return copyText == null ? "" : copyText.toString();
    }

    /**
     * Dialog for picking which parsed downloads to start. Each `DownloadMultiItemBean` holds a
     * list of `ParserDownloadInfo` in `content`, and that cast is assumed throughout. The Download
     * button is enabled only while at least one info is checked.
     */
    public static CommonDialog createChooseDownloadDialog(BaseActivity activity,
                                                          List<DownloadMultiItemBean> data) {
        CommonDialog.Builder mDialog = new CommonDialog.Builder(activity,
                R.layout.dlg_choose_download, (dialog, holder, position) -> {
            TextView tvDownload = (TextView) holder.getView(R.id.tvDownload);
            TextView tvSelectAll = (TextView) holder.getView(R.id.tvSelectAll);
            updateDownloadButton(data, tvDownload);
            tvSelectAll.setOnClickListener(v -> {
                for (int i = 0; i < data.size(); i++) {
                    List<ParserDownloadInfo> infoList = (List<ParserDownloadInfo>) data.get(i).content;
                    for (int j = 0; j < infoList.size(); j++) {
                        infoList.get(j).isCheck = true;
                    }
                }
                // The adapter is stored as the button's tag further down, before any click can
                // happen. Rebinding lets `createDownloadTitleAdapter` clear `isCheck` again for
                // items that already have a task.
                if (v.getTag() instanceof RecyclerAdapter) {
                    ((RecyclerAdapter) v.getTag()).notifyDataSetChanged();
                }
                updateDownloadButton(data, tvDownload);
            });
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerAdapter adapter = createDownloadTitleAdapter(activity, dialog, tvDownload, data);
            tvSelectAll.setTag(adapter);
            recyclerView.setAdapter(adapter);
            holder.setOnClickListener(R.id.tvCancelDL, v -> dialog.dismiss());
            tvDownload.setOnClickListener(v -> {
                for (int i = 0; i < data.size(); i++) {
                    List<ParserDownloadInfo> infoList = (List<ParserDownloadInfo>) data.get(i).content;
                    for (ParserDownloadInfo downloadInfo : infoList) {
                        if (!downloadInfo.isCheck) {
                            continue;
                        }
                        // Each checked info becomes a new task. The task is saved to `TaskDao`,
                        // announced through `TaskHelper`, and then started, in that order.
                        // Unchecked infos are skipped.
                        downloadInfo.fastDownload = true;
                        DLTask task = new DLTask();
                        task.url = downloadInfo.downloadUrl;
                        task.mFileName = downloadInfo.name;
                        task.m3u8Content = downloadInfo.content;
                        task.webUrl = downloadInfo.webUrl;
                        task.createTime = FormatUtil.INSTANCE.getTimeString();
                        // The local path is the download directory followed by the creation time
                        // string, so each task's location depends on when it was created.
                        task.localPath = AppConfig.downloadDir + task.createTime;
                        task.fastDownload = true;
                        task.mTaskStatus = 5;
                        TaskDao.Holder.getInstance().save(task);
                        TaskHelper.onTaskCreated(task);
                        TaskDownloader.getInstance().start(task, false);
                    }
                }
                dialog.dismiss();
                // Posted once after every selected task has been started, not once per task.
                EventDispatcher.getInstance().post(new Event("event_action_dl_service", "analysis_pre"));
                AnalyticsUtil.logEventParam("Download_Click", "way", "普通下载");
            });
        });
        mDialog.setCancelable(true);
        mDialog.setAnimationStyle(R.style.AnimationBottomInOut);
        return mDialog.create();
    }

    /**
     * Looks up the MIME type from the file extension. It returns null when the extension is
     * missing or unknown.
     */
    public static String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * Lazily created connection shared by every `scanMediaFile` call. It is never disconnected in
     * this class.
     */
    public static MediaScannerConnection mediaScanner;

    /**
     * Asks the media scanner to index a file so that it appears in gallery apps. The connection is
     * created and connected on the first call. Connecting completes asynchronously, so a scan runs
     * only when `isConnected()` already reports true at call time; otherwise the call returns
     * without scanning.
     */
    public static void scanMediaFile(String path) {
        if (mediaScanner == null) {
            mediaScanner = new MediaScannerConnection(App.getInstance(), new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            mediaScanner.connect();
        }
        if (mediaScanner.isConnected() && EmptyUtil.isNotEmpty(path)) {
            mediaScanner.scanFile(path, getMimeType(path));
        }
    }

    /**
     * Treats as downloadable anything starting with "http" (which also covers https) or "magnet:".
     * Empty input gives false.
     */
    public static boolean isDownloadUrl(String url) {
        if (EmptyUtil.isEmpty(url)) {
            return false;
        }
        String[] supportVideoArray = {"http", "magnet:"};
        for (int i = 0; i < supportVideoArray.length; i++) {
            String videoStr = supportVideoArray[i];
            if (url.startsWith(videoStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on the task's `webUrl`, which is the page the download came from, unlike
     * `findTaskByUrl`, which matches the file URL. Both downloading and downloaded tasks are
     * searched.
     */
    public static boolean hasDownloadTask(String url) {
        List<DLTask> fullList = new ArrayList<>();
        collectDownloadTasks(fullList);
        for (DLTask task : fullList) {
            if (TextUtils.equals(task.webUrl, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the primary clip with plain text labelled "SelfCopy". `getClipboardText` later
     * reads it back.
     */
    public static void copyToClipboard(String copyString) {
        ClipboardManager copyManager = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData copyClipData = ClipData.newPlainText("SelfCopy", copyString);
        copyManager.setPrimaryClip(copyClipData);
    }

    /**
     * Returns the server-reported size in bytes, or -1 if the connection cannot be opened or the
     * header is missing or unparsable. This performs network I/O on the calling thread, so it must
     * not be called from the main thread.
     */
    public static long getContentLength(String httpUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(httpUrl).openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        // Asks for an uncompressed response so that Content-Length reflects the real file size
        // rather than a gzip size. `getContentLength()` implicitly sends the request, and the
        // finally block disconnects afterwards.
        conn.setRequestProperty("Accept-Encoding", "identity");
        try {
            return conn.getContentLength();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * On API 23 and above, it starts `FloatingViewService` if overlay permission is already
     * granted. Otherwise it opens the system overlay settings page for this package, and the
     * caller's `onActivityResult` sees request code 1113. Below API 23 nothing happens.
     */
    public static void requestOverlayPermission(BaseActivity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!Settings.canDrawOverlays(act)) {
            // ask the user to allow drawing over other apps first
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + act.getPackageName()));
            act.startActivityForResult(intent, 1113);
        } else {
            act.startService(new Intent(act, FloatingViewService.class));
        }
    }

    /**
     * Saves a thumbnail of the current screen and opens `BackupActivity` with a history entry for
     * the page. The screenshot is taken on the calling thread. Scaling, cropping, rounding and
     * saving run on the io scheduler, and the result is handled on the main thread.
     */
    public static void backupPage(BaseActivity act, String title, String webUrl, String folderPath) {
        act.showLoading();
        Bitmap bitmapWithUrlBar = ScreenshotUtil.capture(act);
        Observable<HistoryData> observable = Observable.create(emitter -> {
            // Halves both dimensions, so a 1080×2160 capture becomes 540×1080.
            Bitmap bitmapWithoutUrlBar = BitmapUtil.scale(bitmapWithUrlBar, 0.5f, 0.5f);
            int width = bitmapWithoutUrlBar.getWidth();
            // The crop keeps a 144:160 portrait area from the top-left corner. For a width of 540
            // the height is 540*160/144 = 600, so a 540×600 image is saved with 8dp rounded
            // corners.
            int height = width * 160 / 144;
            Bitmap afterClipBitmap = BitmapUtil.crop(bitmapWithoutUrlBar, 0, 0, width, height);
            int roundRadius = DensityUtil.dp2px(8);
            afterClipBitmap = BitmapUtil.toRoundCorner(afterClipBitmap, roundRadius);
            BitmapUtil.save(afterClipBitmap, folderPath, Bitmap.CompressFormat.PNG);
            emitter.onNext(HistoryBuilder.build(webUrl, title, folderPath, "backup"));
        });
        BaseObserver<HistoryData> observer = new BaseObserver<HistoryData>() {
            @Override
            public void onResult(HistoryData viewedHistory) {
                act.hideLoading();
                Intent intent = new Intent(act, BackupActivity.class).putExtra("data", viewedHistory);
                ActivityUtil.startForResult(act, intent, 1112);
            }
        };
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // Registering the observer with the activity lets it be disposed together with the
        // activity's other subscriptions.
        act.addDisposable(observer);
    }

    /**
     * Deletes the parent directory of the first comma-separated path. For example,
     * "/dl/t1/a.mp4,/dl/t1/b.mp4" deletes "/dl/t1". With no slash, or only a leading slash, it
     * deletes the segment itself.
     */
    public static void deleteParentDirectory(String path) {
        if (EmptyUtil.isEmpty(path)) {
            return;
        }
        // take the part before the first comma and drop its last path segment
        String firstPath = path.split(",")[0];
        int lastSlash = firstPath.lastIndexOf("/");
        FileUtil.delete(lastSlash > 0 ? firstPath.substring(0, lastSlash) : firstPath);
    }

    /**
     * Deletes a task's files, its database row and its list entry, then notifies listeners.
     * `index` must be the task's position in `dataList`. HLS tasks delete their directory, tasks
     * of type 6 go through `deleteParentDirectory`, and all other tasks delete `localPath`
     * directly.
     */
    public static void removeDownloadTask(int index, DLTask task, List<DLTask> dataList, RecyclerAdapter adapter) {
        if (task.localPath.endsWith(".m3u8")) {
            // strip the ".m3u8" suffix to get the task directory
            // Removes the 5-character ".m3u8" suffix. For example, "/dl/123.m3u8" deletes the
            // directory "/dl/123".
            String taskDirectory = task.localPath.substring(0, task.localPath.length() - 5);
            FileUtil.delete(taskDirectory);
        } else {
            if (6 == task.getTaskType()) {
                deleteParentDirectory(task.localPath);
            } else {
                FileUtil.delete(task.localPath);
            }
        }
        // The row is looked up by the unchanged `localPath`, not by the directory that was
        // deleted.
        TaskDao.Holder.getInstance().deleteByPath(task.localPath);
        dataList.remove(index);
        // When the last item is removed, a progress-change event is posted instead of refreshing
        // the adapter. The downloading-count refresh is posted in both cases.
        if (EmptyUtil.isEmpty(dataList)) {
            EventDispatcher.getInstance().post(new Event("event_action_dl_progress_change"));
        } else {
            adapter.notifyDataSetChanged();
        }
        EventDispatcher.getInstance().post(new Event("event_action_refresh_downloading_num"));
    }

    /**
     * Download hands the whole list to the callback, the selection read from each map's
     * "isCheck"; Cancel hands an empty list.
     */
    public static CommonDialog createTorrentChooseDialog(BaseActivity act,
                                                         List<Map> data, CommonUtil.Callback callBack) {
        CommonDialog.Builder mDialog = new CommonDialog.Builder(act, R.layout.dlg_choose_download,
                (dialog, holder, position) -> {
                    holder.setText(R.id.tvDownloadDlgTitle, act.getResources().getString(R.string.dl_torrent_title));
                    TextView tvDownload = (TextView) holder.getView(R.id.tvDownload);
                    TextView tvSelectAll = (TextView) holder.getView(R.id.tvSelectAll);
                    updateTorrentButton(data, tvDownload);
                    tvSelectAll.setOnClickListener(v -> {
                        for (int i = 0; i < data.size(); i++) {
                            Map item = data.get(i);
                            item.put("isCheck", true);
                        }
                        // The adapter is attached as the button's tag when the dialog is bound, so
                        // this rebind can reset the selection of torrent files that already have a
                        // task.
                        if (v.getTag() instanceof RecyclerAdapter) {
                            ((RecyclerAdapter) v.getTag()).notifyDataSetChanged();
                        }
                        updateTorrentButton(data, tvDownload);
                    });
                    RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(act));
                    RecyclerAdapter adapter = createMapChooseAdapter(act, dialog, tvDownload, data);
                    tvSelectAll.setTag(adapter);
                    recyclerView.setAdapter(adapter);
                    holder.setOnClickListener(R.id.tvCancelDL, v -> {
                        if (callBack != null) {
                            callBack.onCallback(new ArrayList<Map>());
                        }
                        dialog.dismiss();
                    });
                    tvDownload.setOnClickListener(v -> {
                        if (callBack != null) {
                            callBack.onCallback(data);
                        }
                        dialog.dismiss();
                    });
                });
        mDialog.setCancelable(true);
        mDialog.setAnimationStyle(R.style.AnimationBottomInOut);
        return mDialog.create();
    }

    /**
     * Returns a fixed desktop user agent while the desktop-mode preference is on, and the app
     * default otherwise. That preference is toggled from the home menu in `createMenuAdapter`.
     */
    public static String getUserAgent() {
        boolean deskChecked = SpUtil.get("key_desk_mode", false);
        if (deskChecked) {
            // 开启了"PC模式"，使用电脑浏览器的用户代理
            return "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36";
        } else {
            return AppConfig.defaultUserAgent;
        }
    }

    public static void loadFavicon(RecyclerHolder helper, String url, GroupActivity activity) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (EmptyUtil.isNotEmpty(host)) {
            helper.setText(R.id.tvIconDefText, host.toUpperCase().substring(0, 1));
        }
        ImageView ivIconBlock = (ImageView) helper.getView(R.id.ivIconBlock);
        ivIconBlock.setVisibility(View.GONE);
        ImageLoaderUtil.loadImageCallBack(activity, url, o -> {
            Drawable drawable = (Drawable) o;
            Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
            bitmap = BitmapUtil.toRoundCorner(bitmap, 4.0F);
            ivIconBlock.setImageBitmap(bitmap);
            ivIconBlock.setVisibility(View.VISIBLE);
            helper.setVisibility(R.id.tvIconDefText, View.GONE);
        });
    }

    /**
     * Adapter for recently visited pages. Tapping a row loads its URL in the web fragment and
     * switches the home back icon. The overflow button opens a popup built by `recentVisitMenu`,
     * with the entry passed through a map under "delKey" and "historyData".
     */
    public static RecyclerAdapter createRecentVisitAdapter(GroupActivity activity, List<HistoryData> data) {
        return new RecyclerAdapter<HistoryData>(activity, data, R.layout.item_recent_visit) {
            @Override
            public void convert(RecyclerHolder helper, int viewType, int position, HistoryData data) {
                // Only icons given as http(s) URLs are loaded; other rows keep the layout's
                // default icon view.
                if (data.getIcon().startsWith("http")) {
                    showSiteIcon(helper, data.getIcon(), activity);
                }
                helper.setText(R.id.tvVisitName, data.getTitle());
                helper.setText(R.id.tvVisitUrl, data.getUrl());
                helper.itemView.setOnClickListener(v -> {
                    activity.webFragment.postAction("type_load_url", data.getUrl(), "");
                    activity.ivHomeBack.setImageResource(R.drawable.back_black);
                    AnalyticsUtil.logEvent("History", "最近访问_点击次数");
                });
                helper.setOnClickListener(R.id.ivPvMenu, v -> {
                    Map item = new HashMap();
                    item.put("delKey", data.getKey());
                    item.put("historyData", data);
                    CommonPopupWindow.Builder popupBuilder = new CommonPopupWindow.Builder(activity,
                            R.layout.pv_home_recent, getRecentVisitMenu());
                    popupBuilder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupBuilder.setData(item);
                    PopupWindow popupWindow = popupBuilder.create();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    // With gravity TOP|END, the x offset is measured from the right edge, so the
                    // popup sits 32dp in from that edge and 18dp below the top of the tapped
                    // button. `ivHomeBack` only supplies the window to attach to.
                    int offsetX = DensityUtil.dp2px(32);
                    int offsetY = location[1] + DensityUtil.dp2px(18);
                    popupWindow.showAtLocation(activity.ivHomeBack, Gravity.TOP | Gravity.END, offsetX, offsetY);
                });
            }
        };
    }

    public static CommonPopupWindow.ViewBinder getRecentVisitMenu() {
        return recentVisitMenu;
    }

    /**
     * Binder for the recent-visit popup. It reads the map built in `createRecentVisitAdapter`:
     * "historyData" for copy and bookmark, and "delKey" for delete. After a delete, an event asks
     * the recent list to refresh. Every choice dismisses the popup.
     */
    public static CommonPopupWindow.ViewBinder recentVisitMenu = (dialog, holder, item) -> {
        Map data = (Map) item;
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.llCopyLink:
                    copyToClipboard(((HistoryData) data.get("historyData")).getUrl());
                    ToastUtil.show(R.string.copy_succeed);
                    break;
                case R.id.llAddBookmark:
                    Intent intent = new Intent(dialog.getContext(), AddBookmarkActivity.class);
                    intent.putExtra("historyData", (HistoryData) data.get("historyData"));
                    ActivityUtil.startIntent(intent);
                    break;
                case R.id.llDelete:
                    HistoryManager.getInstance().delete(MapUtil.getLong(data, "delKey"));
                    EventDispatcher.getInstance().post(new Event("event_action_refresh_recent"));
                    break;
            }
            dialog.dismiss();
        };
        holder.setOnClickListener(R.id.llCopyLink, listener);
        holder.setOnClickListener(R.id.llAddBookmark, listener);
        holder.setOnClickListener(R.id.llDelete, listener);
    };

    /**
     * Adapter for the quick-navigation grid. Tapping a tile loads its URL. Long-pressing opens an
     * edit/delete popup built by `bookmarkMenu`, and its map also carries the tile width and
     * position used to place the popup's arrow.
     */
    public static RecyclerAdapter createBlockListAdapter(GroupActivity activity, List<HistoryData> data) {
        return new RecyclerAdapter<HistoryData>(activity, data, R.layout.item_block_list) {
            @Override
            public void convert(RecyclerHolder helper, int viewType, int position, HistoryData itemData) {
                if (itemData.getIcon().startsWith("http")) {
                    showSiteIcon(helper, itemData.getIcon(), activity);
                } else {
                    ImageView ivIconBlock = (ImageView) helper.getView(R.id.ivIconBlock);
                    // Icons that are not URLs are treated as drawable resource names in this
                    // package. `getIdentifier` returns 0 when no such drawable exists, in which
                    // case no bitmap is set but the view is still made visible.
                    int resId = activity.getResources().getIdentifier(itemData.getIcon(), "drawable", activity.getPackageName());
                    if (resId > 0) {
                        Bitmap bitmap = BitmapUtil.toRoundCorner(BitmapUtil.decodeResource(resId), 10.0F);
                        ivIconBlock.setImageBitmap(bitmap);
                    }
                    ivIconBlock.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.tvTextBlock, itemData.getTitle());
                helper.itemView.setOnClickListener(v -> {
                    activity.webFragment.postAction("type_load_url", itemData.getUrl(), "");
                    activity.ivHomeBack.setImageResource(R.drawable.back_black);
                    AnalyticsUtil.logEventParam("Quick_navigation", "address", itemData.getUrl());
                });
                helper.itemView.setOnLongClickListener(v -> {
                    Map item = new HashMap();
                    item.put("width", v.getWidth());
                    item.put("position", position);
                    item.put("delKey", itemData.getKey());
                    item.put("historyData", itemData);
                    CommonPopupWindow.Builder popupBuilder = new CommonPopupWindow.Builder(activity,
                            R.layout.pv_home_navi_del, getBookmarkMenu());
                    popupBuilder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupBuilder.setData(item);
                    PopupWindow popupWindow = popupBuilder.create();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int offsetX = location[0];
                    // The popup is placed at the tile's left edge and 42dp above its top, so it
                    // appears over the pressed tile.
                    int offsetY = location[1] - DensityUtil.dp2px(42);
                    popupWindow.showAtLocation(activity.ivHomeBack, Gravity.TOP | Gravity.LEFT, offsetX, offsetY);
                    return true;
                });
            }
        };
    }

    public static CommonPopupWindow.ViewBinder getBookmarkMenu() {
        return bookmarkMenu;
    }

    /**
     * Binder for the bookmark popup, which places the arrow under the pressed tile. With a width
     * of 200px and a density of 2 (so 16dp = 32px), a tile at a position other than 4, 9, 14 and
     * so on gets a start margin of (200-32)/2 = 84px. Edit opens `AddBookmarkActivity` in "edit"
     * mode, and delete removes the entry by "delKey" and refreshes the bookmarks.
     */
    public static CommonPopupWindow.ViewBinder bookmarkMenu = (dialog, holder, item) -> {
        Map data = (Map) item;
        FrameLayout.LayoutParams ivTriangleDownParams = (FrameLayout.LayoutParams) holder.getView(R.id.ivTriangleDown).getLayoutParams();
        // the last item of a row of five points the arrow from the end side
        if (MapUtil.getInt(data, "position") % 5 == 4) {
            // For position % 5 == 4, the arrow is aligned to the end, with a margin of 84px plus
            // 10dp (104px at density 2) in the example above.
            ivTriangleDownParams.setMarginEnd((MapUtil.getInt(data, "width") - DensityUtil.dp2px(16)) / 2 + DensityUtil.dp2px(10));
            ivTriangleDownParams.gravity = Gravity.END;
        } else {
            ivTriangleDownParams.setMarginStart((MapUtil.getInt(data, "width") - DensityUtil.dp2px(16)) / 2);
            ivTriangleDownParams.gravity = Gravity.START;
        }
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.tvEdit:
                    Intent intent = new Intent(dialog.getContext(), AddBookmarkActivity.class)
                            .putExtra("historyData", (HistoryData) data.get("historyData"))
                            .putExtra("type", "edit");
                    ActivityUtil.startIntent(intent);
                    break;
                case R.id.tvDelete:
                    HistoryManager.getInstance().delete(MapUtil.getLong(data, "delKey"));
                    EventDispatcher.getInstance().post(new Event("event_action_refresh_bookmark"));
                    break;
            }
            dialog.dismiss();
        };
        holder.setOnClickListener(R.id.tvDelete, listener);
        holder.setOnClickListener(R.id.tvEdit, listener);
    };

    /**
     * Delegates to `loadFavicon` with the icon URL.
     */
    public static void showSiteIcon(RecyclerHolder helper, String url, GroupActivity activity) {
        loadFavicon(helper, url, activity);
    }

    /**
     * Popup that lists search suggestions. The caller's adapter is passed in as the popup's data
     * and cast back in the binder, so the caller keeps control of the list contents.
     */
    public static CommonPopupWindow createSearchPopup(Context context, RecyclerAdapter adapter) {
        CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(context, R.layout.pv_search, (dialog, holder, data) -> {
            RecyclerView rvPopMenu = (RecyclerView) holder.getView(R.id.rvPopMenu);
            rvPopMenu.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
            rvPopMenu.setAdapter((RecyclerAdapter) data);
        });
        builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setData(adapter);
        CommonPopupWindow popupWindow = builder.create();
        popupWindow.setAnimationStyle(R.style.AnimationUnfoldInFoldOut);
        return popupWindow;
    }

    /**
     * Posts a high-importance notification that opens `GroupActivity` when tapped and is cancelled
     * on tap. Below API 26 no channel is needed. From API 26 the channel is created first;
     * creating an existing channel again is allowed. Both paths use notification id 1, so a new
     * notice replaces the previous one.
     */
    public static void showCopyLinkNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(createMainPendingIntent(context));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContent(createNotificationViews(context));
            notificationManager.notify(1, mBuilder.build());
        } else {
            NotificationChannel mChannel = new NotificationChannel("GCNotificationId", "GCCopyLink", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
            Notification.Builder mBuilder = new Notification.Builder(context);
            mBuilder.setAutoCancel(true);
            mBuilder.setChannelId("GCNotificationId");
            mBuilder.setContentIntent(createMainPendingIntent(context));
            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContent(createNotificationViews(context));
            Notification notification = mBuilder.build();
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Pending intent that opens `GroupActivity`, with request code 0 and no flags.
     */
    public static PendingIntent createMainPendingIntent(Context context) {
        Intent mIntent = new Intent(context, GroupActivity.class);
        return PendingIntent.getActivity(context, 0, mIntent, 0);
    }

    /**
     * Custom notification body with two fixed texts and the current time, formatted as "HH:mm a".
     */
    public static RemoteViews createNotificationViews(Context context) {
        RemoteViews notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        notificationViews.setTextViewText(R.id.tvNotifyTitle, context.getText(R.string.dl_notify_analysis_success));
        notificationViews.setTextViewText(R.id.tvNotifyContent, context.getText(R.string.dl_notify_2_dl));
        notificationViews.setTextViewText(R.id.tvTime, CommonUtil.formatTime("HH:mm a", System.currentTimeMillis()));
        return notificationViews;
    }

    /**
     * Adapter for the home menu grid. Clicks are routed by the item's icon resource. Because
     * `getMenuTemplates` picks the on or off icon from the current preferences, a single id per
     * state is enough. The list is built once per adapter, so the icons only reflect a toggle the
     * next time the menu is created.
     */
    public static RecyclerAdapter createMenuAdapter(BaseActivity activity, CommonDialog mDialog) {
        return new RecyclerAdapter<Template>(activity, getMenuTemplates(activity), R.layout.pv_item_menu) {
            @Override
            public void convert(RecyclerHolder helper, int viewType, int position, Template data) {
                helper.setImageResource(R.id.ivMenuIcon, data.resId);
                helper.setText(R.id.tvMenuContent, data.content);
                helper.itemView.setOnClickListener(v -> {
                    // Cases that break reach the shared dismiss at the end. The rate case and the
                    // default case dismiss and return on their own.
                    switch (data.resId) {
                        case R.drawable.rate:
                            CommonUtil.rateApp();
                            mDialog.dismiss();
                            return;
                        case R.drawable.menu_setting:
                            ActivityUtil.startActivity(SettingActivity.class);
                            AnalyticsUtil.logEvent("Setting_Click", "设置_点击次数");
                            break;
                        case R.drawable.pv_traceless:
                            AnalyticsUtil.logEvent("incognito", "无痕浏览开启次数");  //继续向下执行
                        case R.drawable.pv_traceless_on:
                            boolean trace = SpUtil.get("key_trackless", false);
                            SpUtil.put("key_trackless", !trace);
                            ToastUtil.show(trace ? R.string.txt_seamless_browsing_close : R.string.txt_seamless_browsing_open);
                            break;
                        case R.drawable.menu_desk:
                            AnalyticsUtil.logEvent("Desktop_mode", "桌面版网页开启次数");
                        // Falls through from menu_desk like the incognito case, so both ids
                        // toggle the same preference.
                        case R.drawable.menu_desk_on:
                            boolean desk = SpUtil.get("key_desk_mode", false);
                            SpUtil.put("key_desk_mode", !desk);
                            ToastUtil.show(desk ? R.string.txt_desktop_close : R.string.txt_desktop_open);
                            break;
                        case R.drawable.menu_link:
                            ActivityUtil.startActivity(AddDLLinkActivity.class);
                            break;
                        default:
                            // return列表中图片id以外的项；
                            mDialog.dismiss();
                            return;
                    }
                    mDialog.dismiss();
                });
            }
        };
    }

    /**
     * Titles for the home menu, one per icon in `getMenuTemplates` and in the same order. The two
     * arrays are matched by index, so adding an entry to one means adding it to the other at the
     * same position.
     */
    public static int[] menuTitles = {
            R.string.menu_setting,
            R.string.menu_traceless,
            R.string.menu_desk,
            R.string.menu_add_dl_link};

    /**
     * Builds the four menu entries. The incognito and desktop icons reflect the current
     * preference, for example "key_desk_mode" true gives `menu_desk_on`. The templates carry an
     * empty URL.
     */
    public static List<Template> getMenuTemplates(Context context) {
        int[] menuIcons = {
                R.drawable.menu_setting,
                SpUtil.get("key_trackless", false) ? R.drawable.pv_traceless_on : R.drawable.pv_traceless,
                SpUtil.get("key_desk_mode", false) ? R.drawable.menu_desk_on : R.drawable.menu_desk,
                R.drawable.menu_link};
        List<Template> list = new ArrayList<>();
        for (int i = 0; i < menuIcons.length; i++) {
            list.add(new Template(menuIcons[i], context.getString(menuTitles[i]), "", null));
        }
        return list;
    }

    /**
     * Search engine entries. Each template's third field is a URL prefix that ends in the query
     * parameter, so a search term can be appended to it.
     */
    public static List<Template> getSearchTemplates() {
        List<Template> list = new ArrayList<>();
        list.add(new Template(R.drawable.google, "Google", "https://www.google.com/search?q=", null));
        list.add(new Template(R.drawable.baidu, "Baidu", "https://m.baidu.com/s?wd=", null));
        list.add(new Template(R.drawable.ask, "Ask", "https://ask.com/web?q=", null));
        list.add(new Template(R.drawable.yahoo, "Yahoo", "https://search.yahoo.com/search?p=", null));
        list.add(new Template(R.drawable.yandex, "Yandex", "https://yandex.com/search/?text=", null));
        list.add(new Template(R.drawable.duck, "Duckduckgo", "https://duckduckgo.com/?q=", null));
        list.add(new Template(R.drawable.bing, "Bing", "https://bing.com/search?q=", null));
        return list;
    }

    /**
     * Adds the default navigation entries only once. The preference flag is set before adding, so
     * later calls return immediately.
     */
    public static void addDefaultBookmarks() {
        boolean isAdd = SpUtil.get("key_is_add_bookmark", false);
        if (isAdd) {
            return;
        }
        SpUtil.put("key_is_add_bookmark", true);
        HistoryManager instance = HistoryManager.getInstance();
        instance.add("https://www.facebook.com", "facebook", "fb", "navigation");
        instance.add("https://www.twitter.com", "twitter", "twitter", "navigation");
        instance.add("https://www.instagram.com", "instagram", "ins", "navigation");
        instance.add("https://www.dailymotion.com", "dailymotion", "dailymotion", "navigation");
        instance.add("https://www.vimeo.com", "vimeo", "vimeo", "navigation");
    }

    /**
     * Fetches and activates remote config, allowing a fetch at most every 10 seconds. On success,
     * non-empty values for blocked sites, parser config and page-finish handlers are stored in
     * preferences, and the parser and handler maps are reloaded. On failure the exception is
     * logged.
     */
    public static void fetchRemoteConfig(final BaseActivity activity, CommonUtil.Callback callBack) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(10)
                .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        Boolean updated = task.getResult();
                        LogUtil.d("FirebaseRemoteConfig", "Config params updated: " + updated);
                        // A false result means no new values were activated, so the stored copies
                        // and the maps loaded earlier stay as they are. A null result still goes
                        // on to apply the values.
                        if (updated != null && !updated) {
                            return;
                        }
                        String blockSites = firebaseRemoteConfig.getString("Download_blocked_sites");
                        if (EmptyUtil.isNotEmpty(blockSites)) {
                            SpUtil.put("key_blocked_sites", blockSites);
                        }
                        String parserConfig = firebaseRemoteConfig.getString("parser_config");
                        // Called before the value is stored. An empty remote value makes the
                        // loader fall back to the copy already in preferences.
                        loadParserConfig(parserConfig);
                        if (EmptyUtil.isNotEmpty(parserConfig)) {
                            SpUtil.put("key_parser_config", parserConfig);
                        }
                        String webviewHanderConfig = firebaseRemoteConfig.getString("webview_finish_hander");
                        if (EmptyUtil.isNotEmpty(webviewHanderConfig)) {
                            SpUtil.put("key_webview_finish_hander", webviewHanderConfig);
                        }
                        loadWebviewFinishHandler(webviewHanderConfig);
                    } else {
                        LogUtil.e("FirebaseRemoteConfig", task.getException().toString());
                    }
                });
    }

    /**
     * Loads per-domain parser rules into `AppConfig.parserConfigs`, using the given JSON or else
     * the stored copy. The expected shape is a list of objects that map a domain to a list of
     * string lists. For example, [{"d":[["a","b"],["c"]]}] puts "d" mapped to {"a","b"} and {"c"}.
     */
    public static void loadParserConfig(String parserConfig) {
        if (EmptyUtil.isEmpty(parserConfig)) {
            parserConfig = SpUtil.get("key_parser_config", "");
        }
        if (EmptyUtil.isEmpty(parserConfig)) {
            return;
        }
        Object o = HttpUtil2.parsingJson(Object.class, parserConfig);
        try {
            if (o instanceof ArrayList) {
                ArrayList<LinkedTreeMap> list = (ArrayList) o;
                for (int k = 0; k < list.size(); k++) {
                    LinkedTreeMap map = list.get(k);
                    for (Object key : map.keySet()) {
                        String domain = (String) key;
                        ArrayList groupRegexList = (ArrayList) map.get(key);
                        if (EmptyUtil.isEmpty(groupRegexList)) {
                            continue;
                        }
                        // A new list replaces any earlier entry for the same domain, and domains
                        // missing from this config keep their old rules. Domains with an empty
                        // list are skipped. A cast failure stops the loop, but entries already put
                        // remain.
                        CopyOnWriteArrayList<String[]> copyOnWriteArrayList = new AppConfig.ConfigList<>();
                        for (int i = 0; i < groupRegexList.size(); i++) {
                            ArrayList<String> stringArrayList = (ArrayList) groupRegexList.get(i);
                            String[] items = stringArrayList.toArray(new String[stringArrayList.size()]);
                            copyOnWriteArrayList.add(items);
                        }
                        AppConfig.parserConfigs.put(domain, copyOnWriteArrayList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the page-finish handlers from the given JSON or else from the stored copy. Only a
     * top-level object is used: each key is a domain, and its parsed value is stored as-is in
     * `AppConfig.webviewFinishHandlers`, replacing any earlier value for that domain.
     */
    public static void loadWebviewFinishHandler(String webviewFinishHandlerConfig) {
        if (EmptyUtil.isEmpty(webviewFinishHandlerConfig)) {
            webviewFinishHandlerConfig = SpUtil.get("key_webview_finish_hander", "");
        }
        if (EmptyUtil.isEmpty(webviewFinishHandlerConfig)) {
            return;
        }
        try {
            Object o = HttpUtil2.parsingJson(Object.class, webviewFinishHandlerConfig);
            if (o instanceof LinkedTreeMap) {
                LinkedTreeMap map = (LinkedTreeMap) o;
                for (Object key : map.keySet()) {
                    String domain = (String) key;
                    Object value = map.get(key);
                    AppConfig.webviewFinishHandlers.put(domain, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Popup with share, rename, open-website, saved-folder and delete actions for one task. Rename
     * saves the new name itself and then reports "rename" to `callBack`. Delete only reports
     * "delete" after confirmation, leaving the actual removal to the caller.
     */
    public static CommonPopupWindow createDownloadTaskMenu(BaseActivity activity,
                                                           final DLTask task, final CommonUtil.Callback callBack) {
        CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(activity, R.layout.pv_dl_item_menu,
                (dialog, holder, item) -> {
                    TextView tvShareTo = (TextView) holder.getView(R.id.tvShareTo);
                    TextView tvRename = (TextView) holder.getView(R.id.tvRename);
                    TextView tvOpenWebsite = (TextView) holder.getView(R.id.tvOpenWebsite);
                    TextView tvSavedDir = (TextView) holder.getView(R.id.tvSavedDir);
                    TextView tvDeleteTask = (TextView) holder.getView(R.id.tvDeleteTask);
                    CommonUtil.setTextDrawable(tvShareTo, R.drawable.share_dl, 24, 24, 12);
                    CommonUtil.setTextDrawable(tvRename, R.drawable.rename, 24, 24, 12);
                    CommonUtil.setTextDrawable(tvOpenWebsite, R.drawable.open_web, 24, 24, 12);
                    CommonUtil.setTextDrawable(tvSavedDir, R.drawable.saved_dir, 24, 24, 12);
                    CommonUtil.setTextDrawable(tvDeleteTask, R.drawable.pv_delete, 24, 24, 12);
                    // The popup is dismissed after every action. The rename and delete dialogs are
                    // separate windows, so they stay open after it closes.
                    View.OnClickListener listener = v -> {
                        switch (v.getId()) {
                            case R.id.tvShareTo:
                                CommonUtil.shareFile(activity, task.localPath);
                                AnalyticsUtil.logEvent("Share_click", "视频分享点击次数");
                                break;
                            case R.id.tvRename:
                                TipDialog.Builder inputDialog = new TipDialog.Builder(activity, TipDialog.Type.TYPE_INPUT);
                                inputDialog.setTitle(R.string.rename);
                                inputDialog.setMessage(task.mFileName);
                                inputDialog.setPositiveButton(R.string.rename, (dia, str) -> {
                                    task.mFileName = str;
                                    TaskDao.Holder.getInstance().save(task);
                                    if (callBack != null) {
                                        callBack.onCallback("rename");
                                    }
                                });
                                inputDialog.setNegativeButton(R.string.cancel, null);
                                inputDialog.create().show();
                                break;
                            case R.id.tvOpenWebsite:
                                // Closes the current screen, then posts an event carrying the
                                // task's page URL so that another screen can open it.
                                activity.finish();
                                EventDispatcher.getInstance().post(new Event("event_action_browse_url", task.webUrl));
                                break;
                            case R.id.tvSavedDir:
                                TipDialog.Builder alertDialog = new TipDialog.Builder(activity, TipDialog.Type.TYPE_SIMPLE);
                                alertDialog.setTitle(R.string.saved_dir);
                                alertDialog.setMessage(task.localPath);
                                alertDialog.setPositiveButton(R.string.confirm, null);
                                alertDialog.create().show();
                                break;
                            case R.id.tvDeleteTask:
                                TipDialog.Builder deleteDialog = new TipDialog.Builder(activity, TipDialog.Type.TYPE_SIMPLE);
                                deleteDialog.setMessageRes(R.string.delete_hint);
                                deleteDialog.setPositiveButton(R.string.confirm, (dia, str) -> {
                                    if (callBack != null) {
                                        callBack.onCallback("delete");
                                    }
                                });
                                deleteDialog.setNegativeButton(R.string.cancel, null);
                                deleteDialog.create().show();
                                break;
                        }
                        dialog.dismiss();
                    };
                    holder.setOnClickListener(R.id.tvShareTo, listener);
                    holder.setOnClickListener(R.id.tvRename, listener);
                    holder.setOnClickListener(R.id.tvOpenWebsite, listener);
                    holder.setOnClickListener(R.id.tvSavedDir, listener);
                    holder.setOnClickListener(R.id.tvDeleteTask, listener);
                });
        builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return builder.create();
    }

    /**
     * Refills `fullList` with downloading tasks first, then downloaded ones. Lookups that return
     * the first match therefore prefer a task that is still downloading. The list is cleared even
     * when both queries return nothing.
     */
    public static void collectDownloadTasks(List<DLTask> fullList) {
        List<DLTask> downloadingTasks = TaskDao.Holder.getInstance().getDownloadingTasks();
        List<DLTask> downloadedTasks = TaskDao.Holder.getInstance().getDownloadedTasks();
        fullList.clear();
        if (EmptyUtil.isNotEmpty(downloadingTasks)) {
            fullList.addAll(downloadingTasks);
        }
        if (EmptyUtil.isNotEmpty(downloadedTasks)) {
            fullList.addAll(downloadedTasks);
        }
    }

    /**
     * Matches the file URL (`task.url`), not the page URL. It returns the first match, or null.
     */
    public static DLTask findTaskByUrl(String url) {
        List<DLTask> fullList = new ArrayList<>();
        collectDownloadTasks(fullList);
        for (DLTask task : fullList) {
            if (TextUtils.equals(task.url, url)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Adapter for the choose-download dialog. Each row shows a title and one inflated child view
     * per download option. An option with no existing task can be toggled. An option that already
     * has a task shows its status and opens the player (status 2) or the downloads screen instead.
     */
    public static RecyclerAdapter createDownloadTitleAdapter(BaseActivity activity,
                                                             CommonDialog mDialog, TextView tvDownload, List<DownloadMultiItemBean> dataList) {
        return new RecyclerAdapter<DownloadMultiItemBean>(activity, dataList, R.layout.dlg_item_choose_dl_title) {
            @Override
            public void convert(RecyclerHolder helper, int viewType, int position, DownloadMultiItemBean data) {
                helper.setText(R.id.tvItemTitle, data.title);
                LinearLayout parentView = (LinearLayout) helper.getView(R.id.llItemParent);
                // Rows are recycled, so the previous children must be removed or options would
                // pile up on every rebind.
                parentView.removeAllViews();
                List<ParserDownloadInfo> infoList = (List<ParserDownloadInfo>) data.content;
                for (int i = 0; i < infoList.size(); i++) {
                    ParserDownloadInfo downloadInfo = infoList.get(i);
                    View childView = View.inflate(activity, R.layout.dlg_item_choose_dl_child, null);
                    TextView tvItemResolution = childView.findViewById(R.id.tvItemResolution);
                    TextView tvItemSize = childView.findViewById(R.id.tvItemSize);
                    TextView tvItemDLStatus = childView.findViewById(R.id.tvItemDLStatus);
                    ImageView ivItemDL = childView.findViewById(R.id.ivItemDL);
                    if (EmptyUtil.isNotEmpty(downloadInfo.sharpness)) {
                        tvItemResolution.setText(downloadInfo.sharpness);
                    }
                    tvItemSize.setText(FormatUtil.INSTANCE.formatSize(downloadInfo.size));
                    // The task store is queried once per option on every bind.
                    DLTask task = findTaskByUrl(downloadInfo.downloadUrl);
                    tvItemDLStatus.setVisibility(task != null ? View.VISIBLE : View.GONE);
                    if (task == null) {
                        ivItemDL.setImageResource(downloadInfo.isCheck ? R.drawable.select : R.drawable.unselect);
                        childView.setOnClickListener(v -> {
                            downloadInfo.isCheck = !downloadInfo.isCheck;
                            ivItemDL.setImageResource(downloadInfo.isCheck ? R.drawable.select : R.drawable.unselect);
                            refreshDownloadButton(dataList, tvDownload);
                        });
                    } else {
                        if (task.mTaskStatus == 2) {
                            tvItemDLStatus.setText(R.string.downloaded);
                            ivItemDL.setImageResource(R.drawable.icon_downloaded_tip);
                        } else {
                            tvItemDLStatus.setText(R.string.downloading);
                            ivItemDL.setImageDrawable(null);
                        }
                        childView.setOnClickListener(v -> {
                            if (task.mTaskStatus == 2) {
                                ArrayList<DLTask> tasks = new ArrayList<>();
                                tasks.add(task);
                                Intent intent = new Intent(activity, VideoPlayActivity.class);
                                intent.putExtra("list", tasks);
                                intent.putExtra("pos", 0);
                                ActivityUtil.startIntent(intent);
                                mDialog.dismiss();
                            } else {
                                ActivityUtil.startActivity(DownloadActivity.class);
                            }
                        });
                        // Options that already have a task are forced unchecked, even right after
                        // "Select all", and the button is recomputed so that it never counts them.
                        downloadInfo.isCheck = false;
                        refreshDownloadButton(dataList, tvDownload);
                    }
                    parentView.addView(childView);
                }
            }
        };
    }

    /**
     * Adapter for torrent file choices, using the map keys "fileName", "fileSize", "url" and
     * "isCheck". It follows the same rules as `createDownloadTitleAdapter`, but with one row per
     * map.
     */
    public static RecyclerAdapter createMapChooseAdapter(BaseActivity activity,
                                                         CommonDialog mDialog, TextView tvDownload, List<Map> dataList) {
        return new RecyclerAdapter<Map>(activity, dataList, R.layout.dlg_item_choose_dl_child) {
            @Override
            public void convert(RecyclerHolder helper, int viewType, int position, Map data) {
                TextView tvItemResolution = (TextView) helper.getView(R.id.tvItemResolution);
                TextView tvItemSize = (TextView) helper.getView(R.id.tvItemSize);
                TextView tvItemDLStatus = (TextView) helper.getView(R.id.tvItemDLStatus);
                ImageView ivItemDL = (ImageView) helper.getView(R.id.ivItemDL);
                tvItemResolution.setText(MapUtil.getString(data, "fileName"));
                tvItemSize.setText(FormatUtil.INSTANCE.formatSize(MapUtil.getLong(data, "fileSize")));
                DLTask task = findTaskByUrl(MapUtil.getString(data, "url"));
                tvItemDLStatus.setVisibility(task != null ? View.VISIBLE : View.GONE);
                if (task == null) {
                    ivItemDL.setImageResource(MapUtil.getBoolean(data, "isCheck") ? R.drawable.select : R.drawable.unselect);
                    helper.itemView.setOnClickListener(v -> {
                        data.put("isCheck", !MapUtil.getBoolean(data, "isCheck"));
                        ivItemDL.setImageResource(MapUtil.getBoolean(data, "isCheck") ? R.drawable.select : R.drawable.unselect);
                        refreshTorrentButton(dataList, tvDownload);
                    });
                } else {
                    if (task.mTaskStatus == 2) {
                        tvItemDLStatus.setText(R.string.downloaded);
                        ivItemDL.setImageResource(R.drawable.icon_downloaded_tip);
                    } else {
                        tvItemDLStatus.setText(R.string.downloading);
                        ivItemDL.setImageDrawable(null);
                    }
                    helper.itemView.setOnClickListener(v -> {
                        if (task.mTaskStatus == 2) {
                            ArrayList<DLTask> tasks = new ArrayList<>();
                            tasks.add(task);
                            Intent intent = new Intent(activity, VideoPlayActivity.class);
                            intent.putExtra("list", tasks);
                            intent.putExtra("pos", 0);
                            ActivityUtil.startIntent(intent);
                            mDialog.dismiss();
                        } else {
                            ActivityUtil.startActivity(DownloadActivity.class);
                        }
                    });
                    // Files that already have a task are unchecked on every bind, so the list
                    // handed to the callback does not mark them as selected.
                    data.put("isCheck", false);
                    refreshTorrentButton(dataList, tvDownload);
                }
            }
        };
    }

    public static void refreshTorrentButton(List data, TextView tvDownload) {
        updateTorrentButton(data, tvDownload);
    }

    /**
     * Enables the Download button and turns it blue when any map has "isCheck" true; otherwise it
     * is disabled and gray. An empty list gives a disabled button.
     */
    public static void updateTorrentButton(List<Map> data, TextView tvDownload) {
        boolean isEnable = false;
        for (int i = 0; i < data.size(); i++) {
            Map item = data.get(i);
            if (MapUtil.getBoolean(item, "isCheck")) {
                isEnable = true;
                break;
            }
        }
        tvDownload.setEnabled(isEnable);
        tvDownload.setBackgroundResource(isEnable ? R.drawable.shape_comm_blue_4c : R.drawable.shape_comm_gray_4c);
    }

    public static void refreshDownloadButton(List data, TextView tvDownload) {
        updateDownloadButton(data, tvDownload);
    }

    /**
     * Same rule as `updateTorrentButton`, applied to the nested option lists. The break only
     * leaves the inner loop, but once `isEnable` is true it stays true, so the result is the same.
     * An empty list or an all-unchecked list disables the button.
     */
    public static void updateDownloadButton(List<DownloadMultiItemBean> data, TextView tvDownload) {
        boolean isEnable = false;
        for (int i = 0; i < data.size(); i++) {
            List<ParserDownloadInfo> infoList = (List<ParserDownloadInfo>) data.get(i).content;
            for (int j = 0; j < infoList.size(); j++) {
                ParserDownloadInfo downloadInfo = infoList.get(j);
                if (downloadInfo.isCheck) {
                    isEnable = true;
                    break;
                }
            }
        }
        tvDownload.setEnabled(isEnable);
        tvDownload.setBackgroundResource(isEnable ? R.drawable.shape_comm_blue_4c : R.drawable.shape_comm_gray_4c);
    }
}
