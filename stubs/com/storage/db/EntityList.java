/*
 * Stand-in for the ORM library's list wrapper (see DatabaseHelper): a parsed reply that holds
 * models in a collection or array field; save() stores each of them.
 */
package com.storage.db;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public abstract class EntityList<T extends Model> {

    private transient Context context;

    void setContext(Context context) {
        this.context = context;
        for (Model model : models()) {
            model.setContext(context);
        }
    }

    public void save() {
        for (Model model : models()) {
            model.save(context);
        }
    }

    private List<Model> models() {
        List<Model> models = new ArrayList<>();
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(this);
                if (value instanceof Model[]) {
                    models.addAll(Arrays.asList((Model[]) value));
                } else if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof Model) models.add((Model) item);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return models;
    }
}
