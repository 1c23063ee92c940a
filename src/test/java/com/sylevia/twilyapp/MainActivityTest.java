package com.sylevia.twilyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startShowsTheDefaultPageBelowTheToolbar() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    Toolbar toolbar = activity.findViewById(R.id.toolMain);
    CustomWebView web = activity.findViewById(R.id.wvwMain);
    assertEquals("https://homepage.example", shadowOf(web).getLastLoadedUrl());
    assertEquals(ContextCompat.getColor(activity, R.color.cyan_dark), ((ColorDrawable) toolbar.getBackground()).getColor());
    assertTrue(toolbar.getHeight() > 0);
    assertEquals(toolbar.getHeight(), ((ViewGroup.MarginLayoutParams) web.getLayoutParams()).topMargin);
    System.out.println("menu item view: " + activity.findViewById(R.id.miCompose) + " toolbar h " + toolbar.getHeight());
  }
}
