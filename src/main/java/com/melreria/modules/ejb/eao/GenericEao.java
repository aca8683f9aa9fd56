package com.melreria.modules.ejb.eao;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.commons.data.Sort;
import com.melreria.modules.commons.data.Specification;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;

/**
 * 
 * 功能概要：Jpa基础接口(直接使用JPQL和原生SQL进行查询和更新的api)
 * 
 */
@SuppressWarnings({ "unchecked" })
public interface GenericEao<T, PK extends Serializable> {

    // Exposes the EntityManager behind this EAO, for work that the methods below do not cover.
    EntityManager getEm();

    String getEntityName();

    Class<?> getIdType();

    // Key attribute name. The query methods below refer callers here when naming key parameters.
    String getIdName();

    // All key attribute names. The query methods point here alongside getIdName when naming key
    // parameters.
    List<String> getIdNames();

    /**
     * persist(插入)
     * 
     * @param entity
     * @return
     */
    T persist(T entity);

    /**
     * merge(插入或更新 )
     * 
     * @param entity
     * @return
     */
    T merge(T entity);

    /**
     * remove
     * 
     * @param entity
     */
    void remove(T entity);

    /**
     * remove
     * 
     * @param id
     */
    void remove(PK id);

    /**
     * remove
     * 
     * @param ids
     */
    void remove(Iterable<PK> ids);

    /**
     * flush
     */
    void flush();

    /**
     * clear
     */
    void clear();

    /**
     * 使用给定的锁模式锁定实体<br>
     * 
     * @param entity
     * @param lockMode
     */
    void lock(T entity, LockModeType lockMode);

    /**
     * 保存对象<br>
     * 
     * @param entity
     * @return
     */
    T save(T entity);

    /**
     * 保存对象列表<br>
     * 
     * @param entities
     * @return
     */
    Iterable<T> save(Iterable<T> entities);

    T find(PK id);

    // Single-result lookup by criteria. GenericLogicImpl builds this Specification from a search
    // map through QueryUtils.newSpecification.
    T find(Specification<T> spec);

    List<T> findAll();

    List<T> findAll(Sort sort);

    // Takes the same kind of key collection as remove(Iterable), so one list of ids can drive
    // both.
    List<T> findAll(Iterable<PK> ids);

    List<T> findAll(Specification<T> spec);

    List<T> findAll(Specification<T> spec, Sort sort);

    // The returned Page is what callers should read. GenericLogicImpl.findAll4Json replaces its
    // argument with it before serializing.
    Page<T> findAll(Page<T> page);

    Page<T> findAll(Page<T> page, Specification<T> spec);

    /**
     * 统计实体数量
     * 
     * @return 实体数量
     */
    long count();

    // Counts only the entities matched by spec. The no-argument count covers every entity.
    long count(Specification<T> spec);

    /**
     * 根据给定JPQL语句进行实体查询
     * 
     * @param queryString
     *            JPQL查询语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 符合查询语句的实体
     */
    <S> List<S> executeQuery(String queryString, Object... params);

    /**
     * 根据给定JPQL语句进行选择查询:因此只适用于选择的实体只有一个 <br>
     * eg1: "select new com.melreria.modules.ejb.eao.DTO(e.name, e.id) from
     * Excel e where id = ?"<br>
     * 
     * @param queryString
     *            JPQL查询语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 唯一查询结果
     */
    <S> S executeQueryOne(String queryString, Object... params);

    /**
     * 根据给定JPQL语句进行实体查询
     * 
     * @param queryString
     *            JPQL查询语句
     * @param namedParams
     *            语句命名参数映射(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 符合查询语句的实体
     */
    <S> List<S> executeQuery(String queryString, Map<String, Object> namedParams);

    /**
     * 根据给定JPQL语句进行选择查询:因此只适用于选择的实体只有一个<br>
     * eg1: "select new com.melreria.modules.ejb.eao.DTO(e.name, e.id) from
     * Excel e where id = ?"<br>
     * 
     * @param queryString
     *            JPQL查询语句
     * @param namedParams
     *            语句命名参数映射(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 唯一查询结果
     */
    <S> S executeQueryOne(String queryString, Map<String, Object> namedParams);

    /**
     * 根据给定SQL语句进行实体查询
     * 
     * @param sqlString
     *            原生SQL查询语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 符合查询语句的实体
     */
    <S> List<S> executeSQLQuery(String sqlString, Object... params);

    /**
     * 根据给定SQL语句进行实体查询
     * 
     * @param sqlString
     *            原生SQL查询语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 唯一查找结果
     */
    <S> S executeSQLQueryOne(String sqlString, Object... params);

    /**
     * 根据给定JPQL语句进行新增,更新,删除操作(insert update delete)
     * 
     * @param queryString
     *            JPQL操作语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 返回更新的实体数量
     */
    int executeUpdate(String queryString, Object... params);

    /**
     * 根据给定JPQL语句进行新增,更新,删除操作(insert update delete)
     * 
     * @param queryString
     *            JPQL操作语句
     * @param namedParams
     *            语句命名参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 返回更新的实体数量
     */
    int executeUpdate(String queryString, Map<String, Object> namedParams);

    /**
     * 根据给定SQL语句进行新增,更新,删除操作(insert update delete)
     * 
     * @param sqlString
     *            原生SQL操作语句
     * @param params
     *            语句参数(可通过{@link GenericEao#getIdName()}和
     *            {@link GenericEao#getIdNames()}获取主键名)
     * @return 返回更新的实体数量
     */
    int executeSQLUpdate(String sqlString, Object... params);
}
