/*
 * Checks the launcher screen's buttons against Robolectric's shadows: the overlay-permission
 * button, and the toggle while that permission is missing, open the system overlay-permission
 * screen for this app, the notification button requests POST_NOTIFICATIONS, and the toggle
 * otherwise starts and stops OverlayService. Each test gets a freshly built, fully set-up activity
 * from the field initialiser, since JUnit creates a new instance per test.
 */
package com.eonmind.penlayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private void assertOverlayScreenOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The intent carries this app's own package URI, so the settings screen opens on its
        // entry.
        assertEquals(Uri.parse("package:com.eonmind.penlayer"), intent.getData());
    }

    @Test
    public void overlayPermissionButtonOpensTheSystemScreen() {
        activity.findViewById(R.id.btn_overlay_permission).performClick();
        assertOverlayScreenOpened();
    }

    @Test
    public void notificationPermissionButtonAsksForPostNotifications() {
        activity.findViewById(R.id.btn_notification_permission).performClick();
        assertArrayEquals(new String[]{"android.permission.POST_NOTIFICATIONS"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void toggleWithoutOverlayPermissionAsksForIt() {
        activity.btnToggleService.performClick();
        assertOverlayScreenOpened();
        // Without the permission no service is started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void toggleStartsAndStopsTheServiceAndRefreshesTheLabel() {
        // Granting the overlay permission lets the toggle go straight to starting the service.
        ShadowSettings.setCanDrawOverlays(true);
        Button toggle = activity.btnToggleService;
        toggle.performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OverlayService.class.getName(), start.getComponent().getClassName());
        // The started intent is fed to a real service instance; the 300 ms idle then gives the
        // activity time to relabel the button.
        ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class, start).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.stop_service), toggle.getText().toString());

        // The second click sends ACTION_STOP rather than stopping the service directly; the label
        // is checked only after the service has handled it and been destroyed.
        toggle.performClick();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(OverlayService.ACTION_STOP, stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertEquals(true, shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(activity.getString(R.string.start_service), toggle.getText().toString());
    }
}
