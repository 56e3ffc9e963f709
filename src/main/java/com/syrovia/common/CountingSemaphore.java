/*
 * Keeps a permit count guarded by the object monitor. acquire and tryAcquire take one permit,
 * waiting when none is left, while the release and signal methods add or set permits and wake
 * waiters. reset clears the count.
 */
package com.syrovia.common;

/**
 * 计数信号量
 */
public class CountingSemaphore {
	public int permits = 0;

	/**
	 * 默认信号量从0开始
	 */
	public CountingSemaphore() {
	}

	/**
	 * 构造信号量，允许指定初值
	 * 
	 * @param initValue
	 *            初值
	 */
	public CountingSemaphore(int initValue) {
		permits = initValue;
	}

	/**
	 * 重设当前信号量的值为0，并唤醒所有正在等待的线程
	 */
	public synchronized void reset() {
		// Waiters can exist only while the count is zero or below, and once woken they see zero,
		// so their acquire returns false.
		if (permits <= 0)
			notifyAll();
		permits = 0;
	}

	/**
	 * 获取一个信号量(计数器)
	 * 
	 * @return {@code true}表示获取成功， {@code false}表示获取失败
	 */
	public synchronized boolean acquire() {
		try {
			if (permits <= 0) {
				// Waits once rather than in a loop, so if another woken thread takes the permit
				// first, this call falls through and returns false.
				wait();
			}
			if (permits > 0) {
				--permits;
				return true;
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/**
	 * 尝试获取一个信号量(计数器)
	 * 
	 * @param timeout
	 *            超时时间
	 * @return {@code true}表示获取成功， {@code false}表示获取失败
	 */
	public synchronized boolean tryAcquire(long timeout) {
		try {
			if (permits <= 0) {
				wait(timeout);
			}
			if (permits > 0) {
				--permits;
				return true;
			}
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/**
	 * 释放一个信号量。信号量大于0时加1，否则设置为1并唤醒所有正在等待的线程。
	 */
	public synchronized void release() {
		if (permits > 0)
			++permits;
		else {
			permits = 1;
			notifyAll();
		}
	}

	/**
	 * 唤醒所有正在等待的线程。
	 */
	public synchronized void releaseAll() {
		if (permits <= 0) {
			permits = 1;
			notifyAll();
		}
	}

	/**
	 * 唤醒一个正在等待的线程。
	 */
	public synchronized void releaseOne() {
		if (permits > 0)
			++permits;
		else {
			permits = 1;
			notify();
		}
	}

	/**
	 * 如果当前没有信号量，则设置信号量为1并唤醒一个正在等待的线程；否则不做任何事情。
	 */
	public synchronized void signalOne() {
		if (permits <= 0) {
			permits = 1;
			notify();
		}
	}

}
