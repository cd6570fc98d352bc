/*
 * Groups a list of cloud effect entries under one TypeBean. The type is fixed by the constructor.
 * The list stays null until setItems stores the given reference.
 */
package com.dalrivio.publik.model;

import com.dalrivio.camera.model.CloudEffectInfo;
import com.dalrivio.publik.model.bean.TypeBean;

import java.util.List;

public class TypedItemList<E extends CloudEffectInfo> {

    private List<E> items;

    private TypeBean type ;

    public TypedItemList(TypeBean type) {
        this.type= type;
    }

    public List<E> getItems() {
        return items;
    }

    public TypeBean getType() {
        return type;
    }

    public void setItems(List<E> items) {
        this.items = items;
    }
}
