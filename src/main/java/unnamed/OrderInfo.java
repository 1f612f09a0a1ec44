/*
 * Reads an order JSON string into a plain holder of public fields.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class OrderInfo {
    public String securityUrl;
    public String standardSource;
    /**
     * -1 matches the default parse uses when scenesType is absent.
     */
    public int scenesType = -1;
    public String orderId;
    public String source;
    public String serviceType;
    public int itinerarySign;
    public int orderType;
    public int segment;

    public static OrderInfo parse(String jsonDataStr) {
        // Returns null for empty input or text that is not a JSON object. Missing keys do not
        // fail; they get empty strings, 0, or -1 for scenesType.
        if (TextUtils.isEmpty(jsonDataStr)) {
            return null;
        }
        try {
            OrderInfo orderDetailInfo = new OrderInfo();
            JSONObject jsonObject = new JSONObject(jsonDataStr);
            orderDetailInfo.orderId = jsonObject.optString("orderId");
            orderDetailInfo.source = jsonObject.optString("source");
            orderDetailInfo.segment = jsonObject.optInt("segment");
            orderDetailInfo.serviceType = jsonObject.optString("serviceType");
            orderDetailInfo.itinerarySign = jsonObject.optInt("itinerarySign");
            // The domain value is read with a default of 1, but the result is discarded.
            jsonObject.optInt("domain", 1);
            orderDetailInfo.orderType = jsonObject.optInt("orderType", 0);
            orderDetailInfo.securityUrl = jsonObject.optString("securityUrl");
            orderDetailInfo.standardSource = jsonObject.optString("standardSource");
            orderDetailInfo.scenesType = jsonObject.optInt("scenesType", -1);
            return orderDetailInfo;
        } catch (Exception ignored) {
            return null;
        }
    }

}
