package com.dalrivio.publik.model.bean;

import java.io.Serializable;

/**
 * One category of a server list (templates, transitions ...): its id, which the list's items are
 * asked for by, and the name its tab shows.
 */
public class TypeBean implements Serializable {

    private String id;
    private String name;

    public TypeBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
