/*
 * Binds GenericEaoImpl to Emp with Long ids and hands it the EntityManager passed to the
 * constructor instead of an injected one.
 */
package com.melreria.modules.ejb.example;

import com.melreria.modules.ejb.eao.GenericEaoImpl;

import javax.persistence.EntityManager;

/**
 * 示例EAO: Java SE中由调用方提供EntityManager (EJB中以@PersistenceContext注入)
 */
public class EmpEao extends GenericEaoImpl<Emp, Long> {

    private final EntityManager em;

    public EmpEao(EntityManager em) {
        this.em = em;
    }

    @Override
    public EntityManager getEm() {
        return em;
    }
}
