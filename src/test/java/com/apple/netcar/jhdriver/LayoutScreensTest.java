/*
 * Checks a fixed table of screens under Robolectric. Each activity class must resolve through the
 * package manager, meaning it is declared in the manifest. Started through a full lifecycle, it
 * must put exactly one view in its content frame, inflated from the layout paired with it. A
 * single test walks the whole table, so the first failing screen stops the run, and every
 * assertion message carries the class name to identify it.
 */
package com.apple.netcar.jhdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutScreensTest {
    /**
     * Each row pairs an activity class with the layout it must inflate; the casts below expect a
     * Class in column 0 and an Integer in column 1. Classes are written fully qualified because
     * several simple names, such as B1Activity, occur in more than one package.
     */
    private static final Object[][] SCREENS = {
            {com.apple.netcar.jhdriver.a0.A0Activity.class, R.layout.blm_com_apple_netcar_jhdriver_a0_activity_a0},
            {com.apple.netcar.jhdriver.a0.B1Activity.class, R.layout.blm_com_apple_netcar_jhdriver_a0_activity_b1},
            {com.apple.netcar.jhdriver.a0.C2Activity.class, R.layout.blm_com_apple_netcar_jhdriver_a0_activity_c2},
            {com.apple.netcar.jhdriver.ab26.Ab26Activity.class, R.layout.blm_com_apple_netcar_jhdriver_ab26_activity_ab26},
            {com.apple.netcar.jhdriver.ab26.Bb27Activity.class, R.layout.blm_com_apple_netcar_jhdriver_ab26_activity_bb27},
            {com.apple.netcar.jhdriver.ab26.Cb28Activity.class, R.layout.blm_com_apple_netcar_jhdriver_ab26_activity_cb28},
            {com.apple.netcar.jhdriver.b1.B1Activity.class, R.layout.blm_com_apple_netcar_jhdriver_b1_activity_b1},
            {com.apple.netcar.jhdriver.b1.C2Activity.class, R.layout.blm_com_apple_netcar_jhdriver_b1_activity_c2},
            {com.apple.netcar.jhdriver.b1.D3Activity.class, R.layout.blm_com_apple_netcar_jhdriver_b1_activity_d3},
            {com.apple.netcar.jhdriver.bb27.Bb27Activity.class, R.layout.blm_com_apple_netcar_jhdriver_bb27_activity_bb27},
            {com.apple.netcar.jhdriver.bb27.Cb28Activity.class, R.layout.blm_com_apple_netcar_jhdriver_bb27_activity_cb28},
            {com.apple.netcar.jhdriver.bb27.Db29Activity.class, R.layout.blm_com_apple_netcar_jhdriver_bb27_activity_db29},
            {com.apple.netcar.jhdriver.c2.C2Activity.class, R.layout.blm_com_apple_netcar_jhdriver_c2_activity_c2},
            {com.apple.netcar.jhdriver.c2.D3Activity.class, R.layout.blm_com_apple_netcar_jhdriver_c2_activity_d3},
            {com.apple.netcar.jhdriver.c2.E4Activity.class, R.layout.blm_com_apple_netcar_jhdriver_c2_activity_e4},
            {com.apple.netcar.jhdriver.cb28.Cb28Activity.class, R.layout.blm_com_apple_netcar_jhdriver_cb28_activity_cb28},
            {com.apple.netcar.jhdriver.cb28.Db29Activity.class, R.layout.blm_com_apple_netcar_jhdriver_cb28_activity_db29},
            {com.apple.netcar.jhdriver.cb28.Eb30Activity.class, R.layout.blm_com_apple_netcar_jhdriver_cb28_activity_eb30},
            {com.apple.netcar.jhdriver.d3.D3Activity.class, R.layout.blm_com_apple_netcar_jhdriver_d3_activity_d3},
            {com.apple.netcar.jhdriver.d3.E4Activity.class, R.layout.blm_com_apple_netcar_jhdriver_d3_activity_e4},
            {com.apple.netcar.jhdriver.d3.F5Activity.class, R.layout.blm_com_apple_netcar_jhdriver_d3_activity_f5},
            {com.apple.netcar.jhdriver.db29.Db29Activity.class, R.layout.blm_com_apple_netcar_jhdriver_db29_activity_db29},
            {com.apple.netcar.jhdriver.db29.Eb30Activity.class, R.layout.blm_com_apple_netcar_jhdriver_db29_activity_eb30},
            {com.apple.netcar.jhdriver.db29.Fb31Activity.class, R.layout.blm_com_apple_netcar_jhdriver_db29_activity_fb31},
    };

    @Test
    public void eachScreenStartsFromItsManifestEntryWithItsOwnLayout() {
        for (Object[] screen : SCREENS) {
            // asSubclass throws ClassCastException at once if a row names a class that is not an
            // Activity.
            Class<? extends Activity> type = ((Class<?>) screen[0]).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // resolveActivity returns null when no manifest entry matches the explicit component,
            // so this proves the screen can be launched as the system would.
            assertNotNull(type.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));

            // setup drives create, start, post-create, resume and visible, so the layout has been
            // inflated by the time the content frame is read.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // One child means the screen set a single root view; an activity that added further
            // content views fails here.
            assertEquals(type.getName(), 1, content.getChildCount());
            // getSourceLayoutResId gives the layout the root view was inflated from, so a screen
            // that inflates another screen's layout is caught.
            assertEquals(type.getName(), (int) screen[1], content.getChildAt(0).getSourceLayoutResId());
        }
    }
}
