/*
 * Holds one of two no-argument actions on OverlayService, chosen by kind. Kind 0 builds an array
 * of four colors read from resources. Any other kind closes whichever toolbar panels are open: the
 * slider row, then the color picker. It drops input focus only if one of them was open.
 */
package app.draw;

import com.eonmind.penlayer.OverlayService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OverlayPanelTask extends Lambda implements Function0 {
    @Override
    public final Object invoke() {
        int kind = this.kind;
        final OverlayService overlayService = this.service;
        switch (kind) {
            case 0:
                // The four colors come back in this fixed order, and each one is resolved afresh
                // on every call.
                return new int[]{overlayService.getColor(2131034208), overlayService.getColor(2131034210), overlayService.getColor(2131034209), overlayService.getColor(2131034211)};
            default:
                // When the toolbar is null, nothing is closed and Unit is still returned.
                OverlayController overlayController = overlayService.toolbar;
                if (overlayController != null) {
                    boolean panelWasShown = overlayController.sliderRowOpen;
                    if (panelWasShown) {
                        overlayController.sliderRowOpen = false;
                        // 8 is View.GONE, so the hidden slider row takes no layout space.
                        overlayController.sliderRow.setVisibility(8);
                        overlayController.sliderButton.setColorFilter(overlayController.defaultTint);
                    }
                    if (overlayController.colorRowOpen) {
                        overlayController.hideColorPicker();
                    } else if (!panelWasShown) {
                        return Unit.INSTANCE;
                    }
                    overlayController.setInputFocus(false);
                }
                return Unit.INSTANCE;
        }
    }

    public final int kind;
    public final OverlayService service;

    public OverlayPanelTask(OverlayService overlayService, int kind) {
        super(0);
        this.kind = kind;
        this.service = overlayService;
    }
}
