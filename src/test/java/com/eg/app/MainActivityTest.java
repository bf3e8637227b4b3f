/*
 * Drives MainActivity under Robolectric while a second JVM runs stubs/MenuServer.java on a free
 * local port, and the http.proxyHost/Port properties route the app's plain-HTTP requests to that
 * process. Each test writes the reply with reply, launches the activity, waits for background work
 * through awaitFetches, then checks rows bound by rows, toasts, dialogs and the request lines the
 * server printed into requests. requests is emptied before each test, but menu.json stays in the
 * folder until a test rewrites or deletes it.
 */
package com.eg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs MainActivity against the menu service stand-in in stubs/, reached through the JVM's proxy
 * settings, on a folder that each test writes its reply into.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One item per meal under "output"; key names are used exactly as written, and lunch has an
     * empty image while only pancakes.png is copied into the served folder.
     */
    private static final String FULL_MENU = "{\"output\": {"
            + "\"breakfast\": [{\"breakfastName\": \"pancakes\", \"brealfastImage\": \"images/pancakes.png\"}],"
            + "\"lunch\": [{\"lunchName\": \"fried rice\", \"lunchImage\": \"\"}],"
            + "\"dessert\": [{\"dessertMenuName\": \"cake\", \"dessertMenuImage\": \"images/cake.png\"}],"
            + "\"pmsnakcs\": [{\"pmMenuName\": \"cookies\", \"pmMenuNameImage\": \"images/cookies.png\"}]}}";

    private static Process server;
    private static File folder;
    /**
     * Synchronized because the reader thread appends while the test thread calls contains and
     * clear.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temporary folder per class run, so nothing from earlier runs is served.
        folder = Files.createTempDirectory("menu").toFile();
        new File(folder, "images").mkdir();
        Files.copy(new File("stubs/sample/images/pancakes.png").toPath(), new File(folder, "images/pancakes.png").toPath());
        int port;
        // Asks the OS for a free port, then releases it so the server process can bind to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Launches the server as a single source file with the same Java installation; merging
        // stderr into stdout lets one reader drain both streams.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MenuServer.java",
                String.valueOf(port), folder.getPath()).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the startup line is printed, so the server is listening before any test
        // runs and that line never lands in requests.
        out.readLine();
        // Keeps draining the process output so it cannot stall on a full pipe; as a daemon it does
        // not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    requests.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void clearRequests() {
        // Lets requested and requests.isEmpty see only the current test's requests.
        requests.clear();
    }

    private static void reply(String menu) throws Exception {
        File file = new File(folder, "menu.json");
        // Deleting menu.json makes the server answer the menu path with 404.
        if (menu == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), menu.getBytes("UTF-8"));
        }
    }

    /** Whether the stand-in logs this request line within a few seconds. */
    private static boolean requested(String line) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds in all.
        for (int i = 0; i < 100 && !requests.contains(line); i++) {
            Thread.sleep(50);
        }
        return requests.contains(line);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Starts MainActivity and waits for its fetch to finish. */
    private static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitFetches();
        return activity;
    }

    private static void awaitFetches() throws Exception {
        // A no-op task queued on the serial executor runs only after every task queued before it,
        // so get returns once earlier AsyncTask background work has finished; idle then runs what
        // that work posted to the main thread.
        FutureTask<Void> fetched = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        fetched.get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds each row of the list as the screen would and returns its text view. */
    private static List<TextView> rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.todayMenuList);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<TextView> rows = new ArrayList<>();
        // Binds every adapter position directly instead of reading laid-out children; a list with
        // no adapter yields no rows.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add((TextView) holder.itemView);
        }
        return rows;
    }

    private static String texts(List<TextView> rows) {
        StringBuilder texts = new StringBuilder();
        for (TextView row : rows) {
            // Every row is followed by '|', so rows "A" and "B" give "A|B|".
            texts.append(row.getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void listsTodaysMenuByMeal() throws Exception {
        reply(FULL_MENU);
        MainActivity activity = launch();

        // A heading row precedes each meal's items, and item names appear with the first letter
        // capitalized.
        assertEquals("BreakFast|Pancakes|Lunch|Fried rice|Dessert|Cake|PM Snacks|Cookies|", texts(rows(activity)));
        assertEquals(new SimpleDateFormat("E MMMM dd, yyyy").format(new Date()),
                ((TextView) activity.findViewById(R.id.current_date)).getText().toString());
        assertTrue(requested("POST /app/today/menu-list/ 200"));
        // The progress dialog shown during the fetch must be dismissed once it ends.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Getting Today's menu ...", shadowOf(loading).getMessage());
        assertFalse(loading.isShowing());
    }

    @Test
    public void rotatingWhileFetchingDropsTheOldFetch() throws Exception {
        reply(FULL_MENU);
        // Blocking the serial executor keeps the first activity's fetch from starting until after
        // recreate; countDown then releases it.
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity old = controller.get();
        ProgressDialog oldLoading = (ProgressDialog) ShadowDialog.getLatestDialog();
        controller.recreate();
        held.countDown();
        assertFalse(oldLoading.isShowing());
        awaitFetches();

        // The old instance's list stays empty, so its fetch result is not shown there.
        assertTrue(rows(old).isEmpty());
        assertEquals("BreakFast|Pancakes|Lunch|Fried rice|Dessert|Cake|PM Snacks|Cookies|", texts(rows(controller.get())));
    }

    @Test
    public void skipsAnItemLackingAKey() throws Exception {
        // The first lunch item has no lunchName and is expected to be skipped, leaving only Soup.
        reply(FULL_MENU.replace("\"lunch\": [{\"lunchName\": \"fried rice\", \"lunchImage\": \"\"}]",
                "\"lunch\": [{\"lunchImage\": \"\"}, {\"lunchName\": \"soup\", \"lunchImage\": \"\"}]"));

        assertEquals("BreakFast|Pancakes|Lunch|Soup|Dessert|Cake|PM Snacks|Cookies|", texts(rows(launch())));
    }

    @Test
    public void listsNothingWithoutAllFourMeals() throws Exception {
        // Renaming one meal key leaves three of the four meals, which is expected to empty the
        // list while the dialog is still dismissed.
        reply(FULL_MENU.replace("\"pmsnakcs\"", "\"snacks\""));
        assertTrue(rows(launch()).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        reply(null);
        assertTrue(rows(launch()).isEmpty());
        assertTrue(requested("POST /app/today/menu-list/ 404"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutConnectionFetchesNothing() throws Exception {
        // With no active network the activity must toast and send no request at all.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = launch();

        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertTrue(requests.isEmpty());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void refreshRestartsTheActivityOnlyWithConnection() throws Exception {
        reply(FULL_MENU);
        MainActivity activity = launch();

        // Kept so the same connected network can be restored for the second click.
        NetworkInfo connected = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refreshbtn).performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        // With a connection the click finishes this activity and starts a new MainActivity, whose
        // intent is built below to check the success toast.
        activity.findViewById(R.id.refreshbtn).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        awaitFetches();
        assertEquals("Updated Menu Successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAnItemPreviewsItsImage() throws Exception {
        reply(FULL_MENU);
        List<TextView> rows = rows(launch());

        // Row 1 is the Pancakes item, since row 0 is the BreakFast heading; the image loads off
        // the main thread, so the loop sleeps and runs main-thread posts for up to about five
        // seconds.
        rows.get(1).performClick();
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.menuItemTextImage);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertTrue(requested("GET /app/images/pancakes.png 200"));

        // Row 3 is Fried rice, whose image is empty, so the preview shows the no-image view
        // instead.
        rows.get(3).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.menuItemTextImage).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.noPreviewImage).getVisibility());
    }
}
