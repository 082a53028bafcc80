/*
 * Runs the home screen once as a smoke run: it prints what it finds and asserts nothing, so it
 * fails only when launching or reading the views throws.
 */
package com.david.oviedotourist;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.david.oviedotourist.pojo.SiteType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.david.oviedotourist.AppTestSupport.*;

/**
 * The start: plays the host, launching the launcher activity under Robolectric with the sample
 * database, and prints what the home screen shows. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();

        // The user ticks every site type in Settings.
        List<String> types = new ArrayList<>();
        // Chooses every SiteType value, so adding a type to the enum needs no change here.
        for (SiteType type : SiteType.values()) {
            types.add(type.name());
        }
        chooseTypes(types.toArray(new String[0]));

        // The launcher intent comes from the manifest through the package manager, so the started
        // class follows whichever activity is marked as launcher.
        Intent launcher = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        // asSubclass throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = AppTestSupport.start(activityClass, launcher);

        // The cast assumes the launcher is an AppCompatActivity with a support action bar;
        // otherwise this line throws.
        System.out.println("== " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.image_content);
        List<String> names = rows(list, R.id.event_name);
        List<String> dates = rows(list, R.id.event_date);
        List<String> times = rows(list, R.id.event_time);
        // The three row lists come from the same RecyclerView and are taken to have equal length,
        // because i indexes all three.
        for (int i = 0; i < names.size(); i++) {
            System.out.println(" - " + names.get(i) + " | " + dates.get(i) + " | " + times.get(i));
        }
        // Output appears only when something was shown: getLatestToast is null without a toast,
        // and a dialog prints only while it is still showing.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + dialogMessage());
        }
    }
}
