/*
 * Keeps an ordered list of tasks, each a non-empty string tagged type 0 or 1, and hands them out
 * one at a time through an advancing index. Items are added first with the add methods, and
 * nextItem then walks the list. onStart passes through to the base start logic only on its first
 * call.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionQueue extends BaseController {
    public List<QueueItem> items = new ArrayList<>();
    //当前任务索引
    public int index = -1;
    /**
     * 是否已经启动了
     */
    public AtomicBoolean started = new AtomicBoolean(false);

    /**
     * 构造函数
     *
     * @param queueType 任务类型，
     */
    public ActionQueue(short queueType) {
        this(queueType, null);
    }

    public ActionQueue(short queueType, TaskListener listener) {
        setRetryCount(2);
        current = createCurrent();
        this.queueType = queueType;
        addListener(listener);
    }

    /**
     * 获取下个任务
     *
     * @return 下个任务，没有时为null
     */
    public QueueItem nextItem() {
        QueueItem currentItem = null;
        synchronized (items) {
            // index starts at -1, so the first call returns element 0. Once the list is used up,
            // every call returns null while index keeps growing.
            index += 1;
            if (items.size() > index) {
                currentItem = items.get(index);
            }
        }
        return currentItem;
    }

    /**
     * 添加一个类型为0的任务
     *
     * @param param 任务参数
     */
    public void addPrimaryItem(String param) {
        // Null or empty parameters are dropped, so every stored item has a non-empty value.
        if (!TextUtils.isEmpty(param)) {
            items.add(new QueueItem(0, param));
        }
    }

    /**
     * 添加一个类型为1的任务
     *
     * @param param 任务参数
     */
    public void addSecondaryItem(String param) {
        if (!TextUtils.isEmpty(param)) {
            items.add(new QueueItem(1, param));
        }
    }

    @Override
    public void onStart() {
        // After the first call sets started, later calls return here and never reach
        // super.onStart.
        if (started.get()) {
            return;
        }
        started.set(true);
        super.onStart();
    }

    public static class QueueItem {

        public QueueItem(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int type;

        public String value;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
