/*
 * Shared pool of three threads for background tasks. Tasks beyond three wait in the pool's
 * unbounded queue until a thread is free.
 */
package com.synerix.intention.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPoolUtils {
	private static ExecutorService executor = Executors.newFixedThreadPool(3);

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
