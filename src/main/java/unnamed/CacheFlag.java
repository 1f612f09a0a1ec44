/*
 * Defines cache flags as bits, NO_CACHE 1 and NO_STORE 2, and tests a combined int for each bit.
 */
package unnamed;

/**
 * 缓存标志
 */
public enum CacheFlag {
    /**
     * 不允许读取缓存
     */
    NO_CACHE(1),
    /**
     * 不允许存储缓存
     */
    NO_STORE(2);

    public final int value;

    CacheFlag(int value) {
        this.value = value;
    }

    /**
     * A flag of 3 sets both bits, so both checks return false, while 0 allows both.
     */
    public static boolean isCacheAllowed(int flag) {
        return (flag & CacheFlag.NO_CACHE.value) == 0;
    }

    public static boolean isStoreAllowed(int flag) {
        return (flag & CacheFlag.NO_STORE.value) == 0;
    }
}
