/*
 * Pairs a name with an id; the constructor takes id first, then name.
 */
package com.k12.teacher.bean;

public class CityBean {

    public String name;
    public String id;

    public CityBean(String id, String name){
        this.name = name;
        this.id = id;
    }
}
