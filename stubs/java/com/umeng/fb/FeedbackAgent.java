/*
 * Stand-in for the Umeng feedback SDK (stubs/, see README): there is no feedback server, so
 * the feedback screen is a plain dialog that says so.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        new AlertDialog.Builder(context).setTitle("Feedback").setMessage("Feedback is not available.")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
