/*
 * Supplies the WHERE predicate for a criteria query over T's root; GenericEaoImpl adds no
 * condition when it returns null.
 */
package com.melreria.modules.commons.data;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

/**
 * 功能概要：JPA Criteria查询条件
 * 
 */
public interface Specification<T> {

    Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder);

    boolean hasCondition();
}
