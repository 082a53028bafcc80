/*
 * Shared helpers for the Robolectric tests. They write a JSON store file and name it in the
 * firebase.database.file system property, tick site types in the default shared preferences, start
 * activities and drain the main looper, and read back dialogs, started intents and list rows.
 * newProcess resets the static state that would otherwise leak from one test into the next. Tests
 * call store and chooseTypes before start, so the screen sees both from its first load, and call
 * idle after anything that posts work before checking results.
 */
package com.david.oviedotourist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.david.oviedotourist.services.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the Firebase stand-in's store, the chosen site types, starting screens.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the store (JSON, with ' for ") and points the Firebase stand-in at it.
     */
    public static void store(String json) throws IOException {
        // A new temporary file on each call, deleted when the JVM exits, so tests never share a
        // file; the property then names the latest one.
        File file = File.createTempFile("store", ".json");
        file.deleteOnExit();
        // Swapping ' for " lets the JSON sit in Java strings without escapes; a quote needed
        // inside a value is written as \' in the source, as in EventDetailTest's href, and becomes
        // an escaped \" here.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    /**
     * Ticks these site types, as Settings stores them.
     */
    public static void chooseTypes(String... types) {
        // commit writes synchronously, so the choice is stored before the next step starts an
        // activity; duplicates in types collapse in the set.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putStringSet("prf_site_type", new HashSet<>(Arrays.asList(types))).commit();
    }

    public static void idle() {
        // Runs every task queued on the main looper, including tasks those tasks post; without it,
        // asynchronous results would not be on screen yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the activity that the app's intent names, as Android would, and runs its callbacks.
     */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The message of the dialog shown last.
     */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expects a dialog to have been shown and to have a message view; otherwise the call fails
        // with a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // activities and return null once none is left, which tests use to assert that nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The text of view id in each row of the list, bound as the list binds it.
     */
    public static List<String> rows(RecyclerView list, int id) {
        // Rows are created and bound through the adapter rather than by layout, so every item is
        // read even if it would be off screen; a list without an adapter gives an empty result.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the row at position as the user would, once the list has laid it out.
     */
    public static void clickRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the list is
        // measured and laid out in a tall area first; a position it does not reach gives null and
        // the click fails.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Clears the static state a new process starts without: LocationService's last fix and the
     * local broadcast receivers that earlier tests' activities left registered.
     */
    public static void newProcess() throws ReflectiveOperationException {
        // Both are private static fields found by name: nulling mInstance makes
        // LocalBroadcastManager.getInstance build a new manager with no receivers, and newLocation
        // is cleared in LocationService. Renaming either field makes getDeclaredField throw.
        for (Field field : new Field[]{LocationService.class.getDeclaredField("newLocation"),
                LocalBroadcastManager.class.getDeclaredField("mInstance")}) {
            field.setAccessible(true);
            // The object argument is null because both fields are static.
            field.set(null, null);
        }
    }
}
