/*
 * Server reply adding a list, empty until set, to BaseModel's code and error text.
 */
package com.norvetra.base.model;

import java.util.ArrayList;

public class BaseList<T> extends BaseModel {
    private ArrayList<T> list = new ArrayList<>();

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(ArrayList<T> list) {
        this.list = list;
    }
}
