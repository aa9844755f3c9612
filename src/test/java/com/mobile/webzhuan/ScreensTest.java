/*
 * Each test builds one activity through Robolectric's setup, which runs create, start and resume.
 * It then looks up a view id from that activity's layout, so a layout or id that no longer matches
 * fails at once. The WebActivity test opens its screen from a custom-scheme VIEW intent, as
 * another app or link would. The last test checks every generated R field against the id that the
 * application's resources resolve for the same name and type.
 */
package com.mobile.webzhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mobile.ezsyloginWeb.R;
import com.mobile.webzhuan.activity.MainActivity;
import com.mobile.webzhuan.activity.SplashActivity;
import com.mobile.webzhuan.activity.WebActivity;
import com.mobile.webzhuan.activity.WelcomeGuideActivity;
import com.mobile.webzhuan.activity.ZhuanActivity;
import com.mobile.webzhuan.manager.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each screen opens with its real layout, as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void splashOpens() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.activity_splash));
    }

    @Test
    public void guideOpens() {
        // Seeds the stored settings JSON before the guide is created, with a welImg value of four
        // parts separated by '|'.
        SharedPreferencesManager.getInstance().putString("param_settings", "{\"welImg\":\"a|b|c|d\"}");
        WelcomeGuideActivity activity = Robolectric.buildActivity(WelcomeGuideActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.vp_guide));
    }

    @Test
    public void mainOpensWithDrawerAndHeader() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        // The drawer menu must inflate exactly 11 items, so adding or removing a menu entry means
        // changing this count.
        assertEquals(11, nav.getMenu().size());
        // The first header view of the NavigationView has to contain the user_id view.
        assertNotNull(nav.getHeaderView(0).findViewById(R.id.user_id));
    }

    @Test
    public void zhuanOpens() {
        ZhuanActivity activity = Robolectric.buildActivity(ZhuanActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.root_container));
        assertNotNull(activity.findViewById(R.id.question_back));
    }

    @Test
    public void webActivityOpensFromUri() {
        // The scheme WebZhuan and host WebActivity must match the manifest's intent filter. The
        // url and title travel as query parameters, and getQueryParameter decodes the non-ASCII
        // title back to the text asserted below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("WebZhuan://WebActivity?url=http://127.0.0.1/a.html&title=标题"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("标题", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void rFieldsMatchTheCompiledTable() throws Exception {
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable is skipped because its fields include int arrays and attribute indexes,
            // not resource ids; getInt on an int[] field would throw IllegalArgumentException.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field field : type.getDeclaredFields()) {
                int id = RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(field.getName(), type.getSimpleName(), "com.mobile.ezsyloginWeb");
                if (id != 0) {
                    // getInt(null) works because R fields are static; the message names the
                    // mismatching entry, for example id.title.
                    assertEquals(type.getSimpleName() + "." + field.getName(), id, field.getInt(null));
                    checked++;
                }
            }
        }
        // Stops the test from passing when almost no names resolve, which would leave the loop
        // with nothing checked.
        assertTrue(checked > 90);
    }
}
