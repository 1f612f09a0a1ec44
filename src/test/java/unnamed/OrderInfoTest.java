/*
 * Specifies OrderInfo.parse on JSON text: all nine keys map to same-named fields, and absent keys
 * fall back to an empty string or 0, except scenesType, which defaults to -1. Null, empty or
 * truncated input yields null rather than an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Test
    public void parsesEveryField() {
        OrderInfo info = OrderInfo.parse("{\"orderId\":\"o1\",\"source\":\"s\",\"segment\":2,\"serviceType\":\"taxi\","
                + "\"itinerarySign\":3,\"orderType\":4,\"securityUrl\":\"https://x/y\",\"standardSource\":\"std\",\"scenesType\":5}");

        assertEquals("o1", info.orderId);
        assertEquals("s", info.source);
        assertEquals(2, info.segment);
        assertEquals("taxi", info.serviceType);
        assertEquals(3, info.itinerarySign);
        assertEquals(4, info.orderType);
        assertEquals("https://x/y", info.securityUrl);
        assertEquals("std", info.standardSource);
        assertEquals(5, info.scenesType);
    }

    @Test
    public void missingKeysGiveDefaultsAndScenesTypeMinusOne() {
        // Only orderId, orderType and scenesType are checked for their defaults.
        OrderInfo info = OrderInfo.parse("{}");

        assertEquals("", info.orderId);
        assertEquals(0, info.orderType);
        // scenesType is the one numeric field whose default is -1 rather than 0.
        assertEquals(-1, info.scenesType);
    }

    @Test
    public void emptyOrMalformedInputGivesNull() {
        assertNull(OrderInfo.parse(null));
        assertNull(OrderInfo.parse(""));
        // A cut-off document must also give null, so parse returns null on a JSON error instead of
        // throwing.
        assertNull(OrderInfo.parse("{\"orderId\":"));
    }
}
