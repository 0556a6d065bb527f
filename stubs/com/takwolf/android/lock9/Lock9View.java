/*
 * Stand-in for the lock9view library, which no registry here serves: a 3x3 grid of nodes numbered
 * 1 to 9 row by row. A drag connects each node it passes over, once.
 */
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Lock9View extends View {
    private static final int NODE_COLOR = Color.LTGRAY;
    private static final int CONNECTED_COLOR = 0xFFF28C28;

    public interface GestureCallback {
        void onNodeConnected(int[] numbers);

        void onGestureFinished(int[] numbers);
    }

    private final List<Integer> connected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureCallback gestureCallback;

    /**
     * Custom XML attributes are ignored here, while the real view reads its node images, line
     * colour and width from them.
     */
    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    private float centerX(int node) {
        return ((node - 1) % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int node) {
        return ((node - 1) / 3 + 0.5f) * getHeight() / 3f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    /** The node under the point, or 0 when the point is on none. */
    private int nodeAt(float x, float y) {
        for (int node = 1; node <= 9; node++) {
            if (Math.hypot(x - centerX(node), y - centerY(node)) <= 2 * radius()) {
                return node;
            }
        }
        return 0;
    }

    private int[] numbers() {
        int[] numbers = new int[connected.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = connected.get(i);
        }
        return numbers;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(event.getX(), event.getY());
                // Nodes skipped between two connected ones are never added here, while the real
                // view can fill them in when auto-linking is enabled.
                if (node != 0 && !connected.contains(node)) {
                    connected.add(node);
                    if (gestureCallback != null) {
                        gestureCallback.onNodeConnected(numbers());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!connected.isEmpty() && gestureCallback != null) {
                    gestureCallback.onGestureFinished(numbers());
                }
                connected.clear();
                invalidate();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(CONNECTED_COLOR);
        for (int i = 1; i < connected.size(); i++) {
            int from = connected.get(i - 1), to = connected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int node = 1; node <= 9; node++) {
            paint.setColor(connected.contains(node) ? CONNECTED_COLOR : NODE_COLOR);
            canvas.drawCircle(centerX(node), centerY(node), radius(), paint);
        }
    }
}
