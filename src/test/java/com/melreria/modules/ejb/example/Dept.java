/*
 * Maps a department with a generated identity id and a name; emps is the inverse side of Emp.dept.
 */
package com.melreria.modules.ejb.example;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * 示例实体: 部门, emps供SIZE查询使用
 */
@Entity
public class Dept {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    /**
     * JsonIgnore leaves emps out when a dept is written inside an employee's JSON, so writing
     * never cycles back through emps.
     */
    @JsonIgnore
    @OneToMany(mappedBy = "dept")
    private List<Emp> emps;

    public Dept() {
    }

    public Dept(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Emp> getEmps() {
        return emps;
    }
}
