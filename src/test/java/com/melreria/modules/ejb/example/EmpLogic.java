/*
 * Gives GenericLogicImpl for Emp the EmpEao passed in, which getGenericEao returns.
 */
package com.melreria.modules.ejb.example;

import com.melreria.modules.ejb.eao.GenericEao;
import com.melreria.modules.ejb.logic.GenericLogicImpl;

/**
 * 示例Service
 */
public class EmpLogic extends GenericLogicImpl<Emp, Long> {

    private final EmpEao eao;

    public EmpLogic(EmpEao eao) {
        this.eao = eao;
    }

    @Override
    protected GenericEao<Emp, Long> getGenericEao() {
        return eao;
    }
}
