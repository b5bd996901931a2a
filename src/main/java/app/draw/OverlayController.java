/*
 * Builds and owns the two overlay windows around the drawing canvas: a toolbar panel with a slider
 * row and a colour row that open and close, and a small bubble that stands in for the panel while
 * minimized. The constructor inflates both, wires each button to a ToolbarClickListener keyed by
 * an index, builds the colour swatches and line-style buttons in code, and adds only the panel to
 * the window manager. Tool, style, eraser kind and minimized state live in public fields that
 * listeners change. The update methods turn those fields into tints and alpha values, read pen
 * colours from the service and write brush size to its canvas.
 */
package app.draw;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eonmind.penlayer.OverlayService;
import com.eonmind.penlayer.R;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.FloatRef;

/**
 * The toolbar window (with its slider and colour rows) and the bubble it shrinks to.
 */
public final class OverlayController {
    /** Pen colour resources, in tool order as OverlayPanelTask resolves them. */
    private static final int[] COLOR_IDS = {R.color.pen_black, R.color.pen_blue, R.color.pen_red, R.color.pen_green};

    public final OverlayService service;
    /**
     * The same service object as service, reached under a second name for the canvas and the pen
     * colours.
     */
    public final OverlayService inkHost;
    public final WindowManager windowManager;
    public final View panelView;
    public final WindowManager.LayoutParams panelParams;
    public final View bubbleView;
    public final WindowManager.LayoutParams bubbleParams;
    public final View sliderRow;
    public final View colorRow;
    public final SeekBar brushSeekBar;
    public final ImageView sliderButton;
    public final ImageView colorButton;
    public final ImageView lassoButton;
    public final ImageView drawButton;
    /**
     * Tint of the colour button whenever the colour row is closed.
     */
    public final int defaultTint;
    public boolean lassoMode;
    public boolean sliderRowOpen;
    public boolean colorRowOpen;
    public boolean areaEraser;
    /** Drawing on: the canvas takes touches. */
    public boolean drawingEnabled = true;
    public boolean minimized;
    public boolean animateToEdge;
    /**
     * True when the panel's centre lies in the left half of the screen; recomputed on every move
     * of a handle drag.
     */
    public boolean snapLeft = true;
    /**
     * Index into the line_styles array; the matching style button is shown at full alpha.
     */
    public int lineStyle;

    public final View undoButton;
    public final View redoButton;
    private final ImageView eraserButton;
    private final EditText sizeField;
    /**
     * One swatch per entry of COLOR_IDS, in the same order, so a swatch's index is also the tool
     * index that selectToolView and getSelectedColor use.
     */
    private final View[] swatches = new View[COLOR_IDS.length];
    private final View[] styleButtons;
    /**
     * Index into the pen colours and into swatches; starts at 0, the first colour.
     */
    private int selectedTool;

