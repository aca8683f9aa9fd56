/*
 * Exposes the generic service operations by handing each call to the data-access object a subclass
 * supplies through getGenericEao. Search maps are first turned into a Specification by
 * QueryUtils.newSpecification, and sort strings into a Sort by QueryUtils.buildSort, so filter
 * keys must follow the OPERATOR_property form parsed there. The two findAll4Json variants fill the
 * page through the delegate and then serialize the filled page with JsonUtils.
 */
package com.melreria.modules.ejb.logic;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.commons.data.Sort;
import com.melreria.modules.commons.data.Specification;
import com.melreria.modules.commons.support.GenericLogic;
import com.melreria.modules.commons.util.JsonUtils;
import com.melreria.modules.ejb.eao.GenericEao;
import com.melreria.modules.ejb.util.QueryUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功能概要：Service基础类
 * 
 */
@SuppressWarnings("unchecked")
public abstract class GenericLogicImpl<T, PK extends Serializable> implements
		GenericLogic<T, PK> {

	/**
	 * Built from getClass(), so log output is attributed to the concrete subclass rather than to
	 * this base class.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Each method calls this on every use, so the returned delegate must be ready before any
	 * service method runs.
	 */
	protected abstract GenericEao<T, PK> getGenericEao();

	@Override
	public T persist(T entity) {
		return getGenericEao().persist(entity);
	}

	@Override
	public T merge(T entity) {
		return getGenericEao().merge(entity);
	}

	@Override
	public void remove(T entity) {
		getGenericEao().remove(entity);
	}

	@Override
	public void remove(PK id) {
		getGenericEao().remove(id);
	}

	@Override
	public void remove(Iterable<PK> ids) {
		getGenericEao().remove(ids);
	}

	@Override
	public T find(PK id) {
		return getGenericEao().find(id);
	}

	@Override
	public T find(Map<String, Object> searchParams) {
		// An empty map yields an always-true conjunction, so the lookup then runs unfiltered.
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		return getGenericEao().find(spec);
	}

	@Override
	public List<T> findAll() {
		return getGenericEao().findAll();
	}

	@Override
	public List<T> findAll(String... sorts) {
		// Each entry must read property,direction, for example "createAt,desc"; calling with no
		// entries throws IllegalArgumentException from buildSort.
		Sort sort = QueryUtils.buildSort(sorts);
		return getGenericEao().findAll(sort);
	}

	@Override
	public List<T> findAll(Iterable<PK> ids) {
		return getGenericEao().findAll(ids);
	}

	@Override
	public List<T> findAll(Map<String, Object> searchParams) {
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		return getGenericEao().findAll(spec);
	}

	@Override
	public List<T> findAll(Map<String, Object> searchParams, String... sorts) {
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		Sort sort = QueryUtils.buildSort(sorts);
		return getGenericEao().findAll(spec, sort);
	}

	@Override
	public Page<T> findAll(Page<T> page) {
		return getGenericEao().findAll(page);
	}

	public String findAll4Json(Page<T> page) {
		// The page is reassigned to what the delegate returns, so the JSON reflects the filled
		// page rather than the request object.
		page = getGenericEao().findAll(page);
		return JsonUtils.buildJsonString(page);
	}

	@Override
	public Page<T> findAll(Page<T> page, Map<String, Object> searchParams) {
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		return getGenericEao().findAll(page, spec);
	}

	public String findAll4Json(Page<T> page, Map<String, Object> searchParams) {
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		page = getGenericEao().findAll(page, spec);
		return JsonUtils.buildJsonString(page);
	}

	@Override
	public long count() {
		return getGenericEao().count();
	}

	@Override
	public long count(Map<String, Object> searchParams) {
		Specification<T> spec = QueryUtils.newSpecification(searchParams);
		return getGenericEao().count(spec);
	}

}
