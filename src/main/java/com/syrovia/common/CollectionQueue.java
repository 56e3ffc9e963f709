/*
 * Declares a queue contract with tail insertion, bulk append from a collection, head peek without
 * removal, size, emptiness and a collection view.
 */
package com.syrovia.common;

import java.util.Collection;

public interface CollectionQueue<E> {
	/**
	 * 将另一个集合中数据加入到尾部
	 */
	boolean addAll(Collection<? extends E> collection);

	/**
	 * 转换成集合
	 */
	Collection<? extends E> toCollection();

	/**
	 * 检查队列是否为空
	 */
	boolean isEmpty();

	/**
	 * 尾部插入新元素
	 */
	boolean offer(E e);

	/**
	 * 获取队列头部数据，但不删除
	 */
	E peek();

	/**
	 * 队列中的元素个数
	 */
	int size();
}
