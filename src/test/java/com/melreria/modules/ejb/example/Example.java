/*
 * Seeds two departments and four employees. When run, it also prints a filtered list, a sorted
 * list, a JSON page and counts from the persistence unit named example.
 */
package com.melreria.modules.ejb.example;

import com.melreria.modules.commons.data.Page;
import com.melreria.modules.ejb.util.QueryMap;

import java.util.Arrays;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * 示例: 以Hibernate和内存H2代替EJB容器及其数据库
 */
public class Example {

    /**
     * 保存示例数据: Sales(Ann, Bob), Labs(Cid, 无名员工); 事务由调用方管理
     */
    public static void seed(EntityManager em) {
        Dept sales = new Dept("Sales");
        Dept labs = new Dept("Labs");
        // Departments are persisted first so the employees reference managed instances when they
        // are saved.
        em.persist(sales);
        em.persist(labs);
        new EmpEao(em).save(Arrays.asList(new Emp("Ann", sales), new Emp("Bob", sales), new Emp("Cid", labs),
                new Emp(null, labs)));
        // Flushing writes the rows and clearing detaches them, so later reads load from the
        // database.
        em.flush();
        em.clear();
    }

    public static void main(String[] args) {
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("example");
        EntityManager em = emf.createEntityManager();
        em.getTransaction().begin();
        seed(em);
        em.getTransaction().commit();

        EmpLogic logic = new EmpLogic(new EmpEao(em));
        QueryMap<Emp> search = new QueryMap<Emp>();
        search.put("dept_name", "LIKE", "Sal");
        System.out.println("LIKE_dept_name=Sal: " + logic.findAll(search));
        System.out.println("sorted name,asc,NULLS_LAST: " + logic.findAll("name,asc,NULLS_LAST"));
        // Page 1 of size 2 serializes two rows together with the total of 4.
        System.out.println("page 1, size 2, as JSON: " + logic.findAll4Json(new Page<Emp>(1, 2)));
        System.out.println("count: " + logic.count() + ", count LIKE_dept_name=Sal: " + logic.count(search));
        em.close();
        emf.close();
    }
}
