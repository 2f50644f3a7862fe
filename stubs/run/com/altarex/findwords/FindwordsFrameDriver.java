package com.altarex.findwords;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.altarex.findwords.model.type.FindwordsScreenType;
import com.altarex.findwords.screen.FindwordsBaseScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run stand-in for GLSurfaceView's GL thread under Robolectric, the Android host: it hands libGDX
 * the GL stand-in, calls onSurfaceCreated, onSurfaceChanged(480, 800) and then onDrawFrame on its
 * own thread, while the calling (main) thread runs the activity's lifecycle, its looper and input.
 * Touches are in screen pixels, y down, on a 480x800 screen. The game's server stand-in is started
 * first, so that the app's HTTP reaches it.
 */
public class FindwordsFrameDriver {

    public static final int WIDTH = 480;
    public static final int HEIGHT = 800;

    public final ActivityController<FindwordsAndroidActivity> controller;
    public final FindwordsAndroidActivity activity;
    public final List<FindwordsScreenType> screensReached = new CopyOnWriteArrayList<>();
    public final FindwordsGameServerStandIn server = FindwordsGameServerStandIn.start();

    private final AndroidGraphics graphics;
    private final GL10 gl10;
    private final boolean printScreens;
    private final Thread glThread;
    private volatile boolean glRunning = true;
    private volatile long frames = 0;
    private volatile Throwable glFailure;

    private FindwordsFrameDriver(boolean printScreens) {
        this.printScreens = printScreens;
        controller = Robolectric.buildActivity(FindwordsAndroidActivity.class).create();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        Object gl = FindwordsGlStandIn.create();
        graphics.setGL20((GL20) gl);
        gl10 = (GL10) gl;
        controller.start().resume().visible();
        glThread = new Thread(this::runFrames, "GLThread stand-in");
        glThread.setDaemon(true);
        glThread.start();
    }

    /**
     * Starts the activity and its frames; printScreens prints each screen as it is reached.
     */
    public static FindwordsFrameDriver launch(boolean printScreens) {
        return new FindwordsFrameDriver(printScreens);
    }

    private void runFrames() {
        try {
            graphics.onSurfaceCreated(gl10, null);
            graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
            while (glRunning) {
                graphics.onDrawFrame(gl10);
                frames++;
                noteScreen();
                Thread.sleep(8);
            }
        } catch (Throwable t) {
            glFailure = t;
            t.printStackTrace();
        }
    }

    private void noteScreen() {
        Object screen = game().getScreen();
        if (screen instanceof FindwordsBaseScreen) {
            FindwordsScreenType type = ((FindwordsBaseScreen) screen).screenType;
            if (screensReached.isEmpty() || screensReached.get(screensReached.size() - 1) != type) {
                screensReached.add(type);
                if (printScreens) System.out.println("Screen: " + type);
            }
        }
    }

    public FindwordsGame game() {
        return activity.findwordsGame;
    }

    public FindwordsScreenType currentScreenType() {
        return screensReached.isEmpty() ? null : screensReached.get(screensReached.size() - 1);
    }

    /**
     * Runs the main looper while the frames go on, until the condition holds; fails after 20 s or
     * as soon as a frame has thrown.
     */
    public void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (glFailure != null) throw new IllegalStateException("A frame failed while waiting for " + what, glFailure);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new IllegalStateException("Timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void waitForScreen(FindwordsScreenType type) {
        waitUntil("screen " + type, () -> currentScreenType() == type);
    }

    public void waitFrames(int count) {
        final long target = frames + count;
        waitUntil(count + " frames", () -> frames >= target);
    }

    /**
     * Runs the call on the GL thread, between frames, and returns its result.
     */
    public <T> T onGl(final Callable<T> call) {
        final AtomicReference<Object> result = new AtomicReference<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.set(new Object[]{call.call()});
            } catch (Exception e) {
                result.set(e);
            }
        });
        waitUntil("a call on the GL thread", () -> result.get() != null);
        if (result.get() instanceof Exception) throw new IllegalStateException((Exception) result.get());
        @SuppressWarnings("unchecked") T value = (T) ((Object[]) result.get())[0];
        return value;
    }

    private View view() {
        return graphics.getView();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view().dispatchTouchEvent(event);
        event.recycle();
        waitFrames(2);
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Taps the centre of a scene2d actor on its stage.
     */
    public void tapActor(final Actor actor) {
        Vector2 centre = onGl(() -> actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2f, actor.getHeight() / 2f))));
        tap(centre.x, centre.y);
    }

    /**
     * Presses at the first point, moves through the others and lifts at the last.
     */
    public void drag(float[]... points) {
        touch(MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            touch(MotionEvent.ACTION_MOVE, points[i][0], points[i][1]);
        }
        float[] last = points[points.length - 1];
        touch(MotionEvent.ACTION_UP, last[0], last[1]);
    }

    /**
     * Presses and releases the key; returns whether the view took the press.
     */
    public boolean key(int keyCode) {
        boolean taken = view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        waitFrames(2);
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        waitFrames(2);
        return taken;
    }

    /**
     * Finishes the activity: pause, stop and destroy, with the frames going on until it is gone.
     */
    public void finish() {
        activity.finish();
        controller.pause().stop().destroy();
        glRunning = false;
        try {
            glThread.join(5000);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (glFailure != null) throw new IllegalStateException("A frame failed", glFailure);
    }
}
