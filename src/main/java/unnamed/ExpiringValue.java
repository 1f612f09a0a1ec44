/*
 * Holds a string value and an integer code, stamped at construction with an expiry time in epoch
 * milliseconds.
 */
package unnamed;

public class ExpiringValue {
    public String value;
    public long expiresAt;
    public int code;

    public ExpiringValue(String value, int code) {
        this.value = value;
        this.code = code;
        expiresAt = System.currentTimeMillis() + 86400000;//24小时后过期
    }

    @Override
    public String toString() {
        // The field printed as expired is the raw expiresAt timestamp, not a true or false flag.
        return "ValueData{" +
                "value='" + value + '\'' +
                ", code=" + code +
                ", expired=" + expiresAt +
                '}';
    }
}
