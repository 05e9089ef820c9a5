/*
 * Keeps one shared executor created lazily; whichever of init or getInstance runs first decides
 * whether it is a cached pool or a four-thread fixed pool.
 */
package com.welnedor.topfreemusicaudio.music.player.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取一个线程池
 */
public class ThreadExecutorUtil {

    private static ExecutorService executor = null;
    private static final int poolCount = 4;

    /**
     *  初始化为缓存线程池
     */
    public static void init() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
    }

    /***
     *  获取唯一的线程池对象
     */
    public static ExecutorService getInstance() {
        // Reached only when init was not called first, or after shutdown.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(poolCount);
        }
        return executor;
    }

    /**
     * 释放资源
     */
    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            // Nulling lets a later call create a fresh pool.
            executor = null;
        }
    }
}
