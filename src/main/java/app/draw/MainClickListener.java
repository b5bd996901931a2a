/*
 * Handles the main screen's buttons, with one behaviour per kind. Kind 0 asks for the overlay
 * permission. Kind 1 asks for the notification permission on API 33 and above. Any other kind
 * toggles OverlayService: it starts the service when it is stopped and sends it a stop action when
 * it is running, then schedules a follow-up task on the toggle button.
 */
package app.draw;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.eonmind.penlayer.MainActivity;
import com.eonmind.penlayer.MainActivityTask;
import com.eonmind.penlayer.OverlayService;

import kotlin.jvm.internal.Intrinsics;

public final class MainClickListener implements View.OnClickListener {
    /**
     * 0 selects the overlay permission, 1 the notification permission, and any other value the
     * service toggle.
     */
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.requestOverlayPermission();
                break;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // POST_NOTIFICATIONS is only a runtime permission from API 33, so older devices
                // get no request. The request code is 1.
                if (Build.VERSION.SDK_INT >= 33) {
                    mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                }
                break;
            }
            default: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Without overlay permission, the toggle asks for it instead of starting the
                // service.
                if (!Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.requestOverlayPermission();
                } else {
                    Intent intent = new Intent(mainActivity, (Class<?>) OverlayService.class);
                    boolean running = OverlayService.isRunning;
                    if (running) {
                        // The stop request is sent as an intent to the running instance, not
                        // through stopService.
                        intent.setAction("com.eonmind.penlayer.ACTION_STOP");
                        mainActivity.startService(intent);
                    } else {
                        // A service started this way must call startForeground soon after it
                        // starts, as the platform requires.
                        mainActivity.startForegroundService(intent);
                    }
                    View toggleButton = mainActivity.btnToggleService;
                    if (toggleButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnToggleService");
                        throw null;
                    }
                    // The follow-up task, kind 10, runs 300 ms after the start or stop request has
                    // been sent.
                    toggleButton.postDelayed(new MainActivityTask(10, mainActivity), 300L);
                }
                break;
            }
        }
    }
}
