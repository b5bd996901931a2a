/*
 * Forwards progress changes made by the user to applyBrushProgress with false; changes set from
 * code arrive with fromUser false and are ignored here.
 */
package app.draw;

import android.widget.SeekBar;

public final class PageSeekListener implements SeekBar.OnSeekBarChangeListener {
    
    public final OverlayController panel;
public PageSeekListener(OverlayController overlayController) {
    this.panel = overlayController;
}


@Override
public final void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser) {
    if (fromUser) {
        this.panel.applyBrushProgress(progress, false);
    }
}

@Override
public final void onStartTrackingTouch(SeekBar seekBar) {
}

@Override
public final void onStopTrackingTouch(SeekBar seekBar) {
}
}
