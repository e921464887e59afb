/*
 * Checks under Robolectric that WeChat sharing depends on a package named com.tencent.mm being
 * installed in the shadow package manager, and that shareByWechat then starts an activity in that
 * package carrying the page URL, title, scene and an optional thumbnail. Each test builds a fresh
 * AppActivity first. The static handler calls take no activity, yet their effects show up on this
 * application's started activities.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;

import app.share.WechatShareManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareNativeHandlerTest {

    private AppActivity app;

    @Before
    public void setUp() throws Exception {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clears the static instance field of WechatShareManager through EngineLog.setStatic, so a
        // manager cached by an earlier test does not carry into this one.
        EngineLog.setStatic(WechatShareManager.class, "instance", null);
    }

    /**
     * Registers only a package name with the shadow package manager; no activities or other
     * package details are filled in.
     */
    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void weChatInstalledOnceItsPackageIs() {
        assertFalse(ShareNativeHandler.isWeChatInstalled());
        installWeChat();
        assertTrue(ShareNativeHandler.isWeChatInstalled());
    }

    @Test
    public void sharesTheWebPageToTimelineOrChatOnlyWithWeChat() throws Exception {
        // With the package not installed, sharing starts no activity at all.
        ShareNativeHandler.shareByWechat("https://instadrum.example/s/1", "My groove", "90 bpm", null, 0);
        assertNull(shadowOf(app.getApplication()).getNextStartedActivity());

        installWeChat();
        File image = new File(app.getFilesDir(), "score.png");
        // Writes a real 300 by 200 PNG, so the image path given to the share points at a decodable
        // image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        ShareNativeHandler.shareByWechat("https://instadrum.example/s/1", "My groove", "90 bpm", image.getPath(), 0);
        Intent timeline = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", timeline.getComponent().getPackageName());
        // The last argument 0 yields scene extra 1 here, while the later call with 1 yields scene
        // 0, so the two values map the other way round.
        assertEquals(1, timeline.getIntExtra("scene", -1));
        assertEquals("https://instadrum.example/s/1", timeline.getStringExtra("webpageUrl"));
        assertEquals("My groove", timeline.getStringExtra("title"));
        assertTrue(timeline.getByteArrayExtra("thumbData").length > 0);

        ShareNativeHandler.shareByWechat("https://instadrum.example/s/2", "Fill", "", null, 1);
        Intent chat = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(0, chat.getIntExtra("scene", -1));
        // With a null image path no thumbData extra is attached.
        assertNull(chat.getByteArrayExtra("thumbData"));
    }
}
