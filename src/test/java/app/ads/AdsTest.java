package app.ads;

import static org.junit.Assert.*;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp3.music.download.player.music.search.R;
import mp3.music.download.player.music.search.activity.MainActivity;
import testhost.Host;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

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
        UserMessagingPlatform.getConsentInformation(Host.app()).consentStatus = ConsentInformation.ConsentStatus.UNKNOWN;
        start();
        assertFalse(MobileAds.initialized);

        ConsentInformation.updateError = null;
        ConsentInformation.updateStatus = ConsentInformation.ConsentStatus.REQUIRED;
        ConsentInformation.formStatus = ConsentInformation.ConsentStatus.OBTAINED;
        assertNotNull(start().adsState.bannerView);
        assertTrue(MobileAds.initialized);
    }
}
