/*
 * Pins PageBackScheme.getAjxSchemeByNativeScheme: mapped native schemes give an ajx URI whose path
 * query value is URL-encoded, while an unmapped scheme or null gives null.
 */
package com.autonavi.business.pages.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PageBackSchemeTest {

    @Test
    public void mappedNativeSchemeGivesAjxSchemeWithEncodedPath() {
        // In the expected value ':' appears as %3A and '/' as %2F, as URL encoding writes them.
        assertEquals("xiangyuecheyyd://ajx?path=path%3A%2F%2Famap_lifeservice%2Fsrc%2Fcar_owner%2FCarSelectViewController.page.js",
                PageBackScheme.getAjxSchemeByNativeScheme(PageBackScheme.CAR_SELECT));
        assertEquals("xiangyuecheyyd://ajx?path=path%3A%2F%2Famap_lifeservice%2Fsrc%2Ffeedback%2FFeedbackLocation.page.js",
                PageBackScheme.getAjxSchemeByNativeScheme(PageBackScheme.FEEDBACK_LOCATION));
    }

    @Test
    public void unknownOrNullSchemeGivesNull() {
        assertNull(PageBackScheme.getAjxSchemeByNativeScheme(PageBackScheme.QR_SCAN));
        assertNull(PageBackScheme.getAjxSchemeByNativeScheme(null));
    }
}
