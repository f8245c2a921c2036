/*
 * Checks how the activity's WebViewClient routes each tapped URL, by calling
 * shouldOverrideUrlLoading directly and reading Robolectric's shadows. Media links are expected to
 * become DownloadManager requests saved into the app's download folder, with a confirmation dialog
 * first when the file already exists. Fragments such as #play and #share are expected to act on a
 * local copy when one exists. Links for other apps are expected to start ACTION_VIEW, and all
 * other links to load in the WebView. Each test gets a freshly launched activity with storage
 * permissions granted, and a DownloadManager shadow that records enqueued requests.
 */
package money.stick.game;

import static money.stick.game.MainActivityTest.HOME;
import static money.stick.game.MainActivityTest.launch;
import static money.stick.game.MainActivityTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * Registering LegacyStorageRequest here makes every DownloadManager.Request in these tests use it,
 * so saving into the app's own folder under external storage does not fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinksTest.LegacyStorageRequest.class)
public class LinksTest {

    /**
     * The device as this app (target SDK 28) sees it: legacy external storage, where a request may
     * save into any folder there. Robolectric's own shadow allows only the standard folders, as for
     * apps with scoped storage.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow wraps; it is returned so the app's chained builder calls
         * continue on the same object.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // mkdirs() returns false when the folder already exists, so isDirectory() accepts that
            // case; the assertion fails only if the folder is truly missing.
            assertTrue(dir.mkdirs() || dir.isDirectory());
            // Records the destination as subPath under dir, which getDestination() returns in the
            // assertions below.
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Relaunched before every test, so request ids, dialogs and started intents never carry over
     * between tests.
     */
    private MainActivity activity;
    /**
     * The shadow of the real DownloadManager service, which counts and keeps every request the
     * activity enqueues.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void grantStorageAndStart() {
        // Granted before launch, because the activity asks for these two permissions at start and
        // the download paths depend on write access.
        // mediaLinkWithoutStoragePermissionIsNotDownloaded revokes one afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = launch();
        downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
    }

    /**
     * Stands in for a tapped link. The result is the client's answer: true means it handled the
     * URL itself, for example as a download or an intent.
     */
    private boolean open(String url) {
        WebView webView = activity.findViewById(R.id.webview);
        return web(activity).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private File downloaded(String name) throws IOException {
        // Builds the same path the app saves to, external storage plus download_folder_name, which
        // the assertions expect to end in StickGame.
        File file = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.download_folder_name) + "/" + name);
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        // createNewFile() is false if the file already exists, so each name may be passed only
        // once per test. The file is empty; only its existence matters to the app.
        assertTrue(file.createNewFile());
        return file;
    }

    private DownloadManager.Request lastRequest() {
        // activity.downloadRef holds the id of the request the activity enqueued most recently, so
        // this finds that request.
        return downloads.getRequest(activity.downloadRef);
    }

    @Test
    public void mediaLinkIsDownloadedIntoFolder() {
        assertTrue(open(HOME + "img/a.jpg"));

        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse(HOME + "img/a.jpg"), shadowOf(lastRequest()).getUri());
        // Only the last path segment names the file: "img/a.jpg" is saved as StickGame/a.jpg,
        // without the img folder.
        assertTrue(shadowOf(lastRequest()).getDestination().getPath().endsWith("/StickGame/a.jpg"));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("a.jpg", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedMediaAsksBeforeDownloadingAgain() throws IOException {
        downloaded("a.jpg");

        open(HOME + "img/a.jpg");
        // An existing copy must not start a download straight away; the dialog comes first.
        assertEquals(0, downloads.getRequestCount());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posts, so the request exists
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        assertEquals(Uri.parse(HOME + "img/a.jpg"), shadowOf(lastRequest()).getUri());
    }

    @Test
    public void mediaLinkWithoutStoragePermissionIsNotDownloaded() {
        // Only write access is revoked; read access stays granted from setup. Without it the link
        // is expected to load in the WebView instead.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        open(HOME + "img/a.jpg");

        assertEquals(0, downloads.getRequestCount());
        assertEquals(HOME + "img/a.jpg", web(activity).getLastLoadedUrl());
    }

    @Test
    public void playLinkOpensExternalPlayer() throws IOException {
        open(HOME + "v.mp4#play");
        Intent fromWeb = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fromWeb.getAction());
        assertEquals("video/*", fromWeb.getType());
        assertEquals(Uri.parse(HOME + "v.mp4"), fromWeb.getData());

        File file = downloaded("v.mp4");
        open(HOME + "v.mp4#play");
        // Once the file exists, the same link plays the local file instead. The first intent was
        // already consumed by getNextStartedActivity, so this reads the second one.
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareLinkDownloadsThenShares() throws IOException {
        open(HOME + "a.png#share");
        assertEquals(Uri.parse(HOME + "a.png"), shadowOf(lastRequest()).getUri());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Simulates the system's completion broadcast. Its id must equal downloadRef for the
        // activity to treat it as its own download and dismiss the progress dialog.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, activity.downloadRef));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The file is created by the test after the broadcast, since the shadowed DownloadManager
        // writes nothing. The second open then takes the share-existing-file path.
        File file = downloaded("a.png");
        open(HOME + "a.png#share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which carries the local file as
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void googleVideoIsSavedUnderItsId() {
        // A googlevideo host is named from its id query parameter plus .mp4: id=abc gives abc.mp4.
        open("https://r1.googlevideo.example/videoplayback?id=abc");

        assertTrue(shadowOf(lastRequest()).getDestination().getPath().endsWith("/StickGame/abc.mp4"));
    }

    @Test
    public void linksForOtherAppsOpenThem() {
        // Each link must be handed to another app, including one on the home host ("###").
        String[] links = {"https://play.example/store/apps", "https://stick.example/###", "https://media.example/upload/x",
                "whatsapp://send?text=hi", "https://www.youtube.com/watch?v=abc"};
        for (String link : links) {
            assertTrue(open(link));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The link is the failure message, so a failing case names which link failed.
            assertEquals(link, Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(link), intent.getData());
        }
    }

    @Test
    public void otherLinkLoadsWithProgressBar() {
        WebView webView = activity.findViewById(R.id.webview);
        View progressBar = activity.findViewById(R.id.progressBar);

        open(HOME + "next.html");
        assertEquals(HOME + "next.html", web(activity).getLastLoadedUrl());

        // Page events are called on the client by hand, since the shadow WebView does not fire
        // them.
        web(activity).getWebViewClient().onPageStarted(webView, HOME + "next.html", null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        web(activity).getWebViewClient().onPageFinished(webView, HOME + "next.html");
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void winnerLinkLoadsPointsPageUntilRewarded() {
        String link = HOME + "game?ac=winner";

        open(link);
        // Until a reward arrives, the full winner link is appended unencoded to getpoints.php?u=
        // on the home host.
        assertEquals(HOME + "getpoints.php?u=" + link, web(activity).getLastLoadedUrl());

        // A null RewardItem is enough, because the test only needs the reward callback to run.
        activity.onRewarded(null);
        open(link);
        assertEquals(link, web(activity).getLastLoadedUrl());
    }

    @Test
    public void interstitialLinkLoads() {
        open(HOME + "game?ac=int");

        assertEquals(HOME + "game?ac=int", web(activity).getLastLoadedUrl());
    }
}
