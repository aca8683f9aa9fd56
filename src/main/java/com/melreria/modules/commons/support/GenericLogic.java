/*
 * Declares the service operations on entity T with id type PK: saving and removing, single and
 * list lookups, counts and paging. Searches take a map of operator-prefixed keys and sorts take
 * "property,direction" strings. The Page variants fill the given page with its total and rows.
 */
package com.melreria.modules.commons.support;

import com.melreria.modules.commons.data.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 功能概要：Service基础接口
 * 
 */
public interface GenericLogic<T, PK extends Serializable> {

    T persist(T entity);

    T merge(T entity);

    void remove(T entity);

    void remove(PK id);

    void remove(Iterable<PK> ids);

    T find(PK id);

    // searchParams的键为OPERATOR_property格式, 参见QueryUtils.newSpecification
    T find(Map<String, Object> searchParams);

    List<T> findAll();

    // 每项格式: property,direction[,nullHandling]
    List<T> findAll(String... sorts);

    List<T> findAll(Iterable<PK> ids);

    List<T> findAll(Map<String, Object> searchParams);

    List<T> findAll(Map<String, Object> searchParams, String... sorts);

    Page<T> findAll(Page<T> page);

    Page<T> findAll(Page<T> page, Map<String, Object> searchParams);

    long count();

    long count(Map<String, Object> searchParams);
}
