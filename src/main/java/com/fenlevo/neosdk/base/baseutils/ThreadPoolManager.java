/*
 * Keeps one eagerly created, process-wide thread pool that runs each submitted Runnable off the
 * caller's thread.
 */
package com.fenlevo.neosdk.base.baseutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理器，拥有一个线程池，管理所有需要在
 * 子线程中执行的操作
 * 这是单例模式
 */

public class ThreadPoolManager {

    private ExecutorService service = null;
    private static final ThreadPoolManager manager = new ThreadPoolManager();

    // 只能通过getInstance获得自己
    private ThreadPoolManager() {
        // A cached pool reuses idle threads and creates new ones without limit when all are busy.
        service = Executors.newCachedThreadPool();  //创建的线程池
    }

    // 这种单例模式叫恶汉模式
    public static ThreadPoolManager getInstance() {
        return manager;
    }

    // 将任务放到线程池中
    public void addTask(Runnable r) {
        service.execute(r);
    }

}
