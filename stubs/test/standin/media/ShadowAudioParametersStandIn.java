/*
 * Stand-in for the device audio system's parameter setter (AudioManager.setParameters): the device
 * takes "key=value" pairs with or without a closing ';', while Robolectric's ShadowAudioManager
 * demands the ';'. Everything else is ShadowAudioManager's. Tests of the floating video player
 * (which sets "bgm_state=true") list it in @Config(shadows=...).
 */
package standin.media;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowAudioParametersStandIn extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
    }
}
