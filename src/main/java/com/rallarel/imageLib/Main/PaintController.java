package com.rallarel.imageLib.Main;

import com.rallarel.imageLib.Activities.MainActivity;
import com.rallarel.imageLib.paint.PaintView;

import java.util.ArrayList;

/**
 * Begins and ends finger-paint sessions of the PaintView made with it, and keeps its undo and redo
 * history while painting is off, so that both go on when it is switched on again.
 */
public class PaintController {

    /** Whether the ended session left undo history to keep. */
    public boolean undoSaved;
    /** Whether the ended session left redo history to keep. */
    public boolean redoSaved;

    private PaintView view;
    private final ArrayList<PaintView.Stroke> savedUndo = new ArrayList<PaintView.Stroke>();
    private final ArrayList<PaintView.Stroke> savedRedo = new ArrayList<PaintView.Stroke>();

    /** The activity is not kept: the PaintView made with this controller attaches itself. */
    public PaintController(MainActivity activity) {
    }

    /** Called by the PaintView made with this controller. */
    public void attach(PaintView view) {
        this.view = view;
    }

    /** A new session has nothing to keep yet. */
    public void start() {
        undoSaved = false;
        redoSaved = false;
    }

    public void stop() {
        undoSaved = !view.undoStack.isEmpty();
        redoSaved = !view.redoStack.isEmpty();
    }

    public void saveUndo() {
        savedUndo.clear();
        savedUndo.addAll(view.undoStack);
    }

    public void loadUndo() {
        view.undoStack.clear();
        view.undoStack.addAll(savedUndo);
        view.invalidate();
    }

    public void saveRedo() {
        savedRedo.clear();
        savedRedo.addAll(view.redoStack);
    }

    public void loadRedo() {
        view.redoStack.clear();
        view.redoStack.addAll(savedRedo);
        view.invalidate();
    }
}
