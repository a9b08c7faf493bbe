package app.account2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model2.ConfigOptions;

@RunWith(RobolectricTestRunner.class)
public class MySettingManagerTest {

    @Test
    public void settingsAfterAMissingOrEmptyVoiceTagAreRead() {
        for (String voice : new String[] {"", "<isvoice></isvoice><disturbtype>0</disturbtype>"}) {
            ConfigOptions settings = new MySettingManager().parseSettings("<mySettingInfo><state>1</state>" + voice
                    + "<isAcceptChatNoti>1</isAcceptChatNoti><voiceMail>0</voiceMail></mySettingInfo>");
            assertEquals(voice, -1, settings.getMaxCount());
            assertEquals(voice, 1, settings.getDelay());
            assertEquals(voice, 0, settings.getCode());
        }
    }
}
