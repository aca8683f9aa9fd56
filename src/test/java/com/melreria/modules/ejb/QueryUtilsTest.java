/*
 * Exercises the search-map and sort-string rules through EmpLogic on the seeded rows. Keys are an
 * operator, an underscore and a property path, with nested properties joined by underscores. JOIN,
 * FETCH and DISTINCT keys shape the query, and a malformed key or value must raise
 * IllegalArgumentException.
 */
package com.melreria.modules.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.ejb.example.Emp;
import com.melreria.modules.ejb.util.QueryUtils;

import java.util.Map;

import org.junit.Test;

/**
 * The rules of QueryUtils' search maps and sort strings, run through EmpLogic on the example's rows.
 */
public class QueryUtilsTest extends ExampleTestSupport {

    /**
     * Passes only if the search throws IllegalArgumentException.
     */
    private void assertRejected(Map<String, Object> searchParams) {
        try {
            logic.findAll(searchParams);
            fail(searchParams + " was accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void operators() {
        assertEquals("[Ann]", names(logic.findAll(map("LIKE_name", "n"))));
        assertEquals("[]", names(logic.findAll(map("LIKE_name", "n%"))));
        assertEquals("[Bob, Cid]", names(logic.findAll(map("NOTLIKE_name", "n"))));
        // IN accepts a comma-separated string or an array, and IS accepts null and notnull in any
        // letter case.
        assertEquals("[Ann, Cid]", names(logic.findAll(map("IN_name", "Ann,Cid"))));
        assertEquals("[Bob, Cid]", names(logic.findAll(map("notin_name", new Object[] { "Ann", "Zed" }))));
        assertEquals("[null]", names(logic.findAll(map("IS_name", "null"))));
        assertEquals("[Ann, Bob, Cid]", names(logic.findAll(map("IS_name", "NotNull"))));
        // Each department has two employees, so SIZE 2 matches all four rows and SIZE 1 matches
        // none.
        assertEquals(4, logic.count(map("SIZE_dept_emps", 2)));
        assertEquals(0, logic.count(map("SIZE_dept_emps", 1)));
        // Separate keys all apply: names after Bob up to and including Cid leave only Cid.
        assertEquals("[Cid]", names(logic.findAll(map("GT_name", "Bob", "LE_name", "Cid"))));
    }

    @Test
    public void orKeysTakeTheirOwnOperatorsAndValues() {
        // Each OR part has its own operator and takes the array element at its position: name LIKE
        // n gives Ann, and dept name = Labs gives Cid and the unnamed employee.
        assertEquals("[Ann, Cid, null]", names(logic.findAll(map("LIKE_name_OR_EQ_dept_name",
                new String[] { "n", "Labs" }))));
        // A part without an operator reuses the first one and the single value: a name or dept
        // name containing b.
        assertEquals("[Bob, Cid, null]", names(logic.findAll(map("LIKE_name_OR_dept_name", "b"))));
    }

    @Test
    public void joinPathsNeedTheParentFirst() {
        assertEquals("[Cid, null]", names(logic.findAll(map("JOIN", "dept_INNER", "EQ_dept_name", "Labs"))));
        assertEquals("[Ann, Bob]", names(logic.findAll(map("JOIN", "dept_INNER,dept_emps_LEFT", "DISTINCT", true,
                "EQ_emps_name", "Bob"))));
        // dept_emps cannot be joined before dept itself is joined.
        assertRejected(map("JOIN", "dept_emps_LEFT"));
    }

    @Test
    public void fetchAndDistinctPagesCountEntities() {
        Page<Emp> page = logic.findAll(new Page<Emp>(1, 10), map("FETCH", "dept_LEFT", "LIKE_name", "i"));
        assertEquals(1, page.getTotalCount());
        // The FETCH key loads each result's dept along with the employee, while the count still
        // counts one employee.
        assertTrue(em.getEntityManagerFactory().getPersistenceUnitUtil().isLoaded(page.getResult().get(0), "dept"));
        // Each Sales employee matches once per Sales employee whose name holds an "n" or a "b".
        page = logic.findAll(new Page<Emp>(1, 10), map("JOIN", "dept_INNER,dept_emps_INNER", "DISTINCT", true,
                "LIKE_emps_name_OR_emps_name", new String[] { "n", "b" }));
        assertEquals(2, page.getTotalCount());
        assertEquals("[Ann, Bob]", names(page.getResult()));
    }

    @Test
    public void keysNeedAKnownOperatorPrefix() {
        assertRejected(map("name", "Ann"));
        assertRejected(map("FOO_name", "Ann"));
        assertRejected(map("IS_name", "empty"));
    }

    @Test
    public void buildSortRejectsMalformedProperties() {
        // These are rejected: no sorts, no direction, an unknown direction, and a lowercase null
        // handling, though the direction itself is read in any case.
        for (String[] sorts : new String[][] { {}, { "name" }, { "name,up" }, { "name,asc,nulls_last" } }) {
            try {
                QueryUtils.buildSort(sorts);
                fail(sorts.length == 0 ? "no sort" : sorts[0]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
