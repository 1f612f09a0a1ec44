/*
 * A plain mutable record of one payment transaction's fields, all public and with no behavior.
 */
package unnamed;

public class TransactionRecord {
    public int status;
    public String transactionId;
    public String token;
    public int paymentType;
    public String note;
    /**
     * Currency defaults to AED and sequence to -1 until they are set.
     */
    public String currency = "AED";
    public int amount;
    public long timestamp;
    public int errorCode;
    public String description;
    public int sequence = -1;
    public String title;
    public String receiptUrl;
    public String signature;
    public String payerName;
    public String merchantName;
    public String url;
    public int level;
    public boolean confirmed;

}
