/*
 * Launches the list screen as Android would, with DuApplication created first, then prints what it
 * shows and renders it to a PNG file. find() locates the drawer's ListView and the tasks'
 * RecyclerView by walking the view tree. print() lays each list out and writes one line of text
 * per row, and texts() collects the row's text. Nothing is asserted, so the test fails only if
 * launching, drawing or writing the file throws.
 */
package com.du.android.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: launches TaskListActivity as Android would (DuApplication first), prints what the
 * screen shows and writes a PNG of it. Run with: mvn -q test -Dtest=StartApp [-Dstart.png=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Drawer:");
        // The first ListView in the window is taken to be the drawer, and the first RecyclerView
        // the task list.
        print(find(activity.getWindow().getDecorView(), ListView.class), "  ");
        System.out.println("Tasks:");
        print(find(activity.getWindow().getDecorView(), RecyclerView.class), "  ");
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720 by 1280 before drawing. Without
        // this step it may have no size, and the bitmap would stay empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file defaults to target/start.png unless -Dstart.png is given.
        String file = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /**
     * Depth-first and children in order: the view itself if it matches, otherwise the first match
     * among its descendants, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints one line per row of the list: the texts of its visible text views. */
    static void print(ViewGroup list, String indent) {
        if (list == null) {
            return;
        }
        // A list only creates row views during layout. AT_MOST 4000 lets it grow past the screen
        // height, so more rows exist to be read than would fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder line = new StringBuilder();
            texts(list.getChildAt(i), line);
            System.out.println(indent + line.toString().trim());
        }
    }

    private static void texts(View view, StringBuilder line) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A non-empty TextView, including buttons and edit fields, adds its text plus two spaces,
        // and print trims the trailing spaces. An empty TextView adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
