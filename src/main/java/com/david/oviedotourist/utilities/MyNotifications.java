package com.david.oviedotourist.utilities;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyNotifications {
    /**
     * Some static method which can be used for launching some Notifications
     */

    public static final int SHORT_DURATION = Toast.LENGTH_SHORT;
    public static final int LONG_DURATION = Toast.LENGTH_LONG;


    /**
     * duration goes straight to Toast.makeText.
     */
    public static void createToastNotification(Context context, int msg, int duration) {
        // Used to show just a messages in a few seconds
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        toast.show();
    }

    /**
     * This overload is for text built at runtime, while the int version takes a string resource
     * id.
     */
    public static void createToastNotification(Context context, String msg,  int duration) {
        // Used to show just a messages in a few seconds
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        toast.show();
    }
}
