/*
 * Checks each GenericLogic and GenericEao operation against the seeded rows: Sales with Ann and
 * Bob, and Labs with Cid and an unnamed employee. Results are compared as sorted names when no
 * order is requested, and in the list's own order when a sort is given.
 */
package com.melreria.modules.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.ejb.example.Emp;
import com.melreria.modules.ejb.util.QueryMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.LockModeType;

import org.junit.Test;

/**
 * One test a job, through EmpLogic (a GenericLogicImpl) and EmpEao (a GenericEaoImpl).
 */
public class GenericLogicImplTest extends ExampleTestSupport {

    private Emp named(String name) {
        // Looks up one seeded employee by exact name; no match gives null.
        return logic.find(map("EQ_name", name));
    }

    @Test
    public void saveInsertsNewAndMergesExistingEntities() {
        Emp ann = named("Ann");
        Emp dan = new Emp("Dan", ann.getDept());
        // A new entity is persisted, so save returns the same instance, and the identity insert
        // fills its id.
        assertTrue(eao.save(dan) == dan);
        assertNotNull(dan.getId());
        // Clearing detaches Ann, so the next save sees her id and merges the rename.
        em.clear();
        ann.setName("Anna");
        eao.save(ann);
        Iterable<Emp> saved = eao.save(Arrays.asList(new Emp("Eve", null), new Emp("Fay", null)));
        Emp gus = logic.persist(new Emp("Gus", null));
        Emp cid = named("Cid");
        em.detach(cid);
        cid.setName("Cyd");
        logic.merge(cid);
        // Flushing and then clearing makes the checks below read rows from the database instead of
        // the cached instances.
        em.flush();
        em.clear();
        for (Emp emp : saved) {
            assertNotNull(logic.find(emp.getId()));
        }
        assertNotNull(logic.find(gus.getId()));
        assertEquals("[Anna, Bob, Cyd, Dan, Eve, Fay, Gus, null]", names(logic.findAll()));
    }

    @Test
    public void removeByEntityIdAndIds() {
        Emp ann = named("Ann");
        // Ann is detached here, so remove(entity) takes the merge path.
        em.clear();
        logic.remove(ann);
        logic.remove(named("Bob").getId());
        // IS_name with "null" picks the unnamed employee, so the four removals leave no Emp rows.
        logic.remove(Arrays.asList(named("Cid").getId(), logic.find(map("IS_name", "null")).getId()));
        em.flush();
        assertEquals(0, logic.count());
    }

    @Test
    public void findByIdAndFindAllByIds() {
        Emp ann = named("Ann");
        Emp cid = named("Cid");
        em.clear();
        assertEquals("Ann", logic.find(ann.getId()).getName());
        assertEquals("[Ann, Cid]", names(logic.findAll(Arrays.asList(ann.getId(), cid.getId()))));
    }

    @Test
    public void findAllListsAndSortsWithNullHandling() {
        assertEquals("[Ann, Bob, Cid, null]", names(logic.findAll()));
        // With native handling the database places the null name last for a descending sort.
        assertEquals("[Cid, Bob, Ann, null]", logic.findAll("name,desc").toString());
        // NULLS_LAST orders by the descending null rank first, then by name ascending.
        assertEquals("[Ann, Bob, Cid, null]", logic.findAll("name,asc,NULLS_LAST").toString());
        assertEquals("[null, Cid, Bob, Ann]", logic.findAll("name,DESC,NULLS_FIRST").toString());
    }

    @Test
    public void searchBySearchMap() {
        assertEquals("Bob", logic.find(map("EQ_name", "Bob")).getName());
        assertNull(logic.find(map("EQ_name", "Zed")));
        // LIKE matches part of the value: "Sal" finds the Sales department through the dept_name
        // path.
        assertEquals("[Ann, Bob]", names(logic.findAll(map("LIKE_dept_name", "Sal"))));
        assertEquals("[Bob, Ann]", logic.findAll(map("LIKE_dept_name", "Sal"), "name,desc").toString());
        QueryMap<Emp> queryMap = new QueryMap<Emp>();
        // QueryMap.put takes property, operator and value separately and yields a spec for the
        // eao; both entries apply.
        queryMap.put("dept_name", "EQ", "Labs");
        queryMap.put("name", "IS", "notnull");
        assertEquals("[Cid]", eao.findAll(queryMap.getSpec()).toString());
    }

    @Test
    public void pagesWithAndWithoutSearchMap() {
        Page<Emp> page = logic.findAll(new Page<Emp>(2, 3));
        // Page 2 of size 3 skips three of the four rows, so the total is 4 and one row is
        // returned.
        assertEquals(4, page.getTotalCount());
        assertEquals(1, page.getResult().size());
        page = logic.findAll(new Page<Emp>(1, 1), map("LIKE_dept_name", "Sal"));
        // Both Sales employees match, so the total is 2 while the page of size 1 holds one.
        assertEquals(2, page.getTotalCount());
        assertEquals(1, page.getResult().size());
        assertTrue(page.getResult().get(0).getDept().getName().equals("Sales"));
    }

