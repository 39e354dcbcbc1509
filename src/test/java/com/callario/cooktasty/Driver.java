package com.callario.cooktasty;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.callario.cooktasty.activities.SplashActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import recipesserver.RecipesServer;

/** Drives the app as its users do, against the recipes server replacement. */
final class Driver {
    static final RecipesServer server;

    static {
        try {
            server = RecipesServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Set, no thumbnail loads at all. */
    static volatile boolean thumbnailsGone;

    /** The thumbnail host can't be reached here: only the medium-quality thumbnail exists. */
    private static final RequestHandler THUMBNAILS = new RequestHandler() {
        @Override
        public boolean canHandleRequest(Request data) {
            return "img.youtube.com".equals(data.uri.getHost());
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            if (thumbnailsGone || !request.uri.getPath().endsWith("/mqdefault.jpg")) {
                throw new IOException("no such thumbnail");
            }
            Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 30, 30));
            return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }
    };

    /** A new test: the server forgets its requests, Picasso starts anew (loopers end with each test). */
    static void reset() throws ReflectiveOperationException {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(THUMBNAILS).build());
        server.requests.clear();
        server.errors.clear();
        server.failing = false;
        thumbnailsGone = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock going on with the background work, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(10);
        }
    }

    static SplashActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** A first start, online: the splash screen downloads the recipes and finishes. */
    static SplashActivity download(Intent intent) throws Exception {
        reset();
        SplashActivity splash = splash(intent);
        idleUntil(splash::isFinishing);
        return splash;
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }
}
