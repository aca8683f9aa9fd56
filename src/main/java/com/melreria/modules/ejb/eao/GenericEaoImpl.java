/*
 * Implements generic JPA persistence for one entity class on the EntityManager the subclass
 * returns from getEm. The constructor reads the entity class from the subclass's type argument,
 * and every operation then calls getEm() again and works through it. Criteria searches share one
 * path: from applies a Specification to a fresh root, getQuery adds the Sort, and count reuses
 * from for a count select. Paged findAll runs count and then the limited query with the same spec.
 * String queries bind positional or named parameters and map a missing result to null.
 */
package com.melreria.modules.ejb.eao;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.commons.data.Sort;
import com.melreria.modules.commons.data.Specification;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.SingularAttribute;

/**
 * 
 * 功能概要：Jpa基础实现(基于EntityManager, 实体类型取自子类的泛型参数)
 * 
 * 实例: public class EmpEao extends GenericEaoImpl&lt;Emp, Long&gt; {<br>
 * &#64;PersistenceContext private EntityManager em;<br>
 * public EntityManager getEm() { return em; } }<br>
 * 
 */
@SuppressWarnings("unchecked")
public abstract class GenericEaoImpl<T, PK extends Serializable> implements GenericEao<T, PK> {

    /**
     * Set once in the constructor and used for every find, reference and criteria root, and to
     * look up the metamodel entry.
     */
    protected final Class<T> entityClass;

