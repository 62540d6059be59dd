/*
 * Robolectric tests for the Destiny result screen, opened with the KEY_POSITION extra that a draw
 * sends. They check that the stick text is split at its bracketed markers into three tabs. They
 * check that the share buttons start SMS and e-mail chooser intents carrying a header and the
 * whole text, and that back finishes the activity. They also check that the banner is added to ad1
 * only after a delay and never after destruction. The text and tabTitle helpers are shared with
 * ViewDestinyTest.
 */
package com.norlenix.android.divine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The result screen's tabs, SMS, e-mail, back and banner. */
@RunWith(RobolectricTestRunner.class)
public class DestinyTest {
    /**
     * Expected text for position 41: the tabs split it at [Reading] and [Answer], while both share
     * intents must carry it whole, with the markers.
     */
    static final String TEXT = "Verse of stick 42.[Reading]Reading of stick 42.[Answer]Answer of stick 42.";

    private ActivityController<Destiny> controller;
    private Destiny destiny;

    @Before
    public void openStick42() {
        // The extra a draw on Divine produces.
        Intent intent = new Intent().putExtra("KEY_POSITION", 41);
        // setup runs create, start, resume and visible, so the views exist and the banner's
        // delayed work is already queued on the main looper.
        controller = Robolectric.buildActivity(Destiny.class, intent).setup();
        destiny = controller.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the title TextView inside the tab indicator at index tab of the host's tab widget.
     */
    static String tabTitle(TabActivity activity, int tab) {
        return ((TextView) activity.getTabHost().getTabWidget().getChildAt(tab)
                .findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void splitsTheStickIntoThreeTabs() {
        assertEquals("Verse of stick 42.", text(destiny, R.id.tv1));
        assertEquals("Reading of stick 42.", text(destiny, R.id.tv2));
        assertEquals("Answer of stick 42.", text(destiny, R.id.tv3));
        TabHost tabs = destiny.getTabHost();
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // Position 41 appears as stick 42, so the extra is zero-based and the title is one-based
        // out of 100.
        assertEquals("Stick 42 of 100", tabTitle(destiny, 0));
        // The second and third tab titles are the markers themselves, brackets included.
        assertEquals("[Reading]", tabTitle(destiny, 1));
        assertEquals("[Answer]", tabTitle(destiny, 2));
    }

    @Test
    public void smsCarriesHeaderNameAndText() {
        destiny.findViewById(R.id.button_sms).performClick();
        Intent sms = shadowOf((Activity) destiny).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body puts the header line, then the app name, each followed by a newline, ahead of
        // the full text.
        assertEquals("My fortune stick\nDivine\n" + TEXT, sms.getStringExtra("sms_body"));
    }

    @Test
    public void emailOffersAChooserWithSubjectAndText() {
        destiny.findViewById(R.id.button_email).performClick();
        Intent chooser = shadowOf((Activity) destiny).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("My fortune stick", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Unlike the SMS body, the e-mail text has no header line, because the header goes into
        // the subject.
        assertEquals("Divine\n" + TEXT, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backFinishes() {
        destiny.findViewById(R.id.button_back).performClick();
        assertTrue(destiny.isFinishing());
    }

    @Test
    public void bannerComesAfterTwoSeconds() {
        LinearLayout ad = (LinearLayout) destiny.findViewById(R.id.ad1);
        // setup() itself moves the clock a few milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, ad.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ad.getChildAt(0) instanceof AdView);
    }

    @Test
    public void noBannerOnceDestroyed() {
        LinearLayout ad = (LinearLayout) destiny.findViewById(R.id.ad1);
        // The activity is destroyed before the delay ends; idling 3000 ms afterwards shows that
        // the queued banner is never added.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, ad.getChildCount());
    }
}
