/*
 * Carries a paged request, a 1-based page number and a size that default to page 1 of 10, and,
 * after a paged findAll, the total matching count and that page's rows. The query reads the first
 * two fields and sets the last two on the same object.
 */
package com.melreria.modules.commons.data;

import java.util.List;

/**
 * 功能概要：分页(请求的页及其查询结果)
 * 
 */
public class Page<T> {

    // 页码, 从1开始
    private int pageNo = 1;

    private int pageSize = 10;

    private long totalCount;

    private List<T> result;

    public Page() {
    }

    public Page(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
