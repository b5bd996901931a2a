package app.draw;

import com.eonmind.penlayer.OverlayService;

public final class OverlayPanelTask extends M0.d_2 implements L0.a_2 {
    @Override
    public final Object a() {
        int kind = this.kind;
        final OverlayService overlayService = this.service;
        switch (kind) {
            case 0:
                // Kind 0 returns four resolved colours, in the order listed rather than in
                // resource-id order.
                return new int[]{x.b.a(overlayService, 2131034208), x.b.a(overlayService, 2131034210), x.b.a(overlayService, 2131034209), x.b.a(overlayService, 2131034211)};
            default:
                // Any other kind collapses the slider panel; 8 is View.GONE. It then closes the
                // colour picker when the toolbar is open.
                OverlayController overlayController = overlayService.toolbar;
                if (overlayController != null) {
                    boolean panelWasShown = overlayController.panelShown;
                    if (panelWasShown) {
                        overlayController.panelShown = false;
                        overlayController.sliderRow.setVisibility(8);
                        overlayController.toggleButton.setColorFilter(overlayController.defaultTint);
                    }
                    if (overlayController.toolbarOpen) {
                        overlayController.hideColorPicker();
                    } else if (!panelWasShown) {
                        // When nothing was open, input focus is left unchanged.
                        return H0.c_2.c;
                    }
                    overlayController.setInputFocus(false);
                }
                return H0.c_2.c;
        }
    }

    public final int kind;
    public final OverlayService service;

    public OverlayPanelTask(OverlayService overlayService, int kind) {
        this.kind = kind;
        this.service = overlayService;
        super();
    }
}
