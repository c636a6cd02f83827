/*
 * Tests smaller screens: which news buttons are shown, the mail intent built from feedback, the
 * remove-ads screen's prices and an unpaid purchase, and tracked events written to the log. Each
 * test builds its own activity, and only the billing test starts the test server.
 */
package goko.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import goko.TestServer;
import goko.ws2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds a news intent in which only the two URLs vary; an empty string means there is no URL.
     */
    private static Intent news(String source, String download) {
        return new Intent().putExtra("id_news", 7).putExtra("name_news", "Hello")
                .putExtra("source_news", source).putExtra("url_download", download);
    }

    @Test
    public void newsShowsOnlyTheButtonsWithAUrl() {
        Activity_news both = Robolectric.buildActivity(Activity_news.class, news("https://a.example", "https://b.example")).setup().get();
        assertEquals(View.VISIBLE, both.findViewById(R.id.b_source).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.b_download).getVisibility());

        // Empty URLs hide both buttons with GONE rather than INVISIBLE, so they take up no space.
        Activity_news none = Robolectric.buildActivity(Activity_news.class, news("", "")).setup().get();
        assertEquals(View.GONE, none.findViewById(R.id.b_source).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.b_download).getVisibility());
    }

    @Test
    public void feedbackMailCarriesTheMessageAndTheDevice() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        ((EditText) activity.findViewById(R.id.editText)).setText("Love the watch faces");
        // Called directly with a null view in place of a button click.
        activity.okClick(null);

        // The feedback is sent through a chooser, and its EXTRA_INTENT is the mail itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Love the watch faces"));
        // The expected name comes from a fresh DeviceInfo, so it matches whatever the test
        // environment reports.
        assertTrue(text.contains("Device: " + new goko.general.c.DeviceInfo().getDeviceName()));
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void removeAdsShowsThePricesAndAPurchaseEndsUnpaid() {
        TestServer.start();
        Activity_billing activity = Robolectric.setupActivity(Activity_billing.class);
        // The prices are read only after the main screen becomes visible.
        TestServer.await(() -> activity.findViewById(R.id.screen_main).getVisibility() == View.VISIBLE);
        int[] buttons = {R.id.b_ad1, R.id.b_ad2, R.id.b_ad3, R.id.b_ad4, R.id.b_ad5};
        for (int i = 0; i < 5; i++) {
            Button button = (Button) activity.findViewById(buttons[i]);
            // Button index i shows "i.99 US$"; for example b_ad3, at index 2, reads "2.99 US$".
            assertEquals(i + ".99 US$", button.getText().toString());
            assertTrue(button.isEnabled());
        }

        // A purchase through b_ad2 leaves the screen shown, hasAd2 false and the in_app preference
        // at 0, so nothing counts as bought.
        activity.onUpgradeAppButtonClicked(activity.findViewById(R.id.b_ad2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
        assertFalse(activity.hasAd2);
        assertEquals(0, android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getInt("in_app", 0));
    }

    @Test
    public void trackedEventsReachTheTracker() {
        // Events are checked through the log lines written under the Analytics tag, which
        // ShadowLog captures.
        MyApplication.getInstance().trackEvent("list", "open", "apps");
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.contains("category=list") && log.msg.contains("label=apps")));
    }
}
