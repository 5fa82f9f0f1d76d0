/*
 * Robolectric tests for the home, photo-picker and ad screens. Each test builds an activity
 * through its lifecycle and reads the intents it starts from its shadow. The network tests answer
 * on port 18089: one starts a Python stub process, the other an in-process HttpServer, and both
 * idle the main looper until the reply has been handled. Sign-in is written straight into the
 * "session" preferences before HomeActivity is built, so signIn must come before buildActivity.
 * The picker tests serve PNG bytes through the shadow content resolver, follow the result to the
 * editor and check the bitmap kept by StoreManager.
 */
package com.lorrolin.socialnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.lorrolin.common.AppSettings;
import com.lorrolin.common.Photos;
import com.lorrolin.common.Utils;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.effects.BadgeDrawable;
import com.lorrolin.socialnetwork.activity.AdActivity;
import com.lorrolin.socialnetwork.activity.AllPhotosActivity;
import com.lorrolin.socialnetwork.activity.BaseActivity;
import com.lorrolin.socialnetwork.activity.HomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import lorrolin.com.editorcore.EditorMainPhoto;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 500 times, idling the main looper and sleeping 20 ms each round, so it waits
     * about 10 seconds at most. It returns quietly on timeout and leaves the next assertion to
     * fail. Idling is needed because Volley delivers replies on the main thread.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Uses commit rather than apply so the value is written before the next activity is created
     * and reads it.
     */
    private void signIn(int userId) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putInt("user_id", userId).commit();
    }

    /**
     * Takes the count text from the badge layer of the toolbar's navigation icon; the casts fail
     * if the icon is not a LayerDrawable or the layer is not a BadgeDrawable.
     */
    private static String badge(HomeActivity home) {
        LayerDrawable icon = (LayerDrawable) home.getToolbar().getNavigationIcon();
        return ((BadgeDrawable) icon.findDrawableByLayerId(R.id.ic_badge)).getCount();
    }

    /**
     * Each call takes the next started intent from the shadow, so two calls return different
     * intents, and null once nothing more was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeIsTheLauncherAndItsButtonOpensThePicker() {
        // The launcher intent and the AppSettings home path must both name HomeActivity; the pick
        // button must start the picker and finish home.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), AppSettings.getInstance(context).homeScreenActivityPath);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.pickPhotoButton).performClick();
        assertEquals(AllPhotosActivity.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void signedInUserSeesCountFromNotificationServer() throws Exception {
        signIn(1);
        // The stub is a separate python3 process started from the working directory; inheritIO
        // sends its output to the test log.
        Process server = new ProcessBuilder("python3", "stubs/notification-server/server.py", "18089").inheritIO().start();
        try {
            // Waits up to 100 × 50 ms = 5 s for the stub to listen, because the process starts
            // asynchronously and an early request would fail.
            for (int i = 0; i < 100 && !accepts(18089); i++) {
                Thread.sleep(50);
            }
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TextView count = home.findViewById(R.id.notificationCount);
            // Text appears in the count view only once the reply has been delivered.
            idleUntil(() -> count.length() > 0);
            assertEquals("3", count.getText().toString());
            assertEquals("3", badge(home));
            // later counts reuse the one request queue and its worker threads
            long workers = volleyWorkers();
            // If each call built a new queue, these two calls would add NetworkDispatcher threads,
            // and the count compared below would grow.
            home.getUserNotification(count);
            home.getUserNotification(count);
            assertEquals(workers, volleyWorkers());

            // setNotIcon clears both displays: the text view becomes empty and the badge returns
            // to "0".
            BaseActivity.setNotIcon(home);
            assertEquals("", count.getText().toString());
            assertEquals("0", badge(home));
        } finally {
            // destroy, then waitFor, so the port is free before another test binds 18089.
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * Counts every live NetworkDispatcher thread in the JVM, including those of other queues, so
     * only the difference between two readings means anything.
     */
    private static long volleyWorkers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * True as soon as a TCP connection opens, meaning something listens on the port; the socket is
     * closed right away.
     */
    private static boolean accepts(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void errorReplyBadJsonOrNoUserLeaveTheBadge() throws Exception {
        // Incremented only after the body is written, so a count above the earlier value means a
        // reply was sent.
        AtomicInteger requests = new AtomicInteger();
        // A one-element array lets the handler lambda read a reply that the loop replaces between
        // rounds.
        String[] reply = {""};
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes();
            // The status is always 200 with a fixed length, so the error case travels only in the
            // JSON body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            requests.incrementAndGet();
        });
        server.start();
        try {
            // With no user stored, home sends no request: after 200 ms the counter is still 0 and
            // the icon is still a LayerDrawable.
            HomeActivity guest = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Thread.sleep(200);
            assertEquals(0, requests.get());
            assertTrue(guest.getToolbar().getNavigationIcon() instanceof LayerDrawable);

            signIn(2);
            // First a reply flagged as an error that carries a count of 4, then text that is not
            // JSON; in both cases the view stays empty and the badge "0", so the 4 is never shown.
            for (String answer : new String[]{"{\"error\":true,\"not_count\":4}", "not json"}) {
                reply[0] = answer;
                int before = requests.get();
                HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
                // Waits for the reply, then sleeps and idles once more so the response callback
                // has run on the main thread before the asserts.
                idleUntil(() -> requests.get() > before);
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals("", ((TextView) home.findViewById(R.id.notificationCount)).getText().toString());
                assertEquals("0", badge(home));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pickedPhotoGoesThroughStartFromGalleryToTheEditor() throws Exception {
        Uri uri = Uri.parse("content://photos/picked/face.png");
        // A 1600×1000 face encoded as PNG is served as the content of the picked uri.
        byte[] png = Photos.png(Photos.face(1600, 1000));
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png));

        AllPhotosActivity picker = Robolectric.buildActivity(AllPhotosActivity.class).setup().get();
        // Creating the picker starts a chooser for a result at once, with request code 18.
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(18, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Returning RESULT_OK with the uri as data makes the picker start the editor from the
        // gallery.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent editor = next(picker);
        assertEquals(EditorMainPhoto.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("arg_is_gallery", false));
        Bitmap stored = StoreManager.getCurrentBitmap(context);
        // The stored photo is scaled to 1200 wide keeping its ratio: 1000 × 1200 / 1600 = 750.
        assertEquals(1200, stored.getWidth());
        assertEquals(750, stored.getHeight());

        // An editor built from the forwarded intent shows that same stored bitmap.
        EditorMainPhoto shown = Robolectric.buildActivity(EditorMainPhoto.class, editor).setup().get();
        assertEquals(1200, shown.bitmap.getWidth());
    }

    @Test
    public void pickedPhotoWithoutExtensionStillReachesTheEditor() {
        // The uri has no file extension, yet the editor still opens and Utils.getFileExt reports
        // an empty string.
        Uri uri = Uri.parse("content://photos/picked/12345");
        byte[] png = Photos.png(Photos.face(400, 300));
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png));
        AllPhotosActivity picker = Robolectric.buildActivity(AllPhotosActivity.class).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(EditorMainPhoto.class.getName(), next(picker).getComponent().getClassName());
        assertEquals("", Utils.getFileExt(context));
    }

    @Test
    public void cancelOtherRequestOrBackOpenHome() {
        // Three ways out of the picker: attempt 0 cancels the chooser, 1 answers a different
        // request, 2 presses back. Each must start HomeActivity and finish the picker.
        for (int attempt = 0; attempt < 3; attempt++) {
            AllPhotosActivity picker = Robolectric.buildActivity(AllPhotosActivity.class).setup().get();
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            if (attempt == 0) {
                shadowOf(picker).receiveResult(chooser, Activity.RESULT_CANCELED, null);
            } else if (attempt == 1) {
                // Request code 7 is not the chooser's, so its OK result must not be taken as a
                // picked photo.
                picker.startActivityForResult(new Intent(Intent.ACTION_VIEW), 7);
                Intent other = shadowOf(picker).getNextStartedActivityForResult().intent;
                shadowOf(picker).receiveResult(other, Activity.RESULT_OK, new Intent());
            } else {
                picker.onBackPressed();
            }
            assertEquals(HomeActivity.class.getName(), next(picker).getComponent().getClassName());
            assertTrue(picker.isFinishing());
        }
    }

    /**
     * AdActivity reads arg_activity_path_to_ad as the class name to open after the ad.
     */
    private static Intent toAd(String target) {
        return new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("arg_activity_path_to_ad", target);
    }

    @Test
    public void adWithoutFillHandsOnOnceWithTheFixedExtras() throws Exception {
        // With only a target path, AdActivity starts the target at once with arg_is_gallery true,
        // the collage, camera and sticker flags false, and no photo list or image path.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd(HomeActivity.class.getName())).setup().get();
        Intent target = next(ad);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("arg_is_gallery", false));
        assertFalse(target.getBooleanExtra("from_collage", true));
        assertFalse(target.getBooleanExtra("arg_is_camera", true));
        assertFalse(target.getBooleanExtra("contain_sticker", true));
        assertFalse(target.hasExtra("photo_id_list") || target.hasExtra("selectedImagePath"));
        assertTrue(ad.isFinishing());
        // Advancing the looper 7 seconds and finding no further intent shows that the target is
        // started only once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertNull(next(ad));
    }

    @Test
    public void collageAndMirrorExtrasAreHandedOn() {
        // With show flag 0 and from_ad_to_collage, the photo ids, orientations and is_shape are
        // copied, is_scrap_book is false and FLAG_ACTIVITY_CLEAR_TOP is set.
        Intent collage = toAd(HomeActivity.class.getName()).putExtra("arg_activity_show_to_ad", 0)
                .putExtra("from_ad_to_collage", true).putExtra("photo_id_list", new long[]{4, 5})
                .putExtra("photo_orientation_list", new int[]{90, 0}).putExtra("is_shape", true);
        Intent target = next(Robolectric.buildActivity(AdActivity.class, collage).setup().get());
        assertEquals(5, target.getLongArrayExtra("photo_id_list")[1]);
        assertEquals(90, target.getIntArrayExtra("photo_orientation_list")[0]);
        assertTrue(target.getBooleanExtra("is_shape", false));
        assertFalse(target.getBooleanExtra("is_scrap_book", true));
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The mirror case copies the image path and MAX_SIZE instead, and adds no photo list.
        Intent mirror = toAd(HomeActivity.class.getName()).putExtra("arg_activity_show_to_ad", 0)
                .putExtra("from_ad_to_mirror", true).putExtra("selectedImagePath", "/sdcard/a.jpg").putExtra("MAX_SIZE", 900);
        target = next(Robolectric.buildActivity(AdActivity.class, mirror).setup().get());
        assertEquals("/sdcard/a.jpg", target.getStringExtra("selectedImagePath"));
        assertEquals(900, target.getIntExtra("MAX_SIZE", 0));
        assertFalse(target.hasExtra("photo_id_list"));
    }

    @Test
    public void noNetworkGoesStraightOnAndUnknownTargetStays() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the real network info can be put back after the no-network case.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, AdActivity goes straight to the target.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, toAd(HomeActivity.class.getName())).setup().get();
        assertEquals(HomeActivity.class.getName(), next(ad).getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        com.lorrolin.common.Settings settings = AppSettings.getInstance(context);
        String unit = settings.currentAdInfo.adMobInterstitialAdUnit;
        // With the network back, an interstitial unit of "0" also makes it go straight on; finally
        // restores the old unit for later code.
        settings.currentAdInfo.adMobInterstitialAdUnit = "0";
        try {
            ad = Robolectric.buildActivity(AdActivity.class, toAd(HomeActivity.class.getName())).setup().get();
            assertEquals(HomeActivity.class.getName(), next(ad).getComponent().getClassName());
        } finally {
            settings.currentAdInfo.adMobInterstitialAdUnit = unit;
        }

        // For a class name that cannot be found, the activity starts nothing and stays open, even
        // after the looper is idled.
        AdActivity unknown = Robolectric.buildActivity(AdActivity.class, toAd("no.such.Screen")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(unknown));
        assertFalse(unknown.isFinishing());
    }
}
