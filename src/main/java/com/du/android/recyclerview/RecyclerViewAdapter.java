/*
 * Adds a set of selected positions to a RecyclerView adapter, plus one touch listener per bound
 * row that tells taps, long presses, horizontal swipes and vertical drags apart. boundViews maps
 * each position to the view last bound there, so selection changes restyle that row at once
 * through setActivated. A drag ends in drop, which finds the row under the dragged view's centre,
 * calls the subclass's swapPositions, rebinds every row and reports the move. Callbacks receive
 * positions, not items, and are skipped while no listener is set.
 */
package com.du.android.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.co;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Adapter with multiple selection and item gestures: click, long click, horizontal swipe and,
 * when enabled, drag to reorder (long press, then move vertically), reported to a listener.
 */
public abstract class RecyclerViewAdapter<T, VH extends co> extends RecyclerView.Adapter<VH> {

    public interface OnItemGestureListener {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onItemSwiped(int position, boolean right);

        void onItemMoved(int from, int to);
    }

    /**
     * TreeSet keeps positions unique and sorted, so getSelectedItemsPositions lists them in
     * ascending order.
     */
    private final SortedSet<Integer> selected = new TreeSet<Integer>();
    /**
     * Entries are only added or replaced on bind, never removed, in this class.
     */
    private final SparseArray<View> boundViews = new SparseArray<View>();
    private OnItemGestureListener listener;
    /**
     * Off by default; a long press still happens, but the row does not follow the finger and drop
     * moves nothing.
     */
    private boolean dragEnabled;

    /**
     * The subclass moves its item data from one position to the other; notifyDataSetChanged is
     * called right after.
     */
    public abstract void swapPositions(int from, int to);

    public void setOnItemGestureListener(OnItemGestureListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void toggleSelection(int position) {
        // remove returns false when the position is absent, so one call toggles it: absent becomes
        // selected, present becomes unselected.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        showSelection(position);
    }

    public void clearSelection() {
        // Copied before clearing so that each previously selected row can be redrawn as
        // unselected.
        List<Integer> old = getSelectedItemsPositions();
        selected.clear();
        for (int position : old) {
            showSelection(position);
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public List<Integer> getSelectedItemsPositions() {
        return new ArrayList<Integer>(selected);
    }

    /**
     * Only the view stored for that position is restyled; a position with no stored view gets its
     * state at its next bind.
     */
    private void showSelection(int position) {
        View view = boundViews.get(position);
        if (view != null) {
            view.setActivated(isSelected(position));
        }
    }

    /**
     * The item is dropped on the sibling under its middle; the parent's children follow the adapter
     * positions.
     */
    private void drop(View view, int from, float dy) {
        // y is the dragged view's centre after the move: a 100 px row with top 200 dragged 150 px
        // down gives y 300, which falls in a child spanning 300 to 400. Child indexes are taken as
        // adapter positions. If y lies in no child, to stays equal to from and nothing moves.
        ViewGroup parent = (ViewGroup) view.getParent();
        float y = view.getTop() + view.getHeight() / 2f + dy;
        int to = from;
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            if (y >= parent.getChildAt(i).getTop() && y < parent.getChildAt(i).getBottom()) {
                to = i;
            }
        }
        // Moves only with drag on and a different target; notifyDataSetChanged rebinds every row,
        // so the positions captured by the listeners are renewed.
        if (dragEnabled && to != from) {
            swapPositions(from, to);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemMoved(from, to);
            }
        }
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        final View view = holder.itemView;
        boundViews.put(position, view);
        // Recycled views carry the previous item's state, so the selection look is reset on every
        // bind.
        view.setActivated(isSelected(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long click.
                return true;
            }
        });
        // Returns true for every event, so taps and long clicks reach the listeners only through
        // performClick and performLongClick called from here.
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private boolean moved, longPressed;
            // Posted on down and run after the long-press timeout unless a move or release removes
            // it first. With drag on, it stops the parent from intercepting, so vertical moves
            // drag the row instead of scrolling the list.
            private final Runnable longPress = new Runnable() {
                @Override
                public void run() {
                    longPressed = true;
                    if (dragEnabled && view.getParent() != null) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    view.performLongClick();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Computed before the switch, so on ACTION_DOWN they use the previous gesture's
                // start and go unused.
                float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        moved = longPressed = false;
                        v.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Passing the touch slop, for example moving 10 px with a slop of 8, marks
                        // the gesture as moved and cancels the pending long press. After a long
                        // press, moving no longer cancels it.
                        if (!moved && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            moved = true;
                            if (!longPressed) {
                                v.removeCallbacks(longPress);
                            }
                        }
                        // After a long press the row follows the finger vertically, but only when
                        // drag is on.
                        if (longPressed) {
                            v.setTranslationY(dragEnabled ? dy : 0);
                        } else if (moved && Math.abs(dx) > Math.abs(dy)) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            v.setTranslationX(dx);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Translations are reset before deciding, so the row snaps back whatever
                        // happens next.
                        v.removeCallbacks(longPress);
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        if (longPressed) {
                            drop(v, position, dy);
                        } else if (moved && Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > v.getWidth() / 4) {
                            if (listener != null) {
                                listener.onItemSwiped(position, dx > 0);
                            }
                        } else if (!moved) {
                            v.performClick();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel resets the row without reporting any gesture.
                        v.removeCallbacks(longPress);
                        v.setTranslationX(0);
                        v.setTranslationY(0);
                        break;
                }
                return true;
            }
        });
    }
}
