/*
 * Exercises CustoOtherApp's promotion popup over four home screens in one test. It checks which
 * buttons dismiss the popup, which finish the host activity and which append the promoted package
 * to the JSON array kept under promopackage in the default shared preferences. The preference is
 * not reset between the four hosts, so the expected array grows by one entry for each button that
 * remembers the package.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenletia.util.CustoOtherApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import video.compressor.size.reducer.R;

public class PromotionDialogTest extends AppFlow {

    /**
     * The same one-image list is passed for both image arguments, and the paths point at no real
     * file, so nothing checked depends on an image loading.
     */
    private static Dialog promote(Activity host) {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("/nowhere/banner.png"));
        return new CustoOtherApp(host).showCustomPopup("Try our editor", new ArrayList<>(Arrays.asList("Fast", "Free")),
                images, "/nowhere/icon.png", "unused", "com.example.editor", images);
    }

    private String remembered() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("promopackage", null);
    }

    @Test
    public void buttonsRememberThePromotionAndFinishWhileCloseOnlyCancels() {
        MainActivity declined = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = promote(declined);
        assertEquals("Try our editor", ((TextView) dialog.findViewById(R.id.titlenew)).getText().toString());
        // The bullet list is rendered one line per entry, each prefixed with "* "; trim drops
        // whitespace around the whole block.
        assertEquals("* Fast\n* Free", ((TextView) dialog.findViewById(R.id.message)).getText().toString().trim());
        dialog.findViewById(R.id.negativeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(declined.isFinishing());
        assertEquals("[\"com.example.editor\"]", remembered());

        MainActivity accepted = Robolectric.buildActivity(MainActivity.class).setup().get();
        promote(accepted).findViewById(R.id.positiveBtn).performClick();
        // Accepting starts a store details link for the promoted package.
        assertEquals("market://details?id=com.example.editor", shadowOf(accepted).getNextStartedActivity().getDataString());
        assertTrue(accepted.isFinishing());
        // Duplicates are kept: the same package is appended again rather than merged.
        assertEquals("[\"com.example.editor\",\"com.example.editor\"]", remembered());

        // From here on, Robolectric makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, so this host has no store to open, yet it must still
        // finish and remember the package.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity noStore = Robolectric.buildActivity(MainActivity.class).setup().get();
        promote(noStore).findViewById(R.id.positiveBtn).performClick();
        assertTrue(noStore.isFinishing());
        assertEquals("[\"com.example.editor\",\"com.example.editor\",\"com.example.editor\"]", remembered());

        MainActivity closed = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog closing = promote(closed);
        // The close view only dismisses: the host keeps running and the array stays at three
        // entries.
        closing.findViewById(R.id.close_view).performClick();
        assertFalse(closing.isShowing());
        assertFalse(closed.isFinishing());
        assertEquals("[\"com.example.editor\",\"com.example.editor\",\"com.example.editor\"]", remembered());
    }
}
