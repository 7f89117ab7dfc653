/*
 * Hands out one background Handler per name, creating a daemon HandlerThread on first request and
 * returning the cached Handler for each later request with that name. The class-level lock on
 * getHandler guards both the lazily built instance and its map, so two threads asking for the same
 * new name share one thread.
 */
package net.quaritor.mobicontrol.commons;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("PMD")
@Singleton
public final class TaskHandlerMap {
    private static TaskHandlerMap taskHandlerMap;
    private final Map<String, Handler> taskMap;

    private TaskHandlerMap() {
        taskMap = new HashMap<>();
    }

    private static TaskHandlerMap getInstance() {
        // This lazy creation has no lock of its own; only getHandler calls it, under the class
        // monitor.
        if (taskHandlerMap == null) {
            taskHandlerMap = new TaskHandlerMap();
        }
        return taskHandlerMap;
    }

    public static synchronized Handler getHandler(final String handlerName) {
        Handler handler = getInstance().taskMap.get(handlerName);
        if (handler == null) {
            handler = new HandlerHolder(handlerName).getHandler();
            getInstance().taskMap.put(handlerName, handler);
        }
        return handler;
    }

    private static final class HandlerHolder {
        private final Handler handler;

        private HandlerHolder(final String handlerName) {
            final HandlerThread handlerThread = new HandlerThread(handlerName);
            // As a daemon the thread does not keep the JVM alive; threads are never quit, so each
            // distinct name holds one thread for the life of the process.
            handlerThread.setDaemon(true);
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        }

        public Handler getHandler() {
            return handler;
        }
    }
}
