/*
 * Wraps a WebView whose home URL and ad unit IDs come from Firebase Remote Config, and routes each
 * tapped link to a download, an external app, an ad or an in-place load. onCreate wires the views,
 * asks for storage permission, registers a download-complete receiver and starts an asynchronous
 * config fetch. Only when that fetch completes does accessRemoteConfigParams read the values,
 * install the WebViewClient, load the home page and request banner and rewarded ads.
 * shouldOverrideUrlLoading is the central dispatcher, matching URLs by suffix or substring. It
 * shares state with other members: downloadRef and progressDialog let the receiver close the
 * spinner, and points gates the reward branch.
 */
package money.stick.game;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;

/**
 * Registers itself as the rewarded-video listener, so the reward callbacks below run on this
 * activity and can change points.
 */
public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Both storage permissions are requested together, and checkForStoragePermission needs both
     * granted before any media download starts.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * A bundled asset page that loadHomePage shows instead of the remote home URL when no active
     * network is found.
     */
    String ERROR_PAGE = "file:///android_asset/error.html";
    private FirebaseRemoteConfig fbRemoteConfig;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled in by accessRemoteConfigParams; the four ad IDs are read only when the show_ads
     * resource is true and otherwise stay null, while webViewUrl is also refreshed by
     * updateConfig.
     */
    private String admobAppId, interstitialAdId, rewardAdId, bannerAdId, webViewUrl;
    WebView myWebView;
    /**
     * loadingFinished and redirect work as a pair: a URL override that arrives before the previous
     * page finished marks a redirect, and the redirect keeps the progress bar visible until the
     * final page finishes.
     */
    boolean loadingFinished = true;
    boolean redirect = false;
    Button backButton, fwdButton;
    /**
     * Holds the ID of the most recently enqueued download; each enqueue overwrites it, so the
     * receiver reacts only to the latest download.
     */
    long downloadRef;
    ProgressBar progressBar;
    /**
     * Set to 1 by onRewarded and reset to 0 on every page finish, so one earned reward lets
     * exactly one later "ac=winner" link load directly.
     */
    int points = 0;
    AdRequest interAdRequest;
    Activity activity;
    ProgressDialog progressDialog;
    private RelativeLayout mRootView;
    BroadcastReceiver downloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of -1 keeps broadcasts that lack a download ID from matching, and the
            // null check covers completions that arrive before any spinner was created.
            if (progressDialog != null && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadRef) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        // The fullscreen choice is a build-time boolean resource, not a remote config value.
        boolean fullscreen = getResources().getBoolean(R.bool.show_fullscreen);
        if (fullscreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mRootView = findViewById(R.id.content_main);
        // Defaults from R.xml.config are set before the fetch starts, so getString returns those
        // defaults if the fetch fails or nothing was ever activated.
        fbRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        fbRemoteConfig.setConfigSettings(configSettings);
        fbRemoteConfig.setDefaults(R.xml.config);
        fetchRemoteConfigParams();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar is not null
        // here.
        getSupportActionBar().setTitle(R.string.app_name);

        progressBar = findViewById(R.id.progressBar);
        myWebView = findViewById(R.id.webview);
        backButton = findViewById(R.id.action_back);
        fwdButton = findViewById(R.id.action_forward);
        // The permission prompt is shown at startup; the result is not awaited here, and each
        // later media link checks again.
        checkForStoragePermission();
        // This registration is paired with the unregisterReceiver call in onDestroy; both must
        // stay together or the receiver leaks or unregistering throws.
        registerReceiver(downloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadComplete);
        super.onDestroy();
    }

    private void fetchRemoteConfigParams() {
        // The cache lifetime in seconds comes from a string resource, and parseLong throws if that
        // string is not numeric.
        long cacheExpiration = Long.parseLong(getResources().getString(R.string.fbRemoteConfig_cache_expiration));

        // onCreate builds the settings with developer mode off, so with the shown settings the
        // resource value is used rather than 0.
        if (fbRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        Task<Void> fetchTask = fbRemoteConfig.fetch(cacheExpiration);
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Fetched values are activated only on success, but accessRemoteConfigParams runs
                // either way, so the app continues with the previously active values or the
                // defaults.
                if (task.isSuccessful()) {
                    fbRemoteConfig.activateFetched();
                }
                accessRemoteConfigParams();
            }
        });
    }

    /**
     * The order matters: setupWebView installs the client before loadHomePage issues the first
     * load, and the ad loaders run only after their unit IDs have been read.
     */
    private void accessRemoteConfigParams() {
        webViewUrl = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_webview_url_key));

        if (getResources().getBoolean(R.bool.show_ads)) {
            admobAppId = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_admob_app_Id_key));
            interstitialAdId = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_admob_interstitial_ad_id_key));
            bannerAdId = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_admob_banner_ad_id_key));
            rewardAdId = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_admob_reward_ad_id_key));

        }
        setupWebView();
        loadHomePage();
        loadBannerAd();
        loadRewardedVideoAd();

    }

    // ******************* Reward Ads Methods *********************
    private void displayRewardedVideoAd() {

        // The same show_ads flag controls creation in loadRewardedVideoAd; if the ad has not
        // finished loading, nothing is shown and no new request is made.
        if (getResources().getBoolean(R.bool.show_ads)) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();

            }
        }

    }

    /**
     * Runs once after config is read and again from onRewardedVideoAdClosed, so the next ad is
     * preloaded after each view.
     */
    private void loadRewardedVideoAd() {

        if (getResources().getBoolean(R.bool.show_ads)) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            mRewardedVideoAd.loadAd(rewardAdId,
                    new AdRequest.Builder().build());
        }

    }


    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Preloads the next rewarded ad so a later "ac=winner" tap has one ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // The flag is read only by the "ac=winner" branch and cleared by onPageFinished.
        points = 1;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
    // ******************* Banner Ads Methods *********************

    private void loadBannerAd() {

        // The banner is built in code because its unit ID arrives only from remote config.
        if (getResources().getBoolean(R.bool.show_ads)) {
            // Create an ad.
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(bannerAdId);
            // The layout params are read after addView because adding the view to the
            // RelativeLayout is what assigns it RelativeLayout.LayoutParams; reading them earlier
            // would give no params to cast.
            mRootView.addView(adView);
            // Get the ad view's layout parameters.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            // Configure the ad view's layout parameters.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bottom and centre rules are added before the ad request, and they apply when the
            // layout is next drawn.
            adView.loadAd(new AdRequest.Builder().build());
        }

    }

    // ******************* Interstitial Ads Method *********************
    public void displayInterstitial() {
        if (getResources().getBoolean(R.bool.show_ads)) {
            // Each call builds a fresh InterstitialAd and request; the ad is shown from onAdLoaded
            // as soon as it loads, so the caller never waits for it.
            interAdRequest = new AdRequest.Builder().build();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(interstitialAdId);
            mInterstitialAd.loadAd(interAdRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when both read and write are granted; otherwise it starts an asynchronous
     * request and returns false, so the current media link is not downloaded.
     */
    private boolean checkForStoragePermission() {
        // Check if we have read and write permission
        int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        PERMISSIONS_STORAGE, 51);
            } else {
                ActivityCompat.requestPermissions(MainActivity.this,
                        PERMISSIONS_STORAGE, 51);
            }
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setupWebView() {

        // JavaScript and DOM storage are required by the loaded pages, and the wide-viewport and
        // overview settings fit desktop-width pages to the screen.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Passing true clears the disk cache as well as memory, so every launch starts without
        // cached content.
        myWebView.clearCache(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        myWebView.getSettings().setDisplayZoomControls(false);
        myWebView.getSettings().setAllowFileAccess(true);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                // Example: a page still loading (loadingFinished false) that triggers a new URL is
                // flagged as a redirect before loadingFinished is cleared for the new load.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
                StrictMode.setVmPolicy(policy);


                // media files are downloaded only once storage permission is granted
                if ((urlNewString.endsWith(".jpg") || urlNewString.endsWith(".png") || urlNewString.endsWith(".gif") || urlNewString.endsWith(".JPG") || urlNewString.endsWith(".jpeg") || urlNewString.endsWith(".mp4") || urlNewString.endsWith(".3gp") || urlNewString.endsWith(".avi") || urlNewString.endsWith(".mkv") || urlNewString.endsWith(".mp4v") || urlNewString.endsWith(".pdf") || urlNewString.endsWith(".mp3") || urlNewString.endsWith(".wav") || urlNewString.endsWith(".aac") || urlNewString.endsWith(".mid") || urlNewString.endsWith(".bmp") || urlNewString.endsWith(".webm") || urlNewString.endsWith(".apk"))
                        && checkForStoragePermission()) {

                    String[] pathSegments = urlNewString.split("/");
                    String fileName = pathSegments[pathSegments.length - 1];
                    Uri download_Uri = Uri.parse(urlNewString);
                    // This path matches the destination given to
                    // setDestinationInExternalPublicDir, so the existence check finds files saved
                    // by earlier downloads.
                    File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/" + getString(R.string.download_folder_name) + "/" + fileName);

                    // A new file gets an interstitial, an enqueued download, the system downloads
                    // screen and a toast with its name.
                    if (!savedFile.exists()) {

                        displayInterstitial();
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(urlNewString));
                        request.allowScanningByMediaScanner();
                        request.setDestinationInExternalPublicDir("/" + getString(R.string.download_folder_name), fileName);
                        DownloadManager download_manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        downloadRef = download_manager.enqueue(request);

                        Intent intent = new Intent();
                        intent.setAction(DownloadManager.
                                ACTION_VIEW_DOWNLOADS);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), fileName, Toast.LENGTH_LONG).show();
                        return true;
                    } else {

                        // An existing file gets a dialog instead of a download; this branch does
                        // not return early and reaches the final return true, so the WebView stays
                        // on the current page.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                MainActivity.this);

                        alertDialogBuilder.setTitle("File Exsist");


                        alertDialogBuilder
                                .setMessage(getString(R.string.msg_already_downloaded)+getString(R.string.download_folder_name)+" Folder In gallery")

                                .setPositiveButton(R.string.download_again, new DialogInterface.OnClickListener() {
                                    // Re-enqueues the same URL under the same folder and name,
                                    // then opens the downloads screen just as the first-download
                                    // path does.
                                    public void onClick(DialogInterface dialog, int id) {
                                        // download the file again
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                download_Uri);
                                        request.allowScanningByMediaScanner();
                                        request.setDestinationInExternalPublicDir("/" + getString(R.string.download_folder_name), fileName);
                                        DownloadManager download_manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                        downloadRef = download_manager.enqueue(request);

                                        Intent intent = new Intent();
                                        intent.setAction(DownloadManager.
                                                ACTION_VIEW_DOWNLOADS);
                                        startActivity(intent);
                                        Toast.makeText(getApplicationContext(), getString(R.string.msg_file_save)+getString(R.string.download_folder_name)+" folder",
                                                Toast.LENGTH_LONG).show();

                                    }
                                })
                                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }

                } else if (urlNewString.endsWith("#play")) {
                    // play videos in an external player

                    String fileUrl = urlNewString.replace("#play", "");
                    String[] pathSegments = fileUrl.split("/");
                    String fileName = pathSegments[pathSegments.length - 1];
                    File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/" + getString(R.string.download_folder_name) + "/" + fileName);

                    if (savedFile.exists()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(savedFile), "video/*");

                        startActivity(intent);
                        return true;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(fileUrl), "video/*");
                        startActivity(intent);
                        return true;
                    }
                } else if (urlNewString.endsWith("#share")) {


                    // Sharing works in two taps: the first downloads the file and shows a spinner
                    // that the receiver dismisses, and the second finds the saved file and opens
                    // the share chooser.
                    String fileUrl = urlNewString.replace("#share", "");
                    String[] pathSegments = fileUrl.split("/");
                    String fileName = pathSegments[pathSegments.length - 1];

                    File savedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/" + getString(R.string.download_folder_name) + "/" + fileName);


                    // This path runs no permission check, unlike the media-suffix branch.
                    if (!savedFile.exists()) {

                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(fileUrl));
                        request.allowScanningByMediaScanner();
                        request.setDestinationInExternalPublicDir("/" + getString(R.string.download_folder_name), fileName);
                        DownloadManager download_manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        downloadRef = download_manager.enqueue(request);

                        // The spinner is shown only when a network is active; offline, only the
                        // toast appears.
                        if (isOnline(activity)) {

                            progressDialog = showLoadingDialog(activity);
                            progressDialog.show();

                        }


                        Toast.makeText(getApplicationContext(), getString(R.string.msg_file_save)+
                                "" + getString(R.string.download_folder_name)+" folder",
                                Toast.LENGTH_LONG).show();

                        return true;
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(savedFile));
                        shareIntent.setType("*/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));

                    }
                } else if (urlNewString.contains("googlevideo")) {

                    // The file name is the text after the last "="; for example,
                    // "...?id=abc&itag=22" splits into "...?id", "abc&itag" and "22", giving
                    // "22.mp4". No existence check is made.
                    String[] queryParts = urlNewString.split("=");
                    String fileName = queryParts[queryParts.length - 1] + ".mp4";

                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(urlNewString));
                    request.allowScanningByMediaScanner();
                    request.setDestinationInExternalPublicDir("/" + getString(R.string.download_folder_name), fileName);
                    DownloadManager download_manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    downloadRef = download_manager.enqueue(request);

                    //if internet is online
                    if (isOnline(activity)) {

                        progressDialog = showLoadingDialog(activity);
                        progressDialog.show();

                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.msg_file_save)+
                            "" + getString(R.string.download_folder_name)+" folder",
                            Toast.LENGTH_LONG).show();
                    return true;
                } else if (urlNewString.contains("://play.")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                            (urlNewString));
                    startActivity(i);
                    return true;

                }
                else if (urlNewString.contains("###")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                            (urlNewString));
                    startActivity(i);
                    return true;

                }
                else if (urlNewString.contains("ac=winner")) {
                    if (points < 1) {
                        displayRewardedVideoAd();
                        view.loadUrl(webViewUrl + "getpoints.php?u=" + urlNewString);
                    } else {
                        view.loadUrl(urlNewString);
                    }
                } else if (urlNewString.contains("ac=int")) {
                    // The interstitial loads and shows asynchronously while the page loads
                    // underneath it.
                    displayInterstitial();
                    view.loadUrl(urlNewString);
                }

                else if (urlNewString.contains("media.example/upload")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlNewString));
                    startActivity(intent);
                    return true;

                }
                //For Direct WhatsApp Implementation
                else if (urlNewString.contains("whatsapp://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                            (urlNewString));
                    startActivity(i);

                    return true;
                }

                //dealing with youtube
                else if (urlNewString.contains("http://youtu.be")||urlNewString.contains("https://www.youtube.com/watch?v")||urlNewString.contains("https://youtube.com/")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                            (urlNewString));
                    startActivity(i);

                    return true;
                }

                else {
                    // Loading the URL manually and returning true handles every ordinary link the
                    // same way the other branches do, instead of letting the WebView load it
                    // itself.
                    myWebView.loadUrl(urlNewString);
                }

                // Branches without their own return reach this one, including the existing-file
                // dialog, the existing-file share and the in-place loads.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start clears loadingFinished, which the next override uses to detect
                // a redirect.
                loadingFinished = false;
                progressBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String urlNewString) {
                super.onPageFinished(view, urlNewString);
                // When a redirect was flagged, this finish clears only the flag and leaves the bar
                // visible; the next finish, with redirect false, hides it.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    progressBar.setVisibility(View.INVISIBLE);

                } else {
                    redirect = false;
                }
                // The reward grant is cleared on every finish, including the getpoints.php page,
                // so a reward must be earned after the last page finished.
                points = 0;
            }

        });

    }

    /**
     * Each button is enabled only when the WebView history allows that direction.
     */
    private void setButtonStatus() {
        if (myWebView.canGoForward()) {
            fwdButton.setEnabled(true);
        } else {
            fwdButton.setEnabled(false);
        }
        if (myWebView.canGoBack()) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }
    }

    /**
     * Connectivity is checked on every call, including from the home menu item and updateConfig,
     * so an offline tap shows the error page rather than the remote URL.
     */
    private void loadHomePage() {
        //Check if the User has Internet Access
        if (isConnected()) {
            Log.i(TAG, "Connected");
            navigateToURL(webViewUrl);
        } else {
            Toast.makeText(getApplicationContext(), "No Internet Access", Toast.LENGTH_SHORT).show();
            navigateToURL(ERROR_PAGE);
        }

    }

    private void navigateToURL(String url) {

        myWebView.loadUrl(url);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When show_menu is false, nothing is inflated but true is still returned, so the action
        // bar shows no items.
        boolean show = getResources().getBoolean(R.bool.show_menu);

        if (show) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        // Back and forward are guarded by canGoBack and canGoForward, so taps at the ends of the
        // history do nothing; every case falls through to the superclass call.
        switch (id) {
            case R.id.action_back:
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                }
                break;

            case R.id.action_forward:
                if (myWebView.canGoForward()) {
                    myWebView.goForward();
                }
                break;

            case R.id.action_home:
                loadHomePage();
                break;
            case R.id.action_refresh:
                myWebView.reload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Determines if the device has active Internet Connection.
     *
     * @return true if device is connected to the internet, false otherwise.
     */
    private boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * onClick handler: fetches the remote config without cache and reloads the home page.
     *
     * @param v clicked view
     */
    public void updateConfig(View v) {
        // A cache expiration of 0 forces a network fetch; on success only the home URL is re-read
        // and reloaded, and the ad unit IDs keep their earlier values.
        Task<Void> fetchTask = fbRemoteConfig.fetch(0);
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    fbRemoteConfig.activateFetched();
                    webViewUrl = fbRemoteConfig.getString(getString(R.string.fbRemoteConfig_webview_url_key));
                    loadHomePage();
                } else {
                    Toast.makeText(getApplicationContext(), "Configuration Error !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns the dialog unshown; callers show it and store it in the progressDialog field so the
     * download receiver can dismiss it. Outside taps do not close it, but it stays cancelable by
     * other means.
     */
    public ProgressDialog showLoadingDialog(Activity activity) {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Downloading, Please wait... \n" +
                " You Can Share After Download Complete");
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same test as isConnected, but it uses the passed context.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 51 matches the code passed by checkForStoragePermission; nothing is
            // done here, so the grant is checked again on the next media link tap.
            case 51:

                break;
        }
    }
}
