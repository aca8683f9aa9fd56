/*
 * Turns a flat map of string keys into a JPA Criteria predicate, and comma-separated strings into
 * a Sort. newSpecification returns a Specification that, when the query is built, reads the
 * reserved keys DISTINCT, JOIN and FETCH, then parses every other key as OPERATOR_property (or an
 * _OR_ chain of them) and passes each piece to buildPredicate. buildPredicate resolves the
 * property path through the joins built earlier and applies one Operator, and the resulting
 * predicates are combined with AND. Parsing happens on every toPredicate call, so a malformed key
 * fails when the query is built, not when the map is filled.
 */
package com.melreria.modules.ejb.util;

import com.melreria.modules.commons.data.Sort;
import com.melreria.modules.commons.data.Specification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class QueryUtils {

    /**
     * Names accepted as the key prefix; the prefix is upper-cased before Enum.valueOf, so
     * "like_name" works and an unknown prefix throws IllegalArgumentException.
     */
    public static enum Operator {
        EQ, NE, LIKE, NOTLIKE, GT, GE, LT, LE, IN, NOTIN, IS, SIZE;

    }

    /**
     * Values accepted for the IS operator, matched after upper-casing the value, e.g. "notnull"
     * selects isNotNull.
     */
    public static enum IsType {
        TRUE, FALSE, NULL, NOTNULL;
    }

    /**
     * Separates alternatives inside one key, e.g. "EQ_name_OR_LIKE_title" becomes a condition on
     * name OR a condition on title.
     */
    public static final String OR_SEPARATOR = "_OR_";

    public static <T> Specification<T> newSpecification(final Map<String, Object> searchParams) {
        return new Specification<T>() {
            @Override
            public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                if (searchParams.containsKey("DISTINCT")) {
                    // The value must be a Boolean; any other type fails the cast.
                    query.distinct((Boolean) searchParams.get("DISTINCT"));
                }

                Map<String, Join> joinMap = null;
                if (searchParams.containsKey("JOIN")) {
                    joinMap = new HashMap<String, Join>();
                    // 每项格式: 属性名(级联以下划线连接)_连接类型, 多项以逗号分隔
                    String[] joins = searchParams.get("JOIN").toString().split(",");
                    // Example: "dept_LEFT,dept_manager_INNER" first joins dept from the root with
                    // LEFT, then joins manager from the dept join with INNER; each join is stored
                    // under its last path segment, so a later join ending in the same name
                    // replaces the earlier map entry.
                    for (String joinSpec : joins) {
                        String joinType = joinSpec.substring(joinSpec.lastIndexOf("_") + 1);
                        String[] names = joinSpec.substring(0, joinSpec.lastIndexOf("_")).split("_");
                        if (names.length == 1) {
                            Join join = root.join(names[names.length - 1], JoinType.valueOf(joinType));
                            joinMap.put(names[names.length - 1], join);
                        } else {
                            // A nested join needs its parent join listed earlier in the same
                            // string; otherwise this throws.
                            if (!joinMap.containsKey(names[names.length - 2])) {
                                throw new IllegalArgumentException(names[names.length - 2] + "的关联应配置在"
                                        + joinSpec.substring(0, joinSpec.lastIndexOf("_")) + "的前面.");
                            }
                            Join join = joinMap.get(names[names.length - 2]).join(names[names.length - 1],
                                    JoinType.valueOf(joinType));
                            joinMap.put(names[names.length - 1], join);
                        }

                    }
                } else if (searchParams.containsKey("FETCH")) {
                    // FETCH is read only when no JOIN key is present; each item is
                    // property_JOINTYPE and is fetched straight from the root.
                    String[] fetchs = searchParams.get("FETCH").toString().split(",");
                    for (String fetchSpec : fetchs) {
                        root.fetch(fetchSpec.substring(0, fetchSpec.lastIndexOf("_")),
                                JoinType.valueOf(fetchSpec.substring(fetchSpec.lastIndexOf("_") + 1)));
                    }
                }
                String key = null;
                Object value = null;
                List<Predicate> predicates = new ArrayList<Predicate>();
                for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
                    // 过滤JOIN和FETCH和DISTINCT参数
                    key = entry.getKey();
                    // Keys without an underscore carry no operator, so only the three reserved
                    // keys are skipped and any other such key is rejected.
                    if (!key.contains("_")) {
                        if ("JOIN".equals(key) || "FETCH".equals(key) || "DISTINCT".equals(key)) {
                            continue;
                        }
                        throw new IllegalArgumentException(key + " is not a valid search filter name");
                    }
                    value = entry.getValue();
                    // 获取操作类型(operator):如LIKE_name="o", 这里获取的为LIKE类型
                    Operator operator = Operator.valueOf(
                            key.substring(0, key.indexOf("_"))
                            .toUpperCase());

                    // 单个属性
                    if (!key.contains(OR_SEPARATOR)) {
                        // For "LIKE_name" with value "o", the property is "name" and the predicate
                        // is name like "%o%".
                        predicates.add(buildPredicate(root, query, builder, operator, key.substring(key.indexOf("_") + 1), value, joinMap));
                    }
                    // 多个或属性
                    else {
                        // 属性名
                        String[] orNames = key.substring(key.indexOf("_") + 1).split(OR_SEPARATOR);
                        // 为复杂组合查询构建predicates
                        List<Predicate> orPredicates = new ArrayList<Predicate>();
                        String name = null;
                        for (int i = 0; i < orNames.length; i++) {
                            name = orNames[i];
                            // An alternative may carry its own operator prefix; otherwise it keeps
                            // the operator last chosen, which starts as the key's first operator.
                            // The test upper-cases the name, so a property such as in_stock is
                            // read as IN on stock.
                            for (Operator _op : Operator.values()) {
                                if (name.toUpperCase().startsWith(_op.name() + "_")) {
                                    operator = _op;
                                    name = name.substring(name.indexOf("_") + 1);
                                    break;
                                }
                            }
                            // With a String array, alternative i takes element i, so
                            // "EQ_name_OR_LIKE_title" with {"a","b"} gives name = a OR title like
                            // %b%; any other value is shared by every alternative.
                            if (value instanceof String[]) {
                                orPredicates.add(buildPredicate(root, query, builder, operator, name, ((String[]) value)[i], joinMap));
                            } else {
                                orPredicates.add(buildPredicate(root, query, builder, operator, name, value, joinMap));
                            }
                        }
                        predicates.add(builder.or(orPredicates.toArray(new Predicate[orPredicates.size()])));
                    }
                }

                // 将所有条件用 and 联合起来
                if (predicates.size() > 0) {
                    return builder.and(predicates.toArray(new Predicate[predicates.size()]));
                }
                // An empty map, or one holding only reserved keys, gives an always-true
                // conjunction that matches every row.
                return builder.conjunction();
            }

            @Override
            public boolean hasCondition() {
                // Only an entry whose key contains an underscore and whose value is not null
                // counts, so a map holding only DISTINCT, JOIN or FETCH reports false.
                if (searchParams == null || searchParams.size() == 0) {
                    return false;
                }
                for (Map.Entry<String, Object> entry : searchParams.entrySet()) {
                    if (entry.getValue() != null && entry.getKey().indexOf("_") > -1) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private static <T> Predicate buildPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder builder, Operator operator, String name,
            Object value, Map<String, Join> joinMap) {
        String[] names = name.split("_");
        Path expression = null;
        // A first segment naming a stored join starts the path there, and later segments switch to
        // a stored join whenever the previous segment names one; for "dept_manager_name" with
        // joins dept and manager this yields the manager join's name attribute.
        if (names.length >= 2 && joinMap != null && joinMap.containsKey(names[0])) {
            expression = joinMap.get(names[0]).get(names[1]);
            for (int i = 2; i < names.length; i++) {
                if (joinMap.containsKey(names[i - 1])) {
                    expression = joinMap.get(names[i - 1]).get(names[i]);
                } else {
                    expression = expression.get(names[i]);
                }
            }
        } else {
            // Without a matching join, each segment is plain attribute navigation from the root,
            // e.g. "dept_name" becomes root.get(dept).get(name).
            expression = root.get(names[0]);
            for (int i = 1; i < names.length; i++) {
                expression = expression.get(names[i]);
            }
        }

        Predicate predicate = null;
        // 逻辑查询
        switch (operator) {
            case EQ:
                predicate = builder.equal(expression, value);
                break;
            case NE:
                predicate = builder.notEqual(expression, value);
                break;
            case LIKE:
                // A value that already contains % is used as given, so "abc%" stays a prefix
                // match; otherwise it is wrapped to match anywhere.
                if (((String) value).indexOf("%") == -1) {
                    value = "%" + value + "%";
                }
                predicate = builder.like(expression, (String) value);
                break;
            case NOTLIKE:
                if (((String) value).indexOf("%") == -1) {
                    value = "%" + value + "%";
                }
                predicate = builder.notLike(expression, (String) value);
                break;
            case GT:
                // The value must be Comparable, e.g. a Calendar or a Number; the four range
                // operators cast it without checking.
                predicate = builder.greaterThan(expression, (Comparable) value);
                break;
            case GE:
                predicate = builder.greaterThanOrEqualTo(expression, (Comparable) value);
                break;
            case LT:
                predicate = builder.lessThan(expression, (Comparable) value);
                break;
            case LE:
                predicate = builder.lessThanOrEqualTo(expression, (Comparable) value);
                break;
            case IN:
                // A string is split on commas, so "1,2,3" compares against the strings "1", "2"
                // and "3"; any other value must be an Object array.
                if (value instanceof String) {
                    Object[] values = value.toString().split(",");
                    predicate = expression.in(values);
                } else {
                    predicate = expression.in((Object[]) value);
                }
                break;
            case NOTIN:
                if (value instanceof String) {
                    Object[] values = value.toString().split(",");
                    predicate = builder.not(expression.in(values));
                } else {
                    predicate = builder.not(expression.in((Object[]) value));
                }
                break;
            case IS:
                // The value must be a string naming an IsType.
                IsType type = IsType.valueOf(((String) value).toUpperCase());
                switch (type) {
                    case TRUE:
                        predicate = builder.isTrue(expression);
                        break;
                    case FALSE:
                        predicate = builder.isFalse(expression);
                        break;
                    case NULL:
                        predicate = builder.isNull(expression);
                        break;
                    case NOTNULL:
                        predicate = builder.isNotNull(expression);
                        break;
                    default:
                        break;
                }
                break;
            case SIZE:
                // Compares the collection's element count with the value, e.g. SIZE_children with
                // 0 matches entities that have no children.
                predicate = builder.equal(builder.size(expression), value);
                break;
            default:
                break;
        }
        return predicate;
    }

    public static Sort buildSort(String... properties) {

        // At least one sort entry is required; null or an empty array throws.
        if (properties == null || properties.length == 0) {
            throw new IllegalArgumentException("You have to provide at least one property to sort by!");
        }

        List<Sort.Order> orders = new ArrayList<Sort.Order>();

        String[] orderby = null;
        for (String prop : properties) {
            orderby = prop.split(",");
            // Each entry is property,direction[,nullHandling]; a missing direction throws, and a
            // third element is passed to Sort.NullHandling.valueOf.
            if (orderby.length < 2) {
                throw new IllegalArgumentException(prop + " is not a valid orderby property");
            } else if (orderby.length < 3) {
                orders.add(new Sort.Order(Sort.Direction.fromString(orderby[1]), orderby[0]));
            } else {
                orders.add(new Sort.Order(Sort.Direction.fromString(orderby[1]), orderby[0], Sort.NullHandling.valueOf(orderby[2])));
            }
        }

        return new Sort(orders);
    }

}
