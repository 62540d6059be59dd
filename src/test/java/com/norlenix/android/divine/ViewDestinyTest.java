/*
 * Tests for browsing sticks in ViewDestiny, which is opened the way a user reaches it: through
 * Divine's single menu item, then the intent that item starts. assertStick checks the one-based
 * title and the three text tabs against the expected stick text. The wrap test opens further
 * screens from the menu to show that the current stick outlives the activity that showed it.
 */
package com.norlenix.android.divine;

import static com.norlenix.android.divine.DestinyTest.tabTitle;
import static com.norlenix.android.divine.DestinyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Browsing the sticks from Divine's menu, with back and the banner on this screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewDestinyTest {

    /** Opens ViewDestiny as Divine's options menu does. */
    private ViewDestiny openFromMenu() {
        // Gives the shadow player a sound length before Divine is set up, as DivineTest does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Divine divine = Robolectric.buildActivity(Divine.class).setup().get();
        // A RoboMenu is filled by calling onCreateOptionsMenu directly, with no menu shown on
        // screen.
        Menu menu = new RoboMenu(divine);
        divine.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals("Browse sticks", menu.getItem(0).getTitle().toString());
        divine.onOptionsItemSelected(menu.getItem(0));
        Intent intent = shadowOf(divine).getNextStartedActivity();
        assertEquals(ViewDestiny.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ViewDestiny.class, intent).setup().get();
    }

    private static void assertStick(ViewDestiny view, int n) {
        assertEquals("Stick " + n + " of 100", tabTitle(view, 0));
        assertEquals("Verse of stick " + n + ".", text(view, R.id.tv1));
        assertEquals("Reading of stick " + n + ".", text(view, R.id.tv2));
        assertEquals("Answer of stick " + n + ".", text(view, R.id.tv3));
    }

    @Test
    public void menuOpensAtStickOneWithBannerAndBack() {
        ViewDestiny view = openFromMenu();
        assertStick(view, 1);
        assertEquals("[Answer]", tabTitle(view, 2));
        // Idling the full 2000 ms is enough for the banner here, just as on Destiny.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(((LinearLayout) view.findViewById(R.id.ad1)).getChildAt(0) instanceof AdView);
        view.findViewById(R.id.button_back).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void previousAndNextWrapAndTheStickIsKept() {
        ViewDestiny view = openFromMenu();
        // From stick 1, previous wraps to 100, and a new screen opened from the menu also shows
        // 100. Next then wraps 100 to 1, and one more next gives 2, which the next new screen
        // shows.
        view.findViewById(R.id.button_previous).performClick();
        assertStick(view, 100);
        assertStick(openFromMenu(), 100);
        view.findViewById(R.id.button_next).performClick();
        assertStick(view, 1);
        view.findViewById(R.id.button_next).performClick();
        assertStick(openFromMenu(), 2);
    }
}
