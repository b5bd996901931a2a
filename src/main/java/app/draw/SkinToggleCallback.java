package app.draw;

import android.widget.Toast;

import com.eonmind.penlayer.OverlayService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives the new eraser mode, updates areaEraser and the pen tint, and shows a toast. Nothing
 * happens when the toolbar is null.
 */
public final class SkinToggleCallback extends Lambda implements Function1 {
    public SkinToggleCallback(OverlayService overlayService) {
        super(1);
        this.service = overlayService;
    }

    public final OverlayService service;

    public Object invoke(Object obj) {
        String message;
        boolean booleanValue = (Boolean) obj;
        OverlayController overlayController = this.service.toolbar;
        if (overlayController != null) {
            overlayController.areaEraser = booleanValue;
            overlayController.updatePenTint();
            if (booleanValue) {
                message = "已切到 局部橡皮（绿）";
            } else {
                message = "已切到 整条橡皮（蓝）";
            }
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(overlayController.service, message, 0).show();
        }
        return Unit.INSTANCE;
    }
}
