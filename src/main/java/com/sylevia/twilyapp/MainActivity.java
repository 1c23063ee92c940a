/*
 * Hosts one WebView under a toolbar and loads either the last remembered page or the home page.
 * Menus let the user jump to fixed pages, change the color theme and switch a desktop layout. The
 * preferences file "sylevia-app-data" holds the theme colors, the desktop flag and the last page.
 * Static fields carry mode, orientation and page state to other classes and across activity
 * instances in the same process. onCreate must run first: it sets mContext, toolbar and browser,
 * which every other method uses. Page file uploads and camera or microphone requests are routed to
 * the system picker and a confirmation dialog.
 */
package com.sylevia.twilyapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {
  /**
   * Assigned in onCreate. Its height sets the browser's top margin and the touch zone for the hide
   * and show swipes.
   */
  Toolbar toolbar;
  CustomWebView browser;
  private Menu menu;
  private static final int FILECHOOSER_RESULTCODE = 1;
  /**
   * The page's pending file-chooser callback. At most one is held at a time; onActivityResult
   * answers it and then clears it.
   */
  private ValueCallback<Uri[]> mUploadMessage;

  /**
   * Application context stored in onCreate. It is static so the static getContext and
   * setDefaultPage can reach preferences; it is null until onCreate runs.
   */
  private static Context mContext;

  // Permissions code for video stream
  private PermissionRequest pRequest;

  private static final int REQUEST_CODE_PERMISSIONS_CAMERA = 100;
  private static final int REQUEST_CODE_PERMISSIONS_AUDIO = 101;
  /**
   * Set in onCreate from the stored "lastpage" (or the home page when none is stored), and
   * replaced by setDefaultPage.
   */
  public static String defaultPage = "";
  String initialOrient = "portrait";
  /**
   * Only ever assigned the literals "portrait" or "landscape". setDesktopMode reads it to pick the
   * forced viewport width.
   */
  public static String currentOrient = "portrait";
  int outerWidth = 0;
  int outerHeight = 0;
  /**
   * 400 px is only a placeholder until the first layout pass stores the toolbar's measured height.
   */
  int toolbarHeight = 400;
  /**
   * Either 0 or 1. It is static, so it outlives an activity instance, and it is persisted under
   * "desktopmode".
   */
  public static int desktopMode = 0;
  /**
   * Reset to 10 before each load that navWeb or onCreate starts.
   */
  public static int injectOnce = 0;
  /**
   * While this is 0 the update entry of the compose popup is hidden; any other value shows it.
   */
  public static int newVersion = 0;
  /**
   * The viewport width last forced by desktop mode: 810 in portrait, 1260 in landscape.
   */
  public static int pxw = 0;

  /**
   * Only the file chooser's request code is handled here; results for any other code are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if(requestCode==FILECHOOSER_RESULTCODE) {
      // On cancel or empty data the stored callback is answered with null, so the page can open
      // the chooser again.
      if (null == this.mUploadMessage) {
        return;
      }
      // For example, a picked file yields its content URI string, which is wrapped as a
      // one-element array; a cancelled pick, a missing intent or a non-OK result yields null.
      String dataString = (intent == null || resultCode != RESULT_OK) ? null : intent.getDataString();

      Uri[] dataUris = null;

      if (dataString != null) {
        dataUris = new Uri[]{Uri.parse(dataString)};
      }

      mUploadMessage.onReceiveValue(dataUris);
      // Clearing the field after answering means a stray second result for the same code returns
      // early at the null check.
      mUploadMessage = null;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The WebView writes its back/forward history into the bundle, and onRestoreInstanceState
    // reads it back after recreation.
    browser.saveState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    browser.restoreState(savedInstanceState);
  }

  /**
   * currentOrient is updated first because setDesktopMode reads it. Reapplying the current mode
   * makes a forced desktop width follow rotation. Orientations that are neither landscape nor
   * portrait leave currentOrient unchanged.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
      currentOrient = "landscape";
    }

    else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
      currentOrient = "portrait";
    }

    if (desktopMode == 1) {
      setDesktopMode(browser, true);
    }
    else {
      setDesktopMode(browser, false);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Captured before anything else because the static helpers and the anonymous listeners below
    // read mContext.
    mContext = getApplicationContext();
    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // Always use the light (day) resources

    setContentView(R.layout.activity_main);
    // The toolbar field is assigned inside this call, so it is ready before the layout observer
    // below reads it.
    setSupportActionBar(toolbar = findViewById(R.id.toolMain));
    browser = findViewById(R.id.wvwMain);

    // Get initial orientation
    final ViewTreeObserver vto = toolbar.getViewTreeObserver();
    // The listener can fire several times before the toolbar is measured. The height-0 check keeps
    // waiting, and the listener removes itself so its body runs once.
    if (vto.isAlive()) {
      vto.addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              int height = toolbar.getHeight();
              if (height != 0) {
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                  initialOrient = "landscape";
                } else {
                  initialOrient = "portrait";
                }
                // For example, a measured 168 px replaces the 400 px placeholder and becomes the
                // swipe zone and the browser's top margin.
                toolbarHeight = height;
                currentOrient=initialOrient;

                // Fresh full-size params whose top margin equals the toolbar height place the page
                // just below the toolbar. toolbarAnimateShow and toolbarAnimateHide later animate
                // this margin between that height and 0.
                ConstraintLayout.LayoutParams lLayout = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT );
                lLayout.setMargins(
                    0,
                    toolbar.getHeight(),
                    0,
                    0
                );
                browser.setLayoutParams(lLayout);
                // Check for update after pre-load
                String vName = getVersionName();
                URL url = null;
                try {
                  url = new URL("https://homepage.example/ajaxapp.php");
                  ReceiveData taskOne = new ReceiveData(MainActivity.this,"getversion",vName,"");
                  taskOne.execute(url);
                } catch (MalformedURLException mue) {
                  System.out.println("Exception caught MalformedURLException");
                }
              }
            }
          });
    }

    browser.setBackgroundColor(Color.parseColor("#2A1E27"));

    // Block third-party cookies
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptThirdPartyCookies(browser, false);

    WebSettings webSettings = browser.getSettings();
    // This fixed agent string survives only in desktop mode. setDesktopMode, called later in
    // onCreate, either rewrites its parenthesized platform part or resets the agent to the WebView
    // default with null.
    webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
    webSettings.setJavaScriptEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setLoadWithOverviewMode(true);
    // Both of these settings are overwritten by setDesktopMode later in onCreate, so in mobile
    // mode they end up false.
    webSettings.setUseWideViewPort(true);
    webSettings.setDomStorageEnabled(true);
    // Lets page media start playing without a tap.
    webSettings.setMediaPlaybackRequiresUserGesture(false);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    // Pinch zoom works, but the on-screen zoom buttons stay hidden.
    webSettings.setDisplayZoomControls(false);
    browser.setOverScrollMode(View.OVER_SCROLL_NEVER);

    browser.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent,
                                  String contentDisposition, String mimeType,
                                  long contentLength) {
        // Downloads go to whatever app handles the URL. With no app to match, nothing happens.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
      }
    });

    browser.setWebViewClient(new customViewClient() {
    });

    // WebView Gesture handle
    browser.setGestureDetector(new GestureDetector(mContext, new CustomeGestureDetector()));

  browser.setWebChromeClient(new customChromeClient(){
    // For Lollipop 5.0+ Devices
    @Override
    public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      // If a chooser is already open, the earlier callback is answered with null so it is not left
      // pending before the new one replaces it.
      if (mUploadMessage != null) {
        mUploadMessage.onReceiveValue(null);
      }
      mUploadMessage = filePathCallback;

      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("*/*");
      // The picked item comes back to onActivityResult under FILECHOOSER_RESULTCODE.
      startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

      // Returning true tells the WebView this app owns the request and will call the callback.
      return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
      // Below API 21 the request is neither granted nor denied.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // The dialog cannot be dismissed without a choice. Allow grants every resource the page
        // asked for, and Deny refuses all of them.
        new AlertDialog.Builder(MainActivity.this)
            .setTitle(String.valueOf(request.getOrigin()))
            .setMessage("This page wants to use your camera or microphone.")
            .setCancelable(false)
            .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                request.grant(request.getResources());
              }
            })
            .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                request.deny();
              }
            })
            .show();
      }
    }
  });

  // Defaults
  SharedPreferences refDefaults = getApplicationContext().getSharedPreferences("sylevia-app-data", Context.MODE_PRIVATE);
  int darkHex, lightHex;
  darkHex = refDefaults.getInt("hexdark",0);
  lightHex = refDefaults.getInt("hexlight",0);
  // getInt returns 0 for a missing key, so a stored pair is used only when both colors are
  // non-zero. A pair containing 0 (fully transparent black) falls back to cyan. Both paths go
  // through setTheme, which saves the pair again.
  if (darkHex!=0 && lightHex!=0){
    setTheme(darkHex, lightHex);
  }
  else {
    darkHex = ContextCompat.getColor(mContext, R.color.cyan_dark);
    lightHex = ContextCompat.getColor(mContext, R.color.cyan_light);
    setTheme(darkHex, lightHex);
  }

    // Determine default page to load
    String lastpage = refDefaults.getString("lastpage","");
    // A missing or empty "lastpage" starts at the home page; any stored value is reopened.
    if (lastpage == "") {
      defaultPage = "https://homepage.example";
    } else {
      defaultPage = lastpage;
    }

    // Set desktop preferences to remember
    if(refDefaults.getInt("desktopmode",0) != 1 && desktopMode != 1) {
      setDesktopMode(browser, false);
      browser.setInitialScale(0);
      desktopMode = 0;
    }
    else{
      setDesktopMode(browser, true);
      browser.setInitialScale(1);
      desktopMode = 1;
    }

    // Load the webview (or restore the last used)
    if (savedInstanceState != null && savedInstanceState.containsKey("date")){
      // Don't overwrite active session
    }
    else{
      // Only a fresh start loads defaultPage. A bundle holding "date" keeps the current session
      // instead.
      injectOnce = 10;
      browser.loadUrl(defaultPage);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  // Inflate the menu; this adds items to the action bar if it is present.
  getMenuInflater().inflate( R.menu.menu_main, menu );
  // The menu reference is kept so onOptionsItemSelected can swap the icon of item 0, which both
  // methods treat as the desktop toggle.
  this.menu = menu;

  // Show the desktop icon if desktop mode is already selected
  if (desktopMode == 1) {
  MenuItem item = menu.getItem( 0 );
  item.setIcon( ContextCompat.getDrawable( this, R.mipmap.ic_desktop ) );
  }
  return super.onCreateOptionsMenu(menu);
}

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int id = item.getItemId();
    // Only the three toolbar items are handled; any other id returns false and is left to default
    // handling.
    switch (id) {
      case R.id.miCompose:
         // The popup is anchored to the toolbar view that carries the same id as the clicked item.
         final View vCompose = findViewById(R.id.miCompose);
         PopupMenu pCompose = new PopupMenu(this, vCompose);
         pCompose.getMenuInflater().inflate(R.menu.option_menu, pCompose.getMenu());
         if (newVersion == 0) {
           pCompose.getMenu().findItem(R.id.mUpdate).setVisible(false);
         }
         pCompose.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
           @Override
           public boolean onMenuItemClick(MenuItem item) {
             // Each entry loads one fixed page through navWeb; unknown ids return false.
             switch (item.getItemId()) {
               case R.id.mCodepaste:
                 navWeb("https://homepage.example/codepaste");
                 return true;
               case R.id.mConfigs:
                 navWeb("https://homepage.example/.config");
                 return true;
               case R.id.mFirefox:
                 navWeb("https://homepage.example/firefox");
                 return true;
               case R.id.mHome:
                 navWeb("https://homepage.example");
                 return true;
               case R.id.mLicense:
                 navWeb("https://homepage.example/license.$#view");
                 return true;
               case R.id.mLinks:
                 navWeb("https://homepage.example/links");
                 return true;
               case R.id.mScripts:
                 navWeb("https://homepage.example/scripts");
                 return true;
               case R.id.mSitemap:
                 navWeb("https://homepage.example/sitemap.$#view");
                 return true;
               case R.id.mStuff:
                 navWeb("https://homepage.example/stuff");
                 return true;
               case R.id.mTemplate:
                 navWeb("https://homepage.example/firefox/template.min.html#view");
                 return true;
               case R.id.mTwilycam:
                 navWeb("https://homepage.example/stuff/cam~.$#view");
                 return true;
               case R.id.mUpdate:
                 navWeb("https://homepage.example/apk");
                 return true;
               case R.id.mWww:
                 navWeb("https://homepage.example/www");
                 return true;
             }
             return false;
           }
         });
        pCompose.show();
       return true;

      case R.id.miStyle:
        final View vStyle = findViewById(R.id.miStyle);
        PopupMenu pStyle = new PopupMenu(this, vStyle);
        pStyle.getMenuInflater().inflate(R.menu.color_menu, pStyle.getMenu());

        pStyle.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            int darkHex, lightHex;
            // Each color entry fetches its dark and light pair, and setTheme applies it to the
            // toolbar, page and status bar and saves it.
            switch (item.getItemId()) {
              case R.id.mBlue:
                darkHex = ContextCompat.getColor(mContext, R.color.blue_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.blue_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mCyan:
                darkHex = ContextCompat.getColor(mContext, R.color.cyan_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.cyan_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mDark:
                darkHex = ContextCompat.getColor(mContext, R.color.dark_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.dark_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mGreen:
                darkHex = ContextCompat.getColor(mContext, R.color.green_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.green_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mGrey:
                darkHex = ContextCompat.getColor(mContext, R.color.grey_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.grey_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mPink:
                darkHex = ContextCompat.getColor(mContext, R.color.pink_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.pink_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mPurple:
                darkHex = ContextCompat.getColor(mContext, R.color.purple_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.purple_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mRed:
                darkHex = ContextCompat.getColor(mContext, R.color.red_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.red_light);
                setTheme(darkHex, lightHex);
                return true;
              case R.id.mYellow:
                darkHex = ContextCompat.getColor(mContext, R.color.yellow_dark);
                lightHex = ContextCompat.getColor(mContext, R.color.yellow_light);
                setTheme(darkHex, lightHex);
                return true;
              }
            return false;
            }
          });

        pStyle.show();
      return true;

      case R.id.miDesktop:
        // Update icon
        MenuItem wvIcon = this.menu.getItem(0);
        if (desktopMode == 1) {
          wvIcon.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_mobile));
          setDesktopMode(browser, false);
          browser.setInitialScale(0);
          desktopMode = 0;
        }
        else {
          wvIcon.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_desktop));
          setDesktopMode(browser, true);
          browser.setInitialScale(1);
          desktopMode = 1;
        }
      // Save desktop preference
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("sylevia-app-data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putInt("desktopmode",desktopMode );
        editPrefs.apply();
      return true;

      default:
        return false;
    }
  }

  // Get version name for ajax update check
  public String getVersionName(){
    // Stays empty if the package lookup throws.
    String versionName = "";
    try {
      versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }  catch (PackageManager.NameNotFoundException e) {
    }
    return versionName;
  }

  /**
   * The dark color goes to the toolbar. The light color goes to the page background and the status
   * bar. The title text uses white_light. Both colors are saved so onCreate can restore them.
   */
  public void setTheme(Integer darkTheme, Integer lightTheme) {
    int darkHex = darkTheme;
    int lightHex = lightTheme;
    int invertHex = ContextCompat.getColor(mContext, R.color.white_light);
    // WebView main
    browser.setBackgroundColor(lightHex);

    // Toolbar
    toolbar.setBackgroundColor(darkHex);
    toolbar.setTitleTextColor(invertHex);

      // Status bar
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      // clear FLAG_TRANSLUCENT_STATUS flag:
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      // The status bar color only takes effect while the system-bar background flag is set and the
      // translucent flag is cleared.
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      // finally change the color
      window.setStatusBarColor(lightHex);
    }

    SharedPreferences opts = getApplicationContext().getSharedPreferences("sylevia-app-data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editOpts = opts.edit();
    editOpts.putInt("hexdark", darkHex);
    editOpts.putInt("hexlight", lightHex);
    editOpts.apply();
  }

  /**
   * Always returns false, so the WebView still receives every touch. Fast horizontal swipes (more
   * than 100 px and more than 800 px/s) are ignored. A vertical fling longer than 100 px hides the
   * toolbar when it moves up and ends inside the toolbar zone, and shows it when it moves down and
   * starts inside that zone. For example, with a 168 px toolbar, a fling from y=600 to y=120 hides
   * it.
   */
  private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener{
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // The start event can be null when the down event was not delivered to the detector.
      if(e1 == null || e2 == null) return false;
      if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
      else {
        try {
          // Horizontal swipes are ignored
          if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 800) {
            return false;
          }
          else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 800) {
            return false;
          }
          else if (e1.getY() - e2.getY() > 100) {
            if(e2.getY() < toolbarHeight){
              toolbarAnimateHide();
            }
          }
          else if (e2.getY() - e1.getY() > 100) {
            if(e1.getY() < toolbarHeight){
              toolbarAnimateShow();
            }
          }
        } catch (Exception e) {
        }
      }
      return false;
    }
  }

  private void toolbarAnimateShow(){
    // The toolbar slides back to its resting position while the page's top margin grows back to
    // the toolbar height over 500 ms.
    toolbar.animate().translationY(0).setInterpolator(new DecelerateInterpolator());
    final int newTopMargin = toolbar.getHeight();
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        ConstraintLayout.LayoutParams lp =
            (ConstraintLayout.LayoutParams) browser.getLayoutParams();
        // Each frame moves the margin the fraction interpolatedTime of the distance still
        // remaining, truncated to int. For example, from 0 toward 168: t=0.5 gives 84, then t=0.75
        // gives 147. At t=1 the margin lands exactly on the target.
        lp.topMargin += (newTopMargin- lp.topMargin) * interpolatedTime;
        browser.setLayoutParams(lp);
      }
    };
    a.setDuration(500);
    browser.startAnimation(a);
  }

  private void toolbarAnimateHide(){
    // The toolbar moves up by its own height, and the margin shrinks to 0 with the same stepping,
    // so the page fills the freed space.
    toolbar.animate().translationY(-toolbar.getHeight()).setInterpolator(new AccelerateInterpolator());
    final int newTopMargin = 0;
    Animation a = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        ConstraintLayout.LayoutParams lp =
            (ConstraintLayout.LayoutParams) browser.getLayoutParams();
        lp.topMargin += (newTopMargin- lp.topMargin) * interpolatedTime;
        browser.setLayoutParams(lp);
      }
    };
    a.setDuration(500);
    browser.startAnimation(a);
  }

  private void askForPermission(String origin, String permission, Integer requestCode) {
    // If the app lacks the permission, a runtime request is made with the given code. Otherwise
    // the pending pRequest is granted all the resources it asked for, so pRequest must be set
    // beforehand.
    if (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
      requestPermissions(new String[]{permission}, requestCode);
    } else {
      pRequest.grant(pRequest.getResources());
    }
  }

  public void navWeb(String href) {
    // Every menu navigation resets injectOnce before loading.
    injectOnce = 10;
    browser.loadUrl(href);
  }

  public static Context getContext() {
    // Returns null if no instance has run onCreate yet.
    return mContext;
  }

  public static void setDefaultPage(String lasthref) {
    // Needs mContext to be set. The stored page becomes the start page on the next fresh launch.
    SharedPreferences refDefaults = mContext.getApplicationContext().getSharedPreferences("sylevia-app-data", Context.MODE_PRIVATE);
    SharedPreferences.Editor editDefaults = refDefaults.edit();
    editDefaults.putString("lastpage", lasthref);
    editDefaults.apply();
    defaultPage = lasthref;
  }

  // Public helper functions (activity)
  public void setDesktopMode(WebView webView, boolean enabled) {
    // Starts from the current agent, so a failed rewrite below leaves the agent as it was.
    String newUserAgent = webView.getSettings().getUserAgentString();

    if (enabled) {
      try {
        String ua = webView.getSettings().getUserAgentString();
        String desktopUserAgent = webView.getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
        newUserAgent = webView.getSettings().getUserAgentString().replace(desktopUserAgent, "(X11; Linux x86_64)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // A null agent makes the WebView fall back to its default user agent.
      newUserAgent = null;
    }

    webView.getSettings().setUserAgentString(newUserAgent);
    // Wide viewport and overview mode follow the flag, so the page lays out on a wide canvas only
    // in desktop mode.
    webView.getSettings().setUseWideViewPort(enabled);
    webView.getSettings().setLoadWithOverviewMode(enabled);

    // Force a fixed viewport width in desktop mode
    if (enabled) {
      pxw = 810;
      if(currentOrient == "landscape"){
        pxw = 1260;
      }
      // Rewrites the page's viewport meta tag to a fixed width, with an initial scale equal to
      // clientWidth divided by that width. For example, a 405 px client width in portrait gives
      // 405/810 = 0.5. If the page has no viewport meta tag, querySelector returns null and the
      // script stops without changing anything.
      browser.evaluateJavascript(
          "document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width="+pxw+"px, " +
              "initial-scale=' + (document.documentElement.clientWidth / "+pxw+"));",
          null
      );
    }

  }

}// MainActivity
