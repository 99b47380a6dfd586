/*
 * Abstract base giving each subclass an xUtils integer primary key column named id.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;

public abstract class EntityBase {

    @Id
    @NotNull
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
