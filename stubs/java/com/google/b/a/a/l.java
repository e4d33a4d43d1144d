// Stand-in for an analytics tracker that the app calls under the obfuscated name com.google.b.a.a.l
// (not served by any registry): it records nothing beyond a log line.
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class l {

    public static l a(Context context) {
        return new l();
    }

    /** Marks the start of an activity. */
    public void a(Activity activity) {
        Log.i("Tracker", "activity start " + activity.getClass().getSimpleName());
    }
}