    public OverlayController(OverlayService overlayService) {
        service = overlayService;
        inkHost = overlayService;
        windowManager = overlayService.getSystemService(WindowManager.class);
        defaultTint = overlayService.getColor(R.color.tint_default);
        LayoutInflater inflater = LayoutInflater.from(overlayService);
        // Inflated with a null parent, since each view becomes the root of its own overlay window.
        panelView = inflater.inflate(R.layout.overlay_panel, null);
        bubbleView = inflater.inflate(R.layout.overlay_bubble, null);
        // Each window gets its own params object, because drags and restores move them
        // independently.
        panelParams = overlayParams();
        bubbleParams = overlayParams();
        sliderRow = panelView.findViewById(R.id.slider_row);
        colorRow = panelView.findViewById(R.id.color_row);
        brushSeekBar = panelView.findViewById(R.id.brush_seek);
        sizeField = panelView.findViewById(R.id.size_field);
        sliderButton = panelView.findViewById(R.id.slider_button);
        colorButton = panelView.findViewById(R.id.color_button);
        eraserButton = panelView.findViewById(R.id.eraser_button);
        lassoButton = panelView.findViewById(R.id.lasso_button);
        drawButton = panelView.findViewById(R.id.draw_button);
        undoButton = panelView.findViewById(R.id.undo_button);
        redoButton = panelView.findViewById(R.id.redo_button);

        // A listener's index is its position in this array, so reordering entries changes which
        // action each view triggers; index 10 is minimize_button, which toggleMinimized reuses.
        int[] buttonIds = {R.id.size_field, R.id.minus_button, R.id.plus_button, R.id.color_button, R.id.eraser_button,
                R.id.lasso_button, R.id.clear_button, R.id.undo_button, R.id.redo_button, R.id.draw_button,
                R.id.minimize_button, R.id.close_button};
        for (int i = 0; i < buttonIds.length; i++) {
            panelView.findViewById(buttonIds[i]).setOnClickListener(new ToolbarClickListener(this, i));
        }
        // Indices 12 and 13 lie past the array's last index of 11, so the slider button and the
        // bubble click get actions of their own without clashing.
        sliderButton.setOnClickListener(new ToolbarClickListener(this, 13));
        brushSeekBar.setOnSeekBarChangeListener(new PageSeekListener(this));
        sizeField.setOnEditorActionListener(new PageInputListener(this));

        float density = overlayService.getResources().getDisplayMetrics().density;
        LinearLayout swatchRow = panelView.findViewById(R.id.swatch_row);
        for (int i = 0; i < COLOR_IDS.length; i++) {
            swatches[i] = new View(overlayService);
            swatches[i].setBackgroundColor(overlayService.getColor(COLOR_IDS[i]));
            swatches[i].setOnClickListener(new ColorButtonListener(this, COLOR_IDS[i], i));
            // Swatches are 36 dp squares with 2 dp margins; at density 2.0 that is 72 px with 4 px
            // on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density));
            params.setMargins((int) (2 * density), (int) (2 * density), (int) (2 * density), (int) (2 * density));
            swatchRow.addView(swatches[i], params);
        }
        LinearLayout styleRow = panelView.findViewById(R.id.style_row);
        // One style button per string in the line_styles array; the button's position is the style
        // index passed on.
        String[] styleNames = overlayService.getResources().getStringArray(R.array.line_styles);
        styleButtons = new View[styleNames.length];
        for (int i = 0; i < styleNames.length; i++) {
            TextView button = new TextView(overlayService, null, 0, R.style.ToolButton);
            button.setText(styleNames[i]);
            button.setOnClickListener(new LineStyleClickListener(this, i));
            styleRow.addView(button);
            styleButtons[i] = button;
        }

        // Mutable holders shared with the bubble's drag listener, handed over together with 10 dp
        // converted to pixels.
        FloatRef startRawX = new FloatRef();
        FloatRef startRawY = new FloatRef();
        bubbleView.setOnTouchListener(new DragTouchListener2(startRawX, startRawY, this, (int) (10 * density)));
        bubbleView.setOnClickListener(new ToolbarClickListener(this, 12));
        // Set while a layout update is posted, so further moves queue no more
        // UpdateLayoutRunnables while it stays set.
        BooleanRef updating = new BooleanRef();
        // Window x and y, then raw touch x and y, captured when the handle is pressed.
        int[] dragStart = new int[4];
        panelView.findViewById(R.id.handle).setOnTouchListener((handle, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStart[0] = panelParams.x;
                dragStart[1] = panelParams.y;
                dragStart[2] = (int) event.getRawX();
                dragStart[3] = (int) event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Raw screen coordinates are used because the panel moves under the finger; with
                // TOP|START gravity the new offset is start offset plus finger travel, e.g. start
                // x 100, pressed at raw 300, now at 340 gives x 140.
                panelParams.x = dragStart[0] + (int) event.getRawX() - dragStart[2];
                panelParams.y = dragStart[1] + (int) event.getRawY() - dragStart[3];
                // Compares the panel's centre with half the screen width: on a 1080 px screen a
                // 200 px panel at x 300 has centre 400 < 540, so snapLeft is true.
                snapLeft = panelParams.x + panelView.getWidth() / 2
                        < overlayService.getResources().getDisplayMetrics().widthPixels / 2;
                if (!updating.element) {
                    updating.element = true;
                    panelView.post(new UpdateLayoutRunnable(updating, this, panelView, panelParams));
                }
            }
            // Consumes every event so the handle keeps receiving the whole gesture.
            return true;
        });

