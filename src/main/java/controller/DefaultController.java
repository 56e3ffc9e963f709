/*
 * Collects the view's value and field events into undo steps and replays those steps for undo and
 * redo. Events between beginGesture and endGesture share one step, and an event outside a gesture
 * becomes a step of its own. Recording stops while the suspended counter is above zero (between
 * beforeDraw and afterDraw, and during replay) or while preview is on. Undo takes the newest step
 * off undoSteps and moves it to redoSteps after replaying it; redo moves it back. Any newly
 * recorded step clears redoSteps.
 */
package controller;

import app.editor.Notifying;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller of an editing LabelView: undo and redo by gesture. The view's hosts keep no
 * clipboard, so there is nothing to copy, paste or delete through it.
 */
public class DefaultController extends LabelController {
    public final List<List<Object>> undoSteps = new ArrayList<>();
    public final List<List<Object>> redoSteps = new ArrayList<>();
    /** Events of the gesture in progress; null outside a gesture. */
    public List<Object> currentStep;
    public boolean previewEnabled;
    /**
     * A counter, not a flag, so nested draws and a replay that starts during a draw stack up;
     * recording resumes only when every increment has been undone.
     */
    public int suspended;

    @Override
    public boolean setPreviewEnabled(boolean enabled) {
        // Returns whether the value changed; setting the current value again returns false.
        if (previewEnabled == enabled) return false;
        previewEnabled = enabled;
        return true;
    }

    @Override
    public void beginGesture(Object owner) {
        // A begin while a gesture is already open keeps the open list, so nested begins merge into
        // one step; owner is not used.
        if (currentStep == null) currentStep = new ArrayList<>();
    }

    @Override
    public void endGesture(Object owner) {
        List<Object> step = currentStep;
        // Cleared before the push, so an end with no open gesture pushes null, which pushStep
        // ignores.
        currentStep = null;
        pushStep(step);
    }

    private void pushStep(List<Object> step) {
        // A gesture that recorded nothing adds no step and leaves redoSteps intact.
        if (step == null || step.isEmpty()) return;
        undoSteps.add(step);
        redoSteps.clear();
    }

    @Override
    public void beforeDraw() {
        suspended++;
    }

    @Override
    public void afterDraw() {
        suspended--;
    }

    private void record(Object event) {
        // For example, a change made inside replay sees suspended at 1 and is dropped.
        if (suspended > 0 || previewEnabled) return;
        if (currentStep != null) {
            currentStep.add(event);
        } else {
            List<Object> step = new ArrayList<>();
            step.add(event);
            pushStep(step);
        }
    }

    @Override
    public void onValueEvent(Notifying.Event e) {
        record(e);
    }

    @Override
    public void onFieldEvent(Notifying.PropertyEvent e) {
        record(e);
    }

    @Override
    public void update(Object target, Object value) {
    }

    @Override
    public void paste(Object value) {
    }

    @Override
    public boolean canUndo() {
        return !undoSteps.isEmpty();
    }

    @Override
    public void undo() {
        if (!canUndo()) return;
        // Takes the newest step, so steps are undone in the reverse order they were recorded.
        List<Object> step = undoSteps.remove(undoSteps.size() - 1);
        replay(step, true);
        redoSteps.add(step);
    }

    @Override
    public boolean canRedo() {
        return !redoSteps.isEmpty();
    }

    @Override
    public void redo() {
        if (!canRedo()) return;
        List<Object> step = redoSteps.remove(redoSteps.size() - 1);
        replay(step, false);
        undoSteps.add(step);
    }

    /** Undo walks the step backwards; the replayed changes are not recorded again. */
    private void replay(List<Object> step, boolean undo) {
        suspended++;
        try {
            for (int i = 0; i < step.size(); i++) {
                // With three events, undo visits indexes 2, 1, 0 and redo visits 0, 1, 2.
                Object event = step.get(undo ? step.size() - 1 - i : i);
                if (event instanceof Notifying.PropertyEvent) {
                    Notifying.PropertyEvent e = (Notifying.PropertyEvent) event;
                    // An event with a null target is skipped, but the step still moves between the
                    // stacks.
                    if (e.target != null) e.target.onPropertyEvent(e, undo);
                } else if (event instanceof Notifying.Event) {
                    Notifying.Event e = (Notifying.Event) event;
                    if (e.source != null) e.source.onEvent(e, undo);
                }
            }
        } finally {
            suspended--;
        }
    }

    @Override
    public boolean canCopy() {
        return false;
    }

    @Override
    public boolean canPaste() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }
}
