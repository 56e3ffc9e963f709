package cache;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background worker: one pool of threads, shared by every caller, for loading caches and
 * filtering lists off the main thread. manager.BackgroundExecutor and app.cache.BackgroundExecutor
 * are this executor under the names their callers use.
 */
public class BackgroundExecutor implements java.util.concurrent.Executor {
    private static volatile BackgroundExecutor instance;
    private final ExecutorService executorService;

    protected BackgroundExecutor() {
        AtomicInteger count = new AtomicInteger();
        executorService = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "background-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public static BackgroundExecutor get() {
        return getInstance();
    }

    public static BackgroundExecutor getExecutor() {
        return getInstance();
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        executorService.execute(runnable);
    }
}
