package com.startapp.android.publish.h;

import android.content.Context;
import android.widget.Toast;

/**
 * A simple wrapper for Toast that allows overwriting of an existing Toast message.
 */
public class q {

    private static q a = new q();

    private Toast b;

    private q() {}

    public static q a() {
        return a;
    }

    /**
     * Reuses one Toast, so a new message replaces the text on screen instead of queueing behind
     * the previous one.
     */
    public void a(final Context context, final String text) {
        if (b == null) {
            b = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            b.setText(text);
            b.setDuration(Toast.LENGTH_SHORT);
        }

        b.show();
    }

}
