/*
 * Narrows HttpData so its payload is one page of a list with paging counters.
 */
package com.syrovia.xuanma.http.model;

import java.util.List;

public class HttpListData<T> extends HttpData<HttpListData.ListBean<T>> {

    public static class ListBean<T> {

        private List<T> items;
        private int pageSize;
        private int pageIndex;
        private int totalNumber;

        public List<T> getItems() {
            return items;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public int getTotalNumber() {
            return totalNumber;
        }

        /**
         * Rounds totalNumber / pageSize up, e.g. 25 items at 10 a page gives 3 pages, last once
         * pageIndex reaches 3; a pageSize of 0 yields infinity or NaN and returns false.
         */
        public boolean isLastPage() {
            // 获取总页数
            double totalPage = Math.ceil(totalNumber / (float) pageSize);
            return totalPage <= pageIndex;
        }
    }
}
