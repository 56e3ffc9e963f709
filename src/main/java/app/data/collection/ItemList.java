package app.data.collection;

/**
 * 条目列表的数据接口。<br>
 */
public interface ItemList<T> {

    /**
     * 获得当前元素的个数。<br>
     *
     * @return 返回元素的个数。<br>
     */
    int size();

    /**
     * 根据索引获得对应的条目。<br>
     *
     * @param index 条目索引。<br>
     * @return 返回指定索引的条目。<br>
     */
    T getItem(int index);

    /**
     * 获得指定条目的索引。<br>
     *
     * @param data 条目。<br>
     * @return 返回条目的索引。<br>
     */
    int indexOf(T data);

}
