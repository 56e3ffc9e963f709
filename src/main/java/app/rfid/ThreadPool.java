/*
 * One process-wide fixed pool of three threads; a task submitted while all three are busy waits in
 * the queue.
 */
package app.rfid;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool
{
	private static class SingletonHolder
	{
		public static final ThreadPool instance = new ThreadPool();
	}

	public static ThreadPool getInstance()
	{
		return SingletonHolder.instance;
	}

	private ExecutorService executor;

	private ThreadPool()
	{
		int EXECUTOR_SIZE = 3;
		executor = Executors.newFixedThreadPool(EXECUTOR_SIZE);
	}

	public ExecutorService getExecutor()
	{
		return executor;
	}
}
