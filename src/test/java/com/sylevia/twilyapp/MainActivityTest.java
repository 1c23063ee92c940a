/*
 * Robolectric tests that drive MainActivity through a full start and check its toolbar: the
 * default page, the site and colour menus, desktop mode, hiding on vertical flings and restoring
 * the web view from saved state. The start helper builds and resumes the activity, then drains the
 * main looper. Other helpers read the toolbar colour and the web view's top margin. select and
 * clickPopup imitate taps on toolbar items and popup entries, and popup finds the popup's list
 * among the attached windows. Several tests start a second activity to show that a choice outlives
 * the first instance.
 */
package com.sylevia.twilyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebSettings;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The toolbar's jobs, as the app starts and drives them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * MainActivity keeps these values in static fields, which outlast an activity instance within
   * one JVM; resetting them makes each test start as a new process would, whatever ran before.
   */
  @Before
  public void freshProcess() {
    MainActivity.desktopMode = 0;
    MainActivity.newVersion = 0;
    MainActivity.injectOnce = 0;
    MainActivity.currentOrient = "portrait";
  }

  static ActivityController<MainActivity> start() {
    // setup() runs create, start, postCreate, resume and visible in order; the idle below then
    // runs work the activity posted meanwhile, such as work after the first layout.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static CustomWebView web(MainActivity activity) {
    return activity.findViewById(R.id.wvwMain);
  }

  static int color(int id) {
    return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
  }

  static int toolbarColor(MainActivity activity) {
    // Casts the toolbar background to ColorDrawable, so a toolbar given any other kind of
    // background makes this helper throw.
    return ((ColorDrawable) activity.findViewById(R.id.toolMain).getBackground()).getColor();
  }

  static int topMargin(MainActivity activity) {
    // The tests expect this margin to follow the toolbar: its height while the toolbar shows, 0
    // once it is hidden.
    return ((ViewGroup.MarginLayoutParams) web(activity).getLayoutParams()).topMargin;
  }

  /** Selects a toolbar item as a tap on it does. */
  static void select(MainActivity activity, int id) {
    Toolbar toolbar = activity.findViewById(R.id.toolMain);
    // Calls the activity's handler directly instead of clicking a view; the idle lets a popup that
    // the handler opens get attached before the test reads it.
    activity.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The list of the popup menu shown last. */
  static ListView popup() {
    // mViews is WindowManagerGlobal's private list of attached window roots; the last one was
    // added most recently, which is taken to be the popup.
    List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    View view = roots.get(roots.size() - 1);
    // Only first children are followed, so the ListView must lie on that chain; otherwise the cast
    // below throws once a non-group view is reached.
    while (!(view instanceof ListView)) {
      view = ((ViewGroup) view).getChildAt(0);
    }
    return (ListView) view;
  }

  /** The position of an entry in a popup's list, or -1 where it doesn't show. */
  static int position(ListView list, int id) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
        return i;
      }
    }
    return -1;
  }

  static void clickPopup(int id) {
    ListView list = popup();
    // The position comes from position(), so the entry must be shown in the list; the id is passed
    // as the row id that click listeners receive.
    list.performItemClick(null, position(list, id), id);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startShowsTheDefaultPageBelowTheToolbar() {
    MainActivity activity = start().get();
    Toolbar toolbar = activity.findViewById(R.id.toolMain);
    assertEquals("https://homepage.example", shadowOf(web(activity)).getLastLoadedUrl());
    assertTrue(web(activity).getSettings().getJavaScriptEnabled());
    assertEquals(color(R.color.cyan_dark), toolbarColor(activity));
    assertTrue(toolbar.getHeight() > 0);
    // A top margin equal to the toolbar height puts the page directly below the toolbar rather
    // than behind it.
    assertEquals(toolbar.getHeight(), topMargin(activity));
  }

  @Test
  public void siteMenuLoadsItsPagesAndShowsUpdateOnlyOnceFound() {
    MainActivity activity = start().get();
    select(activity, R.id.miCompose);
    // 12 entries while no update is known, and the update entry is not among them.
    assertEquals(12, popup().getAdapter().getCount());
    assertEquals(-1, position(popup(), R.id.mUpdate));
    clickPopup(R.id.mLinks);
    assertEquals("https://homepage.example/links", shadowOf(web(activity)).getLastLoadedUrl());
    // Loading a menu page sets injectOnce to 10, the same number of resource loads over which the
    // desktop test sees the viewport rewrite keep running.
    assertEquals(10, MainActivity.injectOnce);

    // The menu is rebuilt each time it opens, so raising newVersion is enough for the update entry
    // to show on the next open.
    MainActivity.newVersion = 1;
    select(activity, R.id.miCompose);
    clickPopup(R.id.mUpdate);
    assertEquals("https://homepage.example/apk", shadowOf(web(activity)).getLastLoadedUrl());
  }

  @Test
  public void colourThemeColoursTheAppAndIsRestoredOnTheNextStart() {
    MainActivity activity = start().get();
    select(activity, R.id.miStyle);
    assertEquals(9, popup().getAdapter().getCount());
    clickPopup(R.id.mRed);
    assertEquals(color(R.color.red_dark), toolbarColor(activity));
    // The page background and the status bar take the light shade and the toolbar takes the dark
    // one.
    assertEquals(color(R.color.red_light), shadowOf(web(activity)).getBackgroundColor());
    assertEquals(color(R.color.red_light), activity.getWindow().getStatusBarColor());

    // Statics are not reset here, so a second activity showing the red shades proves only that the
    // choice outlives the first instance.
    MainActivity next = start().get();
    assertEquals(color(R.color.red_dark), toolbarColor(next));
    assertEquals(color(R.color.red_light), shadowOf(web(next)).getBackgroundColor());
  }

  @Test
  public void desktopModeTogglesAndIsRestoredOnTheNextStart() {
    MainActivity activity = start().get();
    select(activity, R.id.miDesktop);
    // Turning desktop mode on in portrait evaluates script that sets an 810 px wide viewport.
    assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("width=810px"));
    WebSettings settings = web(activity).getSettings();
    assertTrue(settings.getUseWideViewPort());
    assertTrue(settings.getLoadWithOverviewMode());
    Toolbar toolbar = activity.findViewById(R.id.toolMain);
    // The first toolbar item's icon shows the current mode: ic_desktop when on, ic_mobile when
    // off.
    assertEquals(R.mipmap.ic_desktop, shadowOf(toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());

    MainActivity.desktopMode = 0; // a new process: the saved choice alone brings desktop mode back
    ActivityController<MainActivity> controller = start();
    MainActivity next = controller.get();
    Toolbar nextToolbar = next.findViewById(R.id.toolMain);
    assertEquals(1, MainActivity.desktopMode);
    assertTrue(web(next).getSettings().getUseWideViewPort());
    assertEquals(R.mipmap.ic_desktop, shadowOf(nextToolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());

    // The viewport rewrite runs on page resources while injectOnce lasts.
    CustomWebView web = web(next);
    // Ten resource loads still rerun the rewrite; after "marker" is evaluated, an eleventh load
    // leaves it as the last script, so the rewrite stops once the ten are used.
    for (int i = 0; i < 10; i++) {
      shadowOf(web).getWebViewClient().onLoadResource(web, "https://homepage.example/style.css");
    }
    assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("width=810px"));
    // Evaluating "marker" means any later evaluation would replace it as the last one, so still
    // seeing "marker" proves no script ran.
    web.evaluateJavascript("marker", null);
    shadowOf(web).getWebViewClient().onLoadResource(web, "https://homepage.example/style.css");
    assertEquals("marker", shadowOf(web).getLastEvaluatedJavascript());

    Configuration landscape = new Configuration(next.getResources().getConfiguration());
    landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
    // In landscape the same rewrite uses a 1260 px wide viewport instead of 810 px.
    controller.configurationChange(landscape);
    assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("width=1260px"));

    web.evaluateJavascript("marker", null);
    // Turning desktop mode off evaluates no script, resets the wide viewport and the icon, and
    // saves 0 under desktopmode.
    select(next, R.id.miDesktop);
    assertEquals("marker", shadowOf(web).getLastEvaluatedJavascript());
    assertFalse(web.getSettings().getUseWideViewPort());
    assertEquals(R.mipmap.ic_mobile, shadowOf(nextToolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
    assertEquals(0, next.getSharedPreferences("sylevia-app-data", 0).getInt("desktopmode", -1));
  }

  /**
   * Sends one down, four moves 10 ms apart along the straight line in fifths, and an up at 50 ms;
   * from (100,300) to (100,20) the moves fall at y = 244, 188, 132 and 76.
   */
  static void fling(View view, float fromX, float fromY, float toX, float toY) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
    for (int i = 1; i <= 4; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
          fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
    }
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    // Advancing the clock by a second lets any toolbar animation finish before the tests read
    // translation and margin.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void verticalFlingsHideAndShowTheToolbar() {
    MainActivity activity = start().get();
    Toolbar toolbar = activity.findViewById(R.id.toolMain);
    int height = toolbar.getHeight();

    // The fling moves 280 px across but only 180 px up, and the toolbar stays where it is.
    fling(web(activity), 300, 200, 20, 20); // horizontal
    assertEquals(0f, toolbar.getTranslationY(), 0f);
    assertEquals(height, topMargin(activity));

    fling(web(activity), 100, 300, 100, 20); // upward
    // An upward fling slides the toolbar up by its full height, and the web view's margin drops to
    // 0 so the page fills that space.
    assertEquals(-height, toolbar.getTranslationY(), 0f);
    assertEquals(0, topMargin(activity));

    fling(web(activity), 100, 20, 100, 300); // downward
    assertEquals(0f, toolbar.getTranslationY(), 0f);
    assertEquals(height, topMargin(activity));
  }

  @Test
  public void savedStateBringsTheWebViewBack() {
    ActivityController<MainActivity> controller = start();
    // The WebView keeps the pages it showed in its history.
    shadowOf(web(controller.get())).pushEntryToHistory("https://homepage.example/links");
    // recreate hands the saved instance state to a new activity, whose web view then reports the
    // URL from the history.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("https://homepage.example/links", web(controller.get()).getUrl());
  }
}