    public GenericEaoImpl() {
        Class<?> type = getClass();
        // Climbs to the class that extends GenericEaoImpl directly, since only its generic
        // superclass carries the type arguments. For EmpEao extends GenericEaoImpl<Emp, Long> the
        // loop stops at once, and index 0 gives Emp.
        while (type.getSuperclass() != GenericEaoImpl.class) {
            type = type.getSuperclass();
        }
        entityClass = (Class<T>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    // The caller supplies the EntityManager: an EJB injects it with @PersistenceContext.
    @Override
    public abstract EntityManager getEm();

    protected EntityType<T> getEntityType() {
        return getEm().getMetamodel().entity(entityClass);
    }

    @Override
    public String getEntityName() {
        return getEntityType().getName();
    }

    @Override
    public Class<?> getIdType() {
        return getEntityType().getIdType().getJavaType();
    }

    @Override
    public String getIdName() {
        // Asks the metamodel for the single id attribute of the id's Java type, for example "id"
        // for Emp's Long id.
        return getEntityType().getId(getIdType()).getName();
    }

    @Override
    public List<String> getIdNames() {
        EntityType<T> type = getEntityType();
        List<String> names = new ArrayList<String>();
        // A single id gives one name; an entity with an id class gives one name per id-class
        // attribute.
        if (type.hasSingleIdAttribute()) {
            names.add(getIdName());
        } else {
            for (SingularAttribute<? super T, ?> attribute : type.getIdClassAttributes()) {
                names.add(attribute.getName());
            }
        }
        return names;
    }

    @Override
    public T persist(T entity) {
        getEm().persist(entity);
        return entity;
    }

    @Override
    public T merge(T entity) {
        return getEm().merge(entity);
    }

    @Override
    public void remove(T entity) {
        // EntityManager.remove accepts only managed instances, so a detached entity is merged
        // first and its managed copy is removed.
        getEm().remove(getEm().contains(entity) ? entity : getEm().merge(entity));
    }

    @Override
    public void remove(PK id) {
        // getReference supplies a managed instance for the id without a find call, and remove then
        // deletes it.
        getEm().remove(getEm().getReference(entityClass, id));
    }

    @Override
    public void remove(Iterable<PK> ids) {
        for (PK id : ids) {
            remove(id);
        }
    }

    @Override
    public void flush() {
        getEm().flush();
    }

    @Override
    public void clear() {
        getEm().clear();
    }

    @Override
    public void lock(T entity, LockModeType lockMode) {
        getEm().lock(entity, lockMode);
    }

    @Override
    public T save(T entity) {
        // 无主键值的实体为新实体
        if (getEm().getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity) == null) {
            // persist manages the argument and returns that same instance, while merge returns the
            // managed copy, which callers must use from then on.
            return persist(entity);
        }
        return merge(entity);
    }

    @Override
    public Iterable<T> save(Iterable<T> entities) {
        List<T> saved = new ArrayList<T>();
        // Each entity goes through save on its own; the returned list keeps the input order and
        // holds the merged copies where merge ran.
        for (T entity : entities) {
            saved.add(save(entity));
        }
        return saved;
    }

    @Override
    public T find(PK id) {
        return getEm().find(entityClass, id);
    }

    @Override
    public T find(Specification<T> spec) {
        // More than one match makes getSingleResult throw NonUniqueResultException, which passes
        // through; no match gives null.
        return singleResult(getQuery(spec, null));
    }

    @Override
    public List<T> findAll() {
        return getQuery(null, null).getResultList();
    }

    @Override
    public List<T> findAll(Sort sort) {
        return getQuery(null, sort).getResultList();
    }

    @Override
    public List<T> findAll(Iterable<PK> ids) {
        // The ids are copied into a list because in() needs a collection and the anonymous spec
        // can capture only a final local.
        final List<PK> idList = new ArrayList<PK>();
        for (PK id : ids) {
            idList.add(id);
        }
        return findAll(new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // Matches on the single id attribute, so this lookup depends on getIdName.
                return root.get(getIdName()).in(idList);
            }

            @Override
            public boolean hasCondition() {
                return true;
            }
        });
    }

    @Override
    public List<T> findAll(Specification<T> spec) {
        return getQuery(spec, null).getResultList();
    }

    @Override
    public List<T> findAll(Specification<T> spec, Sort sort) {
        return getQuery(spec, sort).getResultList();
    }

    @Override
    public Page<T> findAll(Page<T> page) {
        return findAll(page, null);
    }

    @Override
    public Page<T> findAll(Page<T> page, Specification<T> spec) {
        // The total is counted with the same spec before the page is loaded, so totalCount covers
        // all matches and not just this page.
        page.setTotalCount(count(spec));
        TypedQuery<T> query = getQuery(spec, null);
        // The offset is (pageNo - 1) * pageSize: page 2 of size 3 starts at row 3 and, with 4
        // rows, returns one.
        query.setFirstResult((page.getPageNo() - 1) * page.getPageSize());
        query.setMaxResults(page.getPageSize());
        page.setResult(query.getResultList());
        return page;
    }

    @Override
    public long count() {
        return count(null);
    }

    @Override
    public long count(Specification<T> spec) {
        CriteriaBuilder builder = getEm().getCriteriaBuilder();
        CriteriaQuery<Long> query = builder.createQuery(Long.class);
        // from runs the spec on this count query, so any distinct flag or fetches the spec sets
        // land here too.
        Root<T> root = from(query, spec, builder);
        // 统计查询不能带FETCH; DISTINCT时按不同实体计数
        root.getFetches().clear();
        // For example, joining each employee through dept to its emps and matching two Sales names
        // yields 4 rows for Ann and Bob; countDistinct reports 2.
        query.select(query.isDistinct() ? builder.countDistinct(root) : builder.count(root));
        return getEm().createQuery(query).getSingleResult();
    }

    // 查询根, 并加上spec的条件
    private Root<T> from(CriteriaQuery<?> query, Specification<T> spec, CriteriaBuilder builder) {
        Root<T> root = query.from(entityClass);
        // A null spec or a null predicate leaves the query without a WHERE clause.
        Predicate predicate = spec == null ? null : spec.toPredicate(root, query, builder);
        if (predicate != null) {
            query.where(predicate);
        }
        return root;
    }

    protected TypedQuery<T> getQuery(Specification<T> spec, Sort sort) {
        CriteriaBuilder builder = getEm().getCriteriaBuilder();
        CriteriaQuery<T> query = builder.createQuery(entityClass);
        Root<T> root = from(query, spec, builder);
        query.select(root);
        if (sort != null) {
            List<Order> orders = new ArrayList<Order>();
            for (Sort.Order order : sort.getOrders()) {
                // root.get takes one attribute name, not a dotted path; the criteria API throws
                // IllegalArgumentException for an unknown name.
                Path<?> path = root.get(order.getProperty());
                // JPA没有NULLS FIRST/LAST, 先按是否为null排序
                if (order.getNullHandling() != Sort.NullHandling.NATIVE) {
                    // Rank 0 marks a null value and 1 any other. Ascending rank puts nulls first
                    // and descending puts them last, so name,DESC,NULLS_FIRST gives [null, Cid,
                    // Bob, Ann].
                    Expression<Integer> isNull = builder.<Integer> selectCase().when(builder.isNull(path), 0)
                            .otherwise(1);
                    orders.add(order.getNullHandling() == Sort.NullHandling.NULLS_FIRST ? builder.asc(isNull)
                            : builder.desc(isNull));
                }
                // The value order comes after its null rank, so the rank decides first and the
                // property orders rows within each group.
                orders.add(order.getDirection() == Sort.Direction.ASC ? builder.asc(path) : builder.desc(path));
            }
            query.orderBy(orders);
        }
        return getEm().createQuery(query);
    }

    @Override
    public <S> List<S> executeQuery(String queryString, Object... params) {
        return bind(getEm().createQuery(queryString), params).getResultList();
    }

    @Override
    public <S> S executeQueryOne(String queryString, Object... params) {
        return singleResult(bind(getEm().createQuery(queryString), params));
    }

    @Override
    public <S> List<S> executeQuery(String queryString, Map<String, Object> namedParams) {
        return bind(getEm().createQuery(queryString), namedParams).getResultList();
    }

    @Override
    public <S> S executeQueryOne(String queryString, Map<String, Object> namedParams) {
        return singleResult(bind(getEm().createQuery(queryString), namedParams));
    }

    @Override
    public <S> List<S> executeSQLQuery(String sqlString, Object... params) {
        return bind(getEm().createNativeQuery(sqlString), params).getResultList();
    }

    @Override
    public <S> S executeSQLQueryOne(String sqlString, Object... params) {
        return singleResult(bind(getEm().createNativeQuery(sqlString), params));
    }

    @Override
    public int executeUpdate(String queryString, Object... params) {
        // Bulk updates return the affected row count and bypass the persistence context, so
        // managed entities keep their old state until refreshed or cleared. JPA runs them only
        // inside an active transaction.
        return bind(getEm().createQuery(queryString), params).executeUpdate();
    }

    @Override
    public int executeUpdate(String queryString, Map<String, Object> namedParams) {
        return bind(getEm().createQuery(queryString), namedParams).executeUpdate();
    }

    @Override
    public int executeSQLUpdate(String sqlString, Object... params) {
        return bind(getEm().createNativeQuery(sqlString), params).executeUpdate();
    }

    // 按顺序绑定参数 ?1, ?2 ...
    private static Query bind(Query query, Object... params) {
        // Array index i binds position i + 1: with ("Sales", "Ann"), ?1 gets "Sales" and ?2 gets
        // "Ann". An empty params array binds nothing.
        for (int i = 0; i < params.length; i++) {
            query.setParameter(i + 1, params[i]);
        }
        return query;
    }

    private static Query bind(Query query, Map<String, Object> namedParams) {
        for (Map.Entry<String, Object> entry : namedParams.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query;
    }

    // 唯一结果, 无结果时返回null
    private static <S> S singleResult(Query query) {
        // Only NoResultException is mapped to null. The cast is unchecked, so a mismatched S fails
        // only where the caller uses the value.
        try {
            return (S) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
