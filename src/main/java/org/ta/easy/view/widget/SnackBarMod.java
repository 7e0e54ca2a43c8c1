/*
 * Builds a TextView bar with white text, a background colour and 16 dp of padding, attaches it at
 * the bottom of the activity's content frame after a delay, and removes it again after the set
 * duration. The setters return the same object, so calls chain. build has to come before show,
 * because show adds the view that build made. A dismissible bar also removes itself when tapped,
 * and a later timed removal then finds no parent and does nothing.
 */
package org.ta.easy.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A bar with a message at the bottom of an activity's content, shown after a delay for a duration;
 * a dismissible one also goes away when tapped.
 */
public class SnackBarMod {

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDismissible;
    private int mBackground = Color.DKGRAY;
    /**
     * A string resource id, handed to TextView.setText(int).
     */
    private int mMessage;
    /**
     * Milliseconds the bar stays once it is attached, used as the postDelayed wait.
     */
    private int mDuration;
    private TextView mBar;

    public SnackBarMod(Activity activity) {
        mActivity = activity;
    }

    public SnackBarMod setDismissible() {
        mDismissible = true;
        return this;
    }

    public SnackBarMod setBackground(int colour) {
        mBackground = colour;
        return this;
    }

    public SnackBarMod setMessage(int message) {
        mMessage = message;
        return this;
    }

    public SnackBarMod setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public SnackBarMod build() {
        // 16 dp converted to pixels and truncated; at density 2.0 that gives 32 px on every side.
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        mBar = new TextView(mActivity);
        mBar.setText(mMessage);
        mBar.setTextColor(Color.WHITE);
        mBar.setBackgroundColor(mBackground);
        mBar.setPadding(padding, padding, padding, padding);
        if (mDismissible) mBar.setOnClickListener(v -> dismiss());
        return this;
    }

    public void show(int delay) {
        // Both waits run on the main looper. The bar goes in after delay ms, and its removal is
        // only scheduled once it is attached, so mDuration counts from the moment it appears.
        mHandler.postDelayed(() -> {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mHandler.postDelayed(this::dismiss, mDuration);
        }, delay);
    }

    private void dismiss() {
        // The parent check lets dismiss run twice, once from a tap and once from the timer,
        // without trying to remove a view that is already gone.
        if (mBar.getParent() != null) ((ViewGroup) mBar.getParent()).removeView(mBar);
    }
}
