/*
 * Sorts classes by their VirtualApp annotation's priority, smallest first.
 */
package unnamed;

import com.valdevia.annotation.VirtualApp;

import java.util.Comparator;

/**
 * 按VirtualApp注解的priority升序排序
 */
public class VirtualAppPriorityComparator implements Comparator<Class<?>> {
    @Override
    public int compare(Class<?> o1, Class<?> o2) {
        // A null class, or one without the annotation, compares equal to any other class.
        if (o1 == null || o2 == null) {
            return 0;
        }
        VirtualApp anno1 = o1.getAnnotation(VirtualApp.class);
        VirtualApp anno2 = o2.getAnnotation(VirtualApp.class);
        if (anno1 == null || anno2 == null) {
            return 0;
        }
        // For example, priorities 3 and 1 give 1, so the first class sorts after the second.
        if (anno1.priority() > anno2.priority()) {
            return 1;
        } else if (anno1.priority() < anno2.priority()) {
            return -1;
        }
        return 0;
    }
}
