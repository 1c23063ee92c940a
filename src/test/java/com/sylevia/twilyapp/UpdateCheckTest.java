/*
 * Runs UpdateServer as a separate JVM process and checks what the app does with its reply to the
 * update check it starts on the first layout. A newer version shows a toast and adds the update
 * entry to the site menu; the same version does neither. Each test calls startServer before
 * startAndCheck, and stopServer ends the process afterwards.
 */
package com.sylevia.twilyapp;

import static com.sylevia.twilyapp.MainActivityTest.popup;
import static com.sylevia.twilyapp.MainActivityTest.position;
import static com.sylevia.twilyapp.MainActivityTest.select;
import static com.sylevia.twilyapp.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.net.Socket;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The update check that the first layout starts, against stubs/UpdateServer.java. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
  Process server;

  void startServer(String latest) throws Exception {
    String java = System.getProperty("java.home") + "/bin/java";
    // Runs the server's source file directly with the running JDK's java launcher; inheritIO sends
    // its output and keytool's to the test output.
    server = new ProcessBuilder(java, "stubs/UpdateServer.java", latest).inheritIO().start();
    // Tries port 443 every 100 ms, up to 300 times (about 30 s); the first accepted connection
    // shows that the server is listening.
    for (int i = 0; i < 300; i++) {
      try (Socket socket = new Socket("127.0.0.1", 443)) {
        return;
      } catch (Exception notYet) {
        Thread.sleep(100);
      }
    }
    throw new IllegalStateException("update server did not start");
  }

  @After
  public void stopServer() throws Exception {
    server.destroy();
    // Waiting for the process to end lets port 443 be bound again by the next test's server.
    server.waitFor();
  }

  /** Starts the app, waits for its update check to finish, and opens the site menu. */
  MainActivity startAndCheck() throws Exception {
    // Clearing newVersion means the menu shows the update entry only if this start's check sets
    // it.
    MainActivity.newVersion = 0;
    ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
    long done = pool.getCompletedTaskCount();
    MainActivity activity = start().get();
    // Takes the check as done once the pool's completed task count rises above its count before
    // start, waiting at most about 30 s.
    for (int i = 0; i < 300 && pool.getCompletedTaskCount() == done; i++) {
      Thread.sleep(100);
    }
    // Runs the result of the check that was posted back to the main thread, such as the toast and
    // the menu change.
    shadowOf(Looper.getMainLooper()).idle();
    select(activity, R.id.miCompose);
    return activity;
  }

  @Test
  public void newerVersionIsToldAndOffered() throws Exception {
    startServer("9.1");
    startAndCheck();
    assertEquals("Version 9.1 available! Update from App Menu. -Dev", ShadowToast.getTextOfLatestToast());
    // 11 is the last slot once the update entry joins the 12 usual entries.
    assertEquals(11, position(popup(), R.id.mUpdate));
  }

  @Test
  public void sameVersionIsNotOffered() throws Exception {
    startServer("1.0");
    startAndCheck();
    assertNull(ShadowToast.getLatestToast());
    assertEquals(-1, position(popup(), R.id.mUpdate));
  }
}
