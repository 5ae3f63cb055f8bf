package com.gallatra.gentlewakeup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.alarm.device.SoundManager;
import app.settings2.SettingsUtils;
import server.RadioDirectoryServer;
import server.WeatherServer;

/**
 * The host's part of a start under Robolectric: the server stand-ins on 127.0.0.1, the launcher Intent, the
 * passing of time for the run loop, and a look at the screen (its texts and a PNG).
 */
public final class AppHost {
    private static String weatherUrl, radioUrl;
    public final FullscreenActivity activity;

    private AppHost(FullscreenActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the app as the launcher does, with the extra "startFrom" when it is given.
     */
    public static AppHost start(String startFrom) {
        Context context = RuntimeEnvironment.getApplication();
        SettingsUtils.getAppPreferences(context).edit()
                .putString("weatherApiUrl", weatherServer())
                .putString("radioApiUrl", radioServer())
                .commit();
        Intent intent = new Intent(context, FullscreenActivity.class).setAction(Intent.ACTION_MAIN);
        if (startFrom != null) intent.putExtra("startFrom", startFrom);
        // A start has no player left over from an earlier run in this JVM (SoundManager's player is static).
        SoundManager.mediaPlayer = null;
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, intent).create();
        // run(seconds) is the only source of ticks: the activity's own scheduler gets a thread that never starts.
        controller.get().scheduler.shutdownNow();
        controller.get().scheduler = new ScheduledThreadPoolExecutor(1, task -> new Thread(task) {
            @Override
            public void start() {
            }
        });
        return new AppHost(controller.start().postCreate(null).resume().visible().get());
    }

    static synchronized String weatherServer() {
        if (weatherUrl == null) weatherUrl = serve(port -> WeatherServer.main(new String[]{port}));
        return weatherUrl;
    }

    static synchronized String radioServer() {
        if (radioUrl == null) radioUrl = serve(port -> RadioDirectoryServer.main(new String[]{port, "stubs/server/stations.tsv"}));
        return radioUrl;
    }

    private interface Server {
        void main(String port) throws Exception;
    }

    private static String serve(Server server) {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread thread = new Thread(() -> {
            try {
                server.main(String.valueOf(port));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + port + "/";
    }

    /**
     * Lets the run loop go on for the given simulated seconds, one tick a second.
     */
    void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity.alarmRunnable.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The visible texts of the screen, one a line.
     */
    String texts() {
        return WakeupShowJobsTest.texts(activity);
    }

    void savePng(File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
