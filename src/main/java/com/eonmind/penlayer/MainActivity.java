/*
 * Launcher screen with three buttons: overlay permission, notification permission, and starting or
 * stopping the overlay service, each routed to a MainClickListener by index 0, 1 or 2. A status
 * line reports both permissions and whether the service runs, refreshed each time the screen
 * resumes.
 */
package com.eonmind.penlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import app.draw.MainClickListener;

/**
 * Launcher screen: asks for the overlay and notification permissions and starts or stops the
 * overlay service.
 */
public final class MainActivity extends Activity {
    public Button btnToggleService;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.status_text);
        findViewById(R.id.btn_overlay_permission).setOnClickListener(new MainClickListener(this, 0));
        findViewById(R.id.btn_notification_permission).setOnClickListener(new MainClickListener(this, 1));
        btnToggleService = findViewById(R.id.btn_toggle_service);
        btnToggleService.setOnClickListener(new MainClickListener(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming covers the return from the settings screen, so the status shows a permission
        // just granted or denied.
        refreshStatus();
    }

    public void requestOverlayPermission() {
        // The package URI opens the overlay setting for this app directly.
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
    }

    /** Shows whether each permission is granted and whether the service runs. */
    public void refreshStatus() {
        // Below API 33 notifications need no runtime permission, so they count as granted.
        boolean notificationsAllowed = Build.VERSION.SDK_INT < 33
                || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        // isRunning is a static flag the service sets in onCreate and clears in onDestroy.
        statusText.setText(getString(R.string.status,
                getString(Settings.canDrawOverlays(this) ? R.string.granted : R.string.denied),
                getString(notificationsAllowed ? R.string.granted : R.string.denied),
                getString(OverlayService.isRunning ? R.string.running : R.string.stopped)));
        btnToggleService.setText(OverlayService.isRunning ? R.string.stop_service : R.string.start_service);
    }
}
