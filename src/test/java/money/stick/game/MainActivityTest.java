/*
 * Covers the activity's start-up (title, fullscreen flag, permission request, first page), its
 * offline path, its toolbar menu, the placement of the banner, and how values from the Firebase
 * Remote Config stub reach the WebView. That stub reads its answer from the file named by the
 * remoteconfig.file system property. The tests write that file into a per-test temporary folder
 * and clear the property afterwards. With no file, fetching fails, and the activity is expected to
 * fall back to its default URL, HOME. The launch and web helpers and HOME are shared with
 * LinksTest.
 */
package money.stick.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The default webview_url the activity loads when no fetched value is active, as
     * launcherStartsActivityWithDefaultsWhenFetchFails asserts.
     */
    static final String HOME = "https://stick.example/";

    /**
     * Gives each test a fresh directory for the config file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the activity that the manifest's launcher intent names, as the launcher does. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the launcher intent from the manifest, so a test fails if MainActivity stops being
        // the launcher activity.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume to visible. The cast
            // fails if the launcher names another class.
            return (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure.
            throw new AssertionError(e);
        }
    }

    static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    File configFile(String webViewUrl) throws IOException {
        File file = new File(tmp.getRoot(), "remote.properties");
        writeConfig(file, webViewUrl);
        // Points the stub at this file. The property is JVM-wide, which is why clearSetting
        // removes it after each test.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        return file;
    }

    static void writeConfig(File file, String webViewUrl) throws IOException {
        Files.write(file.toPath(), ("webview_url=" + webViewUrl + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void clickUpdate(MainActivity activity) {
        activity.findViewById(R.id.update_config).performClick();
        // Runs the fetch-completion work posted to the main looper, so the WebView has reloaded
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void clearSetting() {
        // Without this, a later test would still see a path to a deleted temporary file instead of
        // running with no file at all.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    @Test
    public void launcherStartsActivityWithDefaultsWhenFetchFails() {
        // No property is set, so the fetch fails and the defaults apply.
        MainActivity activity = launch();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(HOME, web(activity).getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsErrorPage() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network stands for no connection. The activity is expected to show a toast
        // and the bundled error page instead of HOME.
        shadowOf(cm).setActiveNetworkInfo(null);

        MainActivity activity = launch();

        assertEquals("No Internet Access", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/error.html", web(activity).getLastLoadedUrl());
    }

    @Test
    public void menuItemsActOnWebView() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(4, menu.size());

        // Two history entries give the WebView a page to go back from. Each menu action is then
        // checked by the shadow's invocation count.
        web.pushEntryToHistory(HOME);
        web.pushEntryToHistory(HOME + "page");
        menu.performIdentifierAction(R.id.action_back, 0);
        assertEquals(1, web.getGoBackInvocations());
        menu.performIdentifierAction(R.id.action_forward, 0);
        assertEquals(1, web.getGoForwardInvocations());
        menu.performIdentifierAction(R.id.action_home, 0);
        assertEquals(HOME, web.getLastLoadedUrl());
        menu.performIdentifierAction(R.id.action_refresh, 0);
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void menuBeforeFetchCompletesActsOnWebView() {
        // Only create() runs, not setup(), so the activity has not been started or resumed. Every
        // menu action must still work without throwing, and refresh must reach the WebView exactly
        // once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        for (int id : new int[]{R.id.action_back, R.id.action_forward, R.id.action_home, R.id.action_refresh}) {
            activity.onOptionsItemSelected(new RoboMenuItem(id));
        }
        assertEquals(1, web(activity).getReloadInvocations());
    }

    @Test
    public void fetchedValuesWinOverDefaults() throws IOException {
        // A fetched value must replace the default URL on the very first launch.
        configFile("https://fetched.example/");

        assertEquals("https://fetched.example/", web(launch()).getLastLoadedUrl());
    }

    @Test
    public void updateConfigFetchesPastTheCache() throws IOException {
        File file = configFile("https://one.example/");
        // The first launch reads the file and starts the stub's cache window. The stub instance is
        // kept per Application, so the next launch in this test shares it.
        launch();
        writeConfig(file, "https://two.example/");

        MainActivity again = launch();
        // Within the cache window the rewritten file is not read again, so the old URL stays.
        assertEquals("https://one.example/", web(again).getLastLoadedUrl());

        clickUpdate(again);
        // The update button must fetch past that cache, since the new URL is expected at once.
        assertEquals("https://two.example/", web(again).getLastLoadedUrl());
    }

    @Test
    public void updateConfigWithoutFileShowsError() throws IOException {
        File file = configFile("https://one.example/");
        MainActivity activity = launch();
        // With the file gone the fetch fails. The activity must then report the error and keep the
        // page it already loaded.
        assertTrue(file.delete());

        clickUpdate(activity);

        assertEquals("Configuration Error !", ShadowToast.getTextOfLatestToast());
        assertEquals("https://one.example/", web(activity).getLastLoadedUrl());
    }

    @Test
    public void bannerSitsAtBottomOfContentMain() {
        RelativeLayout root = launch().findViewById(R.id.content_main);

        View banner = null;
        // Counts the AdView children of content_main: finding a second one fails the assertion,
        // and finding none leaves banner null, so the lookup below throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AdView) {
                assertEquals(null, banner);
                banner = root.getChildAt(i);
            }
        }
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        // getRules() is indexed by verb, and RelativeLayout.TRUE marks a rule as set, so the
        // banner must be pinned to the bottom and centered horizontally.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
    }
}
