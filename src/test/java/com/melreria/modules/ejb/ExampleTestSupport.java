/*
 * Gives each test a fresh EntityManager, EmpEao and EmpLogic on the "example" persistence unit,
 * with the example rows seeded inside a transaction. The after-method rolls that transaction back,
 * so no test sees another's changes. The factory is static and built only once, then shared by
 * every test class that uses this base.
 */
package com.melreria.modules.ejb;

import com.melreria.modules.ejb.example.EmpEao;
import com.melreria.modules.ejb.example.EmpLogic;
import com.melreria.modules.ejb.example.Example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Each test runs on the example's rows inside a transaction that is rolled back afterwards.
 */
public abstract class ExampleTestSupport {

    private static EntityManagerFactory emf;

    protected EntityManager em;

    protected EmpEao eao;

    protected EmpLogic logic;

    @BeforeClass
    public static void createFactory() {
        if (emf == null) {
            emf = Persistence.createEntityManagerFactory("example");
        }
    }

    @Before
    public void seed() {
        // The eao and logic share this em, so flush, clear and detach in tests act on what both
        // see.
        em = emf.createEntityManager();
        eao = new EmpEao(em);
        logic = new EmpLogic(eao);
        em.getTransaction().begin();
        Example.seed(em);
    }

    @After
    public void rollback() {
        em.getTransaction().rollback();
        em.close();
    }

    // The entities' names in sorted order, for results whose order no query fixes.
    protected static String names(List<?> entities) {
        List<String> names = new ArrayList<String>();
        for (Object entity : entities) {
            // Concatenation turns a null name into "null", which sorts after the capitalised
            // names: [Ann, Bob, Cid, null].
            names.add(entity + "");
        }
        Collections.sort(names);
        return names.toString();
    }

    protected static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Arguments alternate key and value; a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
