/*
 * Tests the web view's work by calling, through Robolectric shadows, the WebViewClient,
 * WebChromeClient and DownloadListener that MainActivity installs. They cover which links load in
 * the app and which go to other apps, downloads, file picking and camera and microphone prompts.
 * startApp starts a new activity before each test. nextStarted and the activity shadow read the
 * intents the app started, one at a time.
 */
package com.sylevia.twilyapp;

import static com.sylevia.twilyapp.MainActivityTest.start;
import static com.sylevia.twilyapp.MainActivityTest.web;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The web view's jobs, through the clients and listeners that MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {
  MainActivity activity;
  CustomWebView web;

  @Before
  public void startApp() {
    // desktopMode is static, so without this reset a value set by an earlier test would carry into
    // this start.
    MainActivity.desktopMode = 0;
    activity = start().get();
    web = web(activity);
  }

  static Intent nextStarted() {
    // getNextStartedActivity removes the intent it returns, so each call gives the next one, and
    // null once none are left.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  @Test
  public void finishedPageOpensOnTheNextStart() {
    // A finished page is remembered, and a new start loads it instead of the home page.
    shadowOf(web).getWebViewClient().onPageFinished(web, "https://homepage.example/stuff");
    assertEquals("https://homepage.example/stuff", shadowOf(web(start().get())).getLastLoadedUrl());
  }

  @Test
  public void linksStayOnTheAppHostAndOthersGoToAnotherApp() {
    WebViewClient client = shadowOf(web).getWebViewClient();
    // true: the web view loads only the URL that the client loaded, not the original link too.
    assertTrue(client.shouldOverrideUrlLoading(web, "https://appsite.example/s/notes.txt"));
    // On the app host a path under /s is rewritten: the rest of the path, here /notes.txt, becomes
    // the p parameter of rawfile.php.
    assertEquals("https://appsite.example/rawfile.php?p=/notes.txt", shadowOf(web).getLastLoadedUrl());
    assertTrue(client.shouldOverrideUrlLoading(web, "https://www.appsite.example/page"));
    assertEquals("https://www.appsite.example/page", shadowOf(web).getLastLoadedUrl());
    // No intent is started for links that stay on the app host.
    assertNull(nextStarted());

    // A link to another host still returns true, so the web view doesn't load it; an ACTION_VIEW
    // intent for that URL goes to another app.
    assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
    Intent other = nextStarted();
    assertEquals(Intent.ACTION_VIEW, other.getAction());
    assertEquals(Uri.parse("https://other.example/page"), other.getData());
    assertTrue(client.shouldOverrideUrlLoading(web, "mailto:someone@appsite.example"));
    assertEquals(Uri.parse("mailto:someone@appsite.example"), nextStarted().getData());
    // The last loaded URL is unchanged, so neither outside link was loaded in the web view.
    assertEquals("https://www.appsite.example/page", shadowOf(web).getLastLoadedUrl());
  }

  @Test
  public void downloadGoesToAnotherApp() {
    shadowOf(web).getDownloadListener().onDownloadStart("https://homepage.example/file.zip", "agent", "", "application/zip", 10);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("https://homepage.example/file.zip"), view.getData());

    // A URL that no app can view starts nothing and leaves the app running.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    shadowOf(web).getDownloadListener().onDownloadStart("blob:https://homepage.example/1", "agent", "", "", 10);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  /**
   * Records every value delivered, so a test can count how often the page was answered and see a
   * null answer.
   */
  static class Callback implements ValueCallback<Uri[]> {
    final List<Uri[]> values = new ArrayList<>();

    @Override
    public void onReceiveValue(Uri[] value) {
      values.add(value);
    }
  }

  @Test
  public void fileChooserHandsThePickedFileToThePage() {
    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
    assertEquals(10, chrome.getDefaultVideoPoster().getWidth());

    Callback picked = new Callback();
    // True means the app takes charge of answering the callback; it starts a chooser for a result,
    // with an ACTION_GET_CONTENT intent inside.
    assertTrue(chrome.onShowFileChooser(web, picked, null));
    ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
    Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
    Uri file = Uri.parse("content://files/1");
    // The result goes to the activity's result handler, which gives the page a one-element array
    // holding the picked file.
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
    assertEquals(1, picked.values.size());
    assertArrayEquals(new Uri[] {file}, picked.values.get(0));

    // A cancelled pick answers its callback with null at once, and the next chooser starts anew.
    Callback cancelled = new Callback();
    chrome.onShowFileChooser(web, cancelled, null);
    chooser = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
    assertEquals(1, cancelled.values.size());
    assertNull(cancelled.values.get(0));
    // A third chooser is accepted, and neither earlier callback is answered a second time.
    assertTrue(chrome.onShowFileChooser(web, new Callback(), null));
    assertEquals(1, cancelled.values.size());
    assertEquals(1, picked.values.size());
  }

  /**
   * A PermissionRequest for video and audio capture that records what the app grants or whether it
   * denies.
   */
  static class Request extends PermissionRequest {
    String[] granted;
    boolean denied;

    @Override
    public Uri getOrigin() {
      return Uri.parse("https://homepage.example");
    }

    @Override
    public String[] getResources() {
      return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
    }

    @Override
    public void grant(String[] resources) {
      granted = resources;
    }

    @Override
    public void deny() {
      denied = true;
    }
  }

  @Test
  public void cameraRequestIsAnsweredFromTheDialog() {
    Request allowed = new Request();
    shadowOf(web).getWebChromeClient().onPermissionRequest(allowed);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Allowing grants exactly the resources that the request asked for.
    assertArrayEquals(allowed.getResources(), allowed.granted);
    assertFalse(allowed.denied);

    Request denied = new Request();
    shadowOf(web).getWebChromeClient().onPermissionRequest(denied);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(denied.denied);
    // Refusing calls deny and grants nothing.
    assertNull(denied.granted);
  }
}
