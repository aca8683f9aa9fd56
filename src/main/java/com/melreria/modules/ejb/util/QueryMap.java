package com.melreria.modules.ejb.util;

import com.melreria.modules.commons.data.Specification;

import java.util.LinkedHashMap;

/**
 * 功能概要：构建QueryMap查询
 * 
 * 实例: QueryMap<Log> queryMap = new QueryMap<Log>();<br>
 * queryMap.put("createAt", "LE", Calendar.getInstance());<br>
 * queryMap.put("createBy", "LIKE", "sample");<br>
 * ...<br>
 * Specification<Log> spec = queryMap.getSpec();<br>
 * 
 */
public class QueryMap<T> extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = -4554909792718454070L;

	/**
	 * @param name
	 *            属性名：支持级联 employee_id
	 * @param op
	 *            操作类型: 参见{@link QueryUtils.Operator}
	 * @param value
	 *            属性值
	 */
	public void put(String name, String op, Object value) {
		// Stores the key as OP_name. For example, put("createBy", "LIKE", x) stores
		// "LIKE_createBy", the form newSpecification parses. Repeating the same op and name
		// overwrites the earlier value.
		this.put(op + "_" + name, value);
	}

	public Specification<T> getSpec() {
		return QueryUtils.newSpecification(this);
	}
}