    @Test
    public void findAll4JsonWritesTheLoadedPage() {
        String json = logic.findAll4Json(new Page<Emp>(1, 10));
        // The page fields come before result in the JSON, and each employee's dept is written as a
        // nested object.
        assertTrue(json, json.contains("\"pageNo\":1,\"pageSize\":10,\"totalCount\":4,"));
        assertTrue(json, json.contains("\"name\":\"Cid\",\"dept\":{"));
        json = logic.findAll4Json(new Page<Emp>(1, 10), map("EQ_dept_name", "Labs"));
        assertTrue(json, json.contains("\"totalCount\":2,"));
        // Only the two Labs employees are written, so Ann's name is absent.
        assertFalse(json, json.contains("Ann"));
    }

    @Test
    public void countAllAndBySearchMap() {
        assertEquals(4, logic.count());
        assertEquals(1, logic.count(map("LIKE_name", "i")));
    }

    @Test
    public void jpqlQueriesWithPositionalAndNamedParameters() {
        // Positional ?1 and ?2 bind the varargs in order; excluding Ann leaves only Bob in Sales.
        List<String> names = eao.executeQuery("select e.name from Emp e where e.dept.name = ?1 and e.name <> ?2"
                + " order by e.name", "Sales", "Ann");
        assertEquals(Collections.singletonList("Bob"), names);
        names = eao.executeQuery("select e.name from Emp e where e.dept.name = :dept order by e.name",
                map("dept", "Sales"));
        assertEquals(Arrays.asList("Ann", "Bob"), names);
        Emp cid = eao.executeQueryOne("select e from Emp e where e.name = ?1", "Cid");
        assertEquals("Labs", cid.getDept().getName());
        assertEquals(Long.valueOf(2), eao.executeQueryOne("select count(e) from Emp e where e.dept.name = :dept",
                map("dept", "Labs")));
        // A missing row gives null rather than an exception, for both positional and named
        // binding.
        assertNull(eao.executeQueryOne("select e from Emp e where e.name = ?1", "Zed"));
        assertNull(eao.executeQueryOne("select e from Emp e where e.name = :name", map("name", "Zed")));
    }

    @Test
    public void nativeSqlQueries() {
        Emp bob = named("Bob");
        // Native SQL uses plain ? placeholders, bound by position from the varargs.
        List<Object> names = eao.executeSQLQuery("select name from Emp where dept_id = ? and name <> ? order by name",
                bob.getDept().getId(), "Ann");
        assertEquals(Collections.<Object> singletonList("Bob"), names);
        assertEquals("Bob", eao.executeSQLQueryOne("select name from Emp where id = ?", bob.getId()));
        assertNull(eao.executeSQLQueryOne("select name from Emp where name = ?", "Zed"));
    }

    @Test
    public void jpqlAndNativeUpdatesReturnRowsChanged() {
        // Ann and Bob become X (2 rows), the two X rows become Y, and the native update renames
        // Cid to Z; the query below reads these rows back.
        assertEquals(2, eao.executeUpdate("update Emp e set e.name = ?1 where e.name in (?2, ?3)", "X", "Ann", "Bob"));
        assertEquals(2, eao.executeUpdate("update Emp e set e.name = :to where e.name = :from", map("to", "Y",
                "from", "X")));
        assertEquals(1, eao.executeSQLUpdate("update Emp set name = ? where name = ?", "Z", "Cid"));
        assertEquals("[Y, Y, Z, null]", names(logic.findAll()));
    }

    @Test
    public void entityNameAndIdFromMetamodel() {
        assertEquals("Emp", eao.getEntityName());
        assertEquals(Long.class, eao.getIdType());
        assertEquals("id", eao.getIdName());
        assertEquals(Collections.singletonList("id"), eao.getIdNames());
    }

    @Test
    public void flushClearAndLock() {
        Emp ann = named("Ann");
        ann.setName("Anna");
        // Ann's rename is flushed before the clear, so it is kept; Bob's later change is discarded
        // by the clear before any flush.
        eao.flush();
        eao.clear();
        Emp bob = named("Bob");
        bob.setName("Bobby");
        eao.clear();
        assertEquals("[Anna, Bob, Cid, null]", names(logic.findAll()));
        Emp cid = named("Cid");
        eao.lock(cid, LockModeType.PESSIMISTIC_WRITE);
        // The lock mode set through the eao is reported by the shared EntityManager.
        assertEquals(LockModeType.PESSIMISTIC_WRITE, em.getLockMode(cid));
    }
}
