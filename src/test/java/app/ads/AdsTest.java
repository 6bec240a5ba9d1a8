/*
 * Robolectric tests for the ad slot in MainActivity and the native ad shown in a paused video.
 * MobileAds and the consent classes expose static fields, and the tests set these to choose
 * whether ads fill and what the consent check answers. They then assert on MobileAds.initialized,
 * on adsState.bannerView and on the slot's children and height. setUp puts every such switch back
 * to a known value first, and start() is the shared way to launch MainActivity and let its startup
 * work run.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.permission.PermissionUtils;
import app.video.helper.VideoPlaylistHelper;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import mp3.music.download.player.music.search.vid.VideoActivity;
import standin.media.ShadowPlaybackParamsStandIn;
import testhost.Host;
import testhost.Videos;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These switches are static, so a value set by one test would otherwise carry into the next.
     * Defaults are: no ad fill, nothing initialized, consent not required with no error, and a
     * stored consent status of UNKNOWN, so each start goes through the consent check again.
     */
    @Before
    public void setUp() {
        MobileAds.fill = false;
        MobileAds.initialized = false;
        AdsState.initialized = false;
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        ConsentInformation.formStatus = ConsentInformation.ConsentStatus.OBTAINED;
        ConsentInformation.updateError = null;
        UserMessagingPlatform.getConsentInformation(Host.app()).consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("firsttime", false).commit();
    }

    /**
     * setup() drives the activity through its lifecycle to a resumed state. Host.pump() then runs
     * before any assertion sees the activity.
     */
    static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.pump();
        return a;
    }

    @Test
    public void slotCollapsesAfterNativeAndBannerFail() {
        MainActivity a = start();
        LinearLayout slot = a.findViewById(R.id.linearlayout_ad);
        assertTrue(MobileAds.initialized);
        assertNotNull(a.adsState.bannerView);
        assertEquals(0, slot.getChildCount());
        assertEquals(0, slot.getLayoutParams().height);
    }

    @Test
    public void filledNativeAdIsBoundIntoTheSlot() {
        MobileAds.fill = true;
        MainActivity a = start();
        LinearLayout slot = a.findViewById(R.id.linearlayout_ad);
        assertEquals("Placeholder ad", ((TextView) slot.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Open", ((TextView) slot.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertNull(a.adsState.bannerView);
    }

    @Test
    public void filledBannerFirstIsShown() {
        MobileAds.fill = true;
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit().putBoolean("banner_priority", true).commit();
        MainActivity a = start();
        LinearLayout slot = a.findViewById(R.id.linearlayout_ad);
        assertSame(a.adsState.bannerView, slot.getChildAt(0));
        assertEquals(View.VISIBLE, a.adsState.bannerView.getVisibility());
    }

    @Test
    public void consentAnswerGatesTheAdsInit() {
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.formStatus = ConsentInformation.ConsentStatus.REQUIRED;
        MainActivity a = start();
        assertFalse(MobileAds.initialized);
        assertNull(a.adsState.bannerView);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, a.findViewById(R.id.linearlayout_ad).getLayoutParams().height);

        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        ConsentInformation.updateError = new FormError(2, "offline");
        // The stored status is reset to UNKNOWN before the next start, so the consent check runs
        // again.
        UserMessagingPlatform.getConsentInformation(Host.app()).consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
        start();
        assertFalse(MobileAds.initialized);

        ConsentInformation.updateError = null;
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.formStatus = ConsentInformation.ConsentStatus.OBTAINED;
        assertNotNull(start().adsState.bannerView);
        assertTrue(MobileAds.initialized);
    }

    @Test
    @Config(shadows = ShadowPlaybackParamsStandIn.class)
    public void pausedVideoShowsTheNativeAdInItsSlot() throws Exception {
        MobileAds.fill = true;
        File video = Videos.mp4(tmp.newFolder("Clips"), "one.mp4", 90000);
        Host.media(video.getParentFile());
        shadowOf(Host.app()).grantPermissions(PermissionUtils.mediaPermissions());
        VideoPlaylistHelper.playVideos(Host.app(), new ArrayList<>(Collections.singletonList(video.getPath())), 0);
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class, shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        Host.advance(1000);
        v.findViewById(R.id.player_overlay_play).performClick();
        Host.advance(500);
        assertEquals(View.VISIBLE, v.adContainer.getVisibility());
        assertEquals("Placeholder ad", ((TextView) v.adLayout.findViewById(R.id.ad_headline)).getText().toString());
    }
}
