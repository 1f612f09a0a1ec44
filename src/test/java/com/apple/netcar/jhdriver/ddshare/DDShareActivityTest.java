/*
 * Launches the share-result activity under Robolectric with intents built the way
 * DDShareApi.handleIntent reads them. Each case checks the latest toast against the string
 * resources and that the activity finished, covering success, cancel, an unknown code and an
 * intent carrying no command.
 */
package com.apple.netcar.jhdriver.ddshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.DDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.apple.netcar.jhdriver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DDShareActivityTest {

    /**
     * COMMAND_RESP makes handleIntent build a BaseResp whose mErrCode is read from EXTRA_ERR_CODE.
     */
    private static Intent result(int errCode) {
        return new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class)
                .putExtra(DDShareApi.EXTRA_COMMAND, DDShareApi.COMMAND_RESP)
                .putExtra(DDShareApi.EXTRA_ERR_CODE, errCode);
    }

    /**
     * The checks rely on the result being handled during setup's lifecycle, so the toast and the
     * finish have already happened when this returns.
     */
    private static DDShareActivity start(Intent intent) {
        return Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void successResultIsReportedAndTheScreenCloses() {
        DDShareActivity activity = start(result(BaseResp.ERR_OK));

        assertEquals(text(R.string.ddshare_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledAndFailedResultsGetTheirOwnReports() {
        start(result(BaseResp.ERR_USER_CANCEL));
        assertEquals(text(R.string.ddshare_cancel), ShadowToast.getTextOfLatestToast());

        // -3 is neither ERR_OK nor ERR_USER_CANCEL, so it represents every other code and must
        // give the failure text.
        start(result(-3));
        assertEquals(text(R.string.ddshare_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void intentWithoutResultClosesWithoutReport() {
        // With no EXTRA_COMMAND, handleIntent returns false without calling the handler, so the
        // page closes before any toast is shown.
        DDShareActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class));

        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }
}
