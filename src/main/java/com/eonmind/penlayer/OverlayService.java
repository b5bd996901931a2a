/*
 * Foreground service that owns the full-screen canvas window and the toolbar, creating both in
 * onCreate and removing them in onDestroy. The canvas window is added first and the
 * OverlayController afterwards, so the toolbar can reach inkView; the canvas is then told to paint
 * the history buttons. A static isRunning flag lets the launcher show whether the service is up,
 * and an ACTION_STOP intent ends it. updateFocusable switches the canvas between taking touches
 * and letting them through.
 */
package com.eonmind.penlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import app.draw.OverlayController;
import app.draw.OverlayPanelTask;
import app.draw.PenCanvasView;
import app.draw.SkinToggleCallback;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Foreground service that shows the full-screen drawing canvas and the toolbar over other apps.
 */
public final class OverlayService extends Service {
    /**
     * Sent to onStartCommand to stop the service.
     */
    public static final String ACTION_STOP = "com.eonmind.penlayer.ACTION_STOP";
    private static final String CHANNEL_ID = "overlay";

    /**
     * Static, so it lasts only as long as the process.
     */
    public static boolean isRunning;

    public PenCanvasView inkView;
    public OverlayController toolbar;
    public boolean touchEnabled = true;
    /** The four pen colours, in tool order. */
    public final Lazy penColors = LazyKt.lazy(new OverlayPanelTask(this, 0));

    private WindowManager windowManager;
    private WindowManager.LayoutParams inkParams;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        // The channel must exist before the foreground notification is posted on it; low
        // importance keeps it silent.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_edit)
                .setContentTitle(getString(R.string.notification_title))
                .build());
        windowManager = getSystemService(WindowManager.class);
        inkView = new PenCanvasView(this);
        // Listeners are set before the view is attached, so the first touch already reaches them.
        inkView.eraserTypeListener = new SkinToggleCallback(this);
        inkView.touchDownListener = new OverlayPanelTask(this, 1);
        // Full screen and not focusable, so key events go to the app below; laid out in screen
        // coordinates.
        inkParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(inkView, inkParams);
        toolbar = new OverlayController(this);
        // Runs after the toolbar exists, since notifyHistoryChanged does nothing while toolbar is
        // null.
        inkView.notifyHistoryChanged();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // Any other start, a null intent included, leaves the service running;
            // START_NOT_STICKY means the system does not recreate it after killing the process.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /** The canvas window takes touches only while touchEnabled; otherwise they reach the apps below. */
    public void updateFocusable() {
        if (touchEnabled) {
            inkParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            inkParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        // updateViewLayout applies the flag change to the live window.
        windowManager.updateViewLayout(inkView, inkParams);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Each removal is tried on its own and failures are ignored, since the panel or the bubble
        // may not be attached at that moment.
        for (View view : new View[]{inkView, toolbar.panelView, toolbar.bubbleView}) {
            try {
                windowManager.removeViewImmediate(view);
            } catch (Throwable t) {
            }
        }
        super.onDestroy();
    }
}
