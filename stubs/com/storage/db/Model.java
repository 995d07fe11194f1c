/*
 * Stand-in for the ORM library's model base class (see DatabaseHelper): a model knows the context
 * it was read or parsed in, so that save() and delete() reach its table.
 */
package com.storage.db;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class Model {

    private transient Context context;
    private transient long id;

    /** Not a property of the model: a model that a caller parses with its own mapper has none. */
    @JsonIgnore
    public void setContext(Context context) {
        this.context = context;
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public boolean isSaved() {
        return id > 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save() {
        if (context == null) {
            throw new IllegalStateException("No context to save " + getClass().getSimpleName());
        }
        id = DatabaseHelper.create(context, (Class) getClass()).save(this);
    }

    public void save(Context context) {
        setContext(context);
        save();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void delete() {
        if (context != null && isSaved()) {
            DatabaseHelper.create(context, (Class) getClass()).delete(id);
            id = 0;
        }
    }

    public String toJson() {
        try {
            return DatabaseHelper.MAPPER.writeValueAsString(this);
        } catch (Exception e) {
            throw new ModelParseException("Unable to write " + getClass().getSimpleName(), e);
        }
    }
}
