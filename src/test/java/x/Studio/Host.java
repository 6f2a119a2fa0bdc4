package x.Studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.UpdateServer;
import x.Studio.Ali.R;
import x.Studio.Core.OnlineService;

/**
 * The host's part, which Android does for the app and Robolectric does not: the bound service,
 * the running-services list, the sound file, a mounted storage card, the update stand-in, and
 * the launch of each activity that the app starts. The app's System.exit is trapped as an
 * {@link Exit}.
 */
public final class Host {
    public static final File LOG = new File(System.getProperty("stub.platform.log", "target/platform.log"));
    public static final File UPDATES = new File(System.getProperty("stub.update.dir", "target/update"));
    public static OnlineService service;
    private static UpdateServer update;
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Thrown in place of System.exit. */
    public static class Exit extends SecurityException {
    }

    private Host() {
    }

    public static void start() throws IOException {
        if (service != null) {
            service.QuitSysm(); // the last test's process ends, and with it its platform session
        }
        launched.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.system),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        service = Robolectric.buildService(OnlineService.class).create().get();
        ComponentName name = new ComponentName(app, OnlineService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = name;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.deleteIfExists(LOG.toPath());
        UPDATES.mkdirs();
        updateServer(true);
        if (!(System.getSecurityManager() instanceof ExitTrap)) {
            System.setSecurityManager(new ExitTrap());
        }
    }

    public static void updateServer(boolean up) throws IOException {
        if (up && update == null) {
            update = new UpdateServer(UPDATES);
        } else if (!up && update != null) {
            update.stop();
            update = null;
        }
    }

    /** Waits for {@code from} to start an activity and launches it, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        launched.add(controller);
        return controller.setup().get();
    }

    /** Android stops and destroys an activity that has finished. */
    public static void destroy(Activity finished) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == finished) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Runs the main looper until {@code done} holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, until {@code done} holds or the app ends itself. */
    public static boolean exits(BooleanSupplier done) {
        try {
            waitFor(done);
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof Exit) {
                    return true;
                }
            }
            throw e;
        }
    }

    /** The lines that the platform stand-in has logged. */
    public static List<String> log() throws IOException {
        return LOG.exists() ? Files.readAllLines(LOG.toPath()) : Collections.emptyList();
    }

    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getClassName().startsWith("x.Studio.") && !caller.getClassName().startsWith(Host.class.getName())) {
                    throw new Exit();
                }
            }
        }
    }
}