        // Tints, highlights and the size field are set before the panel is added, so it first
        // appears already in its current state.
        drawButton.setColorFilter(getSelectedColor());
        updatePenTint();
        updateColorSwatches();
        applyBrushProgress(brushSeekBar.getProgress(), false);
        // Only the panel is shown here; the bubble is created but not attached.
        windowManager.addView(panelView, panelParams);
    }

    /**
     * Both windows wrap their content and sit above other apps. Not focusable keeps the keyboard
     * and key events with the app below, and not touch-modal lets touches outside the window reach
     * other windows. TOP|START gravity makes x and y offsets from the top-left corner, which the
     * drag code relies on.
     */
    private static WindowManager.LayoutParams overlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        return params;
    }

    /** Picks the pen colour by its tool index. */
    public void selectToolView(int toolIndex) {
        // The colour button follows the pen colour only while the colour row is open, and the draw
        // button only while drawing is on; otherwise their other tints stay.
        selectedTool = toolIndex;
        if (colorRowOpen) {
            colorButton.setColorFilter(getSelectedColor());
        }
        if (drawingEnabled) {
            drawButton.setColorFilter(getSelectedColor());
        }
        updateColorSwatches();
    }

    public int getSelectedColor() {
        // Reads the colours the service resolves lazily, indexed by the current tool; the first
        // call triggers the resolution.
        return ((int[]) inkHost.penColors.getValue())[selectedTool];
    }

    /** Highlights the chosen colour and line style. */
    public void updateColorSwatches() {
        for (int i = 0; i < swatches.length; i++) {
            swatches[i].setAlpha(i == selectedTool ? 1.0f : 0.3f);
        }
        for (int i = 0; i < styleButtons.length; i++) {
            styleButtons[i].setAlpha(i == lineStyle ? 1.0f : 0.4f);
        }
    }

    public void hideColorPicker() {
        // Closing the row also gives the colour button back its neutral tint, which selectToolView
        // leaves alone while the row is closed.
        colorRowOpen = false;
        colorRow.setVisibility(View.GONE);
        colorButton.setColorFilter(defaultTint);
    }

    /** Brush size is progress + 1; the size field shows it. */
    public void applyBrushProgress(int progress, boolean typed) {
        // The seek bar's progress starts at 0, so 1 is added to keep the size positive: progress 0
        // gives 1, progress 9 gives 10.
        inkHost.inkView.brushSize = progress + 1;
        sizeField.setText(String.valueOf(progress + 1));
    }

    /** The toolbar window takes keyboard input only while the size field is being edited. */
    public void setInputFocus(boolean focus) {
        InputMethodManager keyboard = service.getSystemService(InputMethodManager.class);
        if (focus) {
            // Clearing FLAG_NOT_FOCUSABLE lets the window take the keyboard; the change only
            // reaches the window when updateViewLayout pushes the params.
            panelParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            sizeField.requestFocus();
            keyboard.showSoftInput(sizeField, 0);
        } else {
            panelParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // Hides the keyboard while the field still has its window token, then drops focus.
            keyboard.hideSoftInputFromWindow(sizeField.getWindowToken(), 0);
            sizeField.clearFocus();
        }
        // Failures are swallowed, e.g. while the panel is detached during minimize; the flags stay
        // in panelParams and apply on the next addView.
        try {
            windowManager.updateViewLayout(panelView, panelParams);
        } catch (Throwable t) {
        }
    }

    /** Green for the area eraser, blue for the whole-stroke eraser. */
    public void updatePenTint() {
        eraserButton.setColorFilter(service.getColor(areaEraser ? R.color.pen_green : R.color.pen_blue));
    }

    /** Minimizes to the bubble, or restores the panel from it. */
    public void toggleMinimized() {
        // Minimizing reuses the minimize button's action, index 10, instead of repeating it here.
        if (!minimized) {
            new ToolbarClickListener(this, 10).onClick(bubbleView);
            return;
        }
        minimized = false;
        // The panel reappears where the bubble was, so a dragged bubble moves the panel with it.
        panelParams.x = bubbleParams.x;
        panelParams.y = bubbleParams.y;
        // The bubble fades and shrinks over 150 ms; OverlayRunnable kind 2 runs when that
        // animation ends.
        bubbleView.animate().alpha(0.0f).scaleX(0.5f).scaleY(0.5f).setStartDelay(0L).setDuration(150L)
                .withEndAction(new OverlayRunnable(this, 2)).start();
        // Any running panel animation is cancelled, and the panel starts squashed to 4% of its
        // height and invisible, so it does not show at full size before OverlayRunnable kind 1
        // runs from the panel's queue after this call.
        panelView.animate().cancel();
        panelView.setScaleY(0.04f);
        panelView.setAlpha(0.0f);
        try {
            // addView throws if the panel is still attached; that is ignored and the existing
            // window is kept.
            windowManager.addView(panelView, panelParams);
        } catch (Throwable t) {
        }
        panelView.post(new OverlayRunnable(this, 1));
    }
}
