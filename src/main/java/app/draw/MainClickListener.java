package app.draw;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.C;

import com.eonmind.penlayer.MainActivity;
import com.eonmind.penlayer.OverlayService;

import java.util.HashMap;

/**
 * Kind 0 asks for overlay permission. Kind 1 asks for notification permission. Any other kind
 * starts or stops the overlay service.
 */
public final class MainClickListener implements View.OnClickListener {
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
                int marker = MainActivity.initMarker;
                M0.c_2.e(mainActivity, "this$0");
                mainActivity.requestOverlayPermission();
                break;
            }
            case 1: {
                int marker = MainActivity.initMarker;
                M0.c_2.e(mainActivity, "this$0");
                // The POST_NOTIFICATIONS runtime permission exists only from API 33. Below that,
                // the click does nothing.
                if (Build.VERSION.SDK_INT >= 33) {
                    androidx.activity.result.c_2 launcher = mainActivity.notificationPermissionLauncher;
                    androidx.activity.result.g registry = launcher.g;
                    HashMap keyToRequestCode = registry.b;
                    String key = launcher.e;
                    Integer requestCode = (Integer) keyToRequestCode.get(key);
                    C contract = launcher.f;
                    // Launching before the launcher is registered throws rather than silently
                    // doing nothing.
                    if (requestCode == null) {
                        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract "
                                + contract
                                + " and input android.permission.POST_NOTIFICATIONS. You must ensure the ActivityResultLauncher is registered before calling launch().");
                    }
                    // The key is added to registry.d before the launch and removed if the launch
                    // throws, so a failure leaves registry.d as it was.
                    registry.d.add(key);
                    try {
                        registry.b(requestCode, contract);
                    } catch (Exception e) {
                        registry.d.remove(key);
                        throw e;
                    }
                }
                break;
            }
            default: {
                int marker = MainActivity.initMarker;
                M0.c_2.e(mainActivity, "this$0");
                // Without overlay permission, the service is not toggled. The permission request
                // is shown instead.
                if (!Settings.canDrawOverlays(mainActivity)) {
                    mainActivity.requestOverlayPermission();
                } else {
                    Intent intent = new Intent(mainActivity, (Class<?>) OverlayService.class);
                    boolean running = OverlayService.isRunning;
                    // A running service is stopped by sending it ACTION_STOP, not by calling
                    // stopService.
                    if (running) {
                        intent.setAction("com.eonmind.penlayer.ACTION_STOP");
                        mainActivity.startService(intent);
                    } else {
                        x.c_2.b(mainActivity, intent);
                    }
                    View toggleButton = mainActivity.btnToggleService;
                    // This throws if btnToggleService has not been assigned yet.
                    if (toggleButton == null) {
                        M0.c_2.g("btnToggleService");
                        throw null;
                    }
                    // The follow-up runs 300 ms after the start or stop request.
                    toggleButton.postDelayed(new C0.g(10, mainActivity), 300L);
                }
                break;
            }
        }
    }
}
