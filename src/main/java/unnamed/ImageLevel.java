/*
 * Three image levels, each pairing a quality factor with a byte-size cap; all three share the same
 * 1,000,000-byte cap.
 */
package unnamed;

public enum ImageLevel {
    S(50, 1*1000*1000),
    M(40, 1*1000*1000),
    L(30, 1*1000*1000);
    public int quality;
    public int maxBytes;
    ImageLevel(int quality, int maxBytes) {
        this.quality = quality;
        this.maxBytes = maxBytes;
    }
    /**
     * 获取更新的最大大小限制
     */
    public int getMaxBytes() {
        return maxBytes;
    }

    /**
     * 获取最大大小下的质量系数
     */
    public int getQuality() {
        return quality;
    }
}
