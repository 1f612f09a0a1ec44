/*
 * Defines three yes/no checks on a FilterItem: accept, skip and retry.
 */
package unnamed;

/**
 * 过滤器
 */
public interface ItemFilter {

    /**
     * 是否接受
     */
    boolean shouldAccept(FilterItem item);

    boolean shouldSkip(FilterItem item);

    /**
     * 是否需要重试
     */
    boolean shouldRetry(FilterItem item);
}
