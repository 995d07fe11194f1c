/*
 * Stand-in for the ORM library that the app's models are built on (the first commit names it only
 * by an obfuscated package). A small working replacement: each model class gets a table in one
 * SQLite database, with a column for every simple public field (so that "vin = ?" and the like can
 * be queried with bound values) and the whole model as JSON.
 */
package com.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseHelper<T extends Model> {

    private static final String DATABASE_NAME = "models.db";
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    return super.hasIgnoreMarker(member) || !isRestorable(member.getRawType());
                }
            });

    /** Fields of a type that can't be built again from JSON (no no-argument constructor) are not stored. */
    static boolean isRestorable(Class<?> type) {
        Class<?> element = type.isArray() ? type.getComponentType() : type;
        if (element.isPrimitive() || element.isEnum() || element.isInterface() || Modifier.isAbstract(element.getModifiers())
                || element.getName().startsWith("java.")) {
            return true;
        }
        try {
            element.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static SQLiteDatabase database;
    private static File databaseFile;

    private final Context context;
    private final Class<T> type;
    private final String table;
    private final List<Field> columns = new ArrayList<>();

    private DatabaseHelper(Context context, Class<T> type) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.type = type;
        this.table = type.getName().replace('.', '_').replace('$', '_');
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && isSimple(field.getType())) {
                    columns.add(field);
                }
            }
        }
    }

    public static <T extends Model> DatabaseHelper<T> create(Context context, Class<T> type) {
        DatabaseHelper<T> helper = new DatabaseHelper<>(context, type);
        helper.open();
        return helper;
    }

    public static File getDatabaseFile(Context context) {
        return context.getDatabasePath(DATABASE_NAME);
    }

    /** Opens the database (again, if its file went away) and makes sure the table exists. */
    public void open() {
        File file = getDatabaseFile(context);
        synchronized (DatabaseHelper.class) {
            if (database == null || !database.isOpen() || !file.equals(databaseFile) || !file.exists()) {
                file.getParentFile().mkdirs();
                database = SQLiteDatabase.openOrCreateDatabase(file, null);
                databaseFile = file;
            }
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, _json TEXT");
        for (Field field : columns) {
            sql.append(", ").append(field.getName()).append(isText(field.getType()) ? " TEXT" : " NUMERIC");
        }
        database.execSQL(sql.append(')').toString());
    }

    public T parse(String json) {
        try {
            T model = MAPPER.readValue(json, type);
            model.setContext(context);
            return model;
        } catch (Exception e) {
            throw new ModelParseException("Unable to parse " + type.getSimpleName(), e);
        }
    }

    public <L extends EntityList<T>> L parseAs(String json, Class<L> listType) {
        try {
            L list = MAPPER.readValue(json, listType);
            list.setContext(context);
            return list;
        } catch (Exception e) {
            throw new ModelParseException("Unable to parse " + listType.getSimpleName(), e);
        }
    }

    public List<T> findAll() {
        return find(null, null);
    }

    public List<T> find(String where, String[] args) {
        open();
        List<T> result = new ArrayList<>();
        Cursor cursor = database.query(table, null, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public T first() throws DatabaseException {
        try {
            List<T> all = findAll();
            return all.isEmpty() ? null : all.get(0);
        } catch (RuntimeException e) {
            throw new DatabaseException("Unable to read " + type.getSimpleName(), e);
        }
    }

    public void delete(String where, String[] args) {
        open();
        database.delete(table, where, args);
    }

    public void deleteAll() {
        delete(null, null);
    }

    long save(T model) {
        open();
        ContentValues values = new ContentValues();
        values.put("_json", model.toJson());
        try {
            for (Field field : columns) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), value.toString());
                } else {
                    values.put(field.getName(), value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (model.getId() > 0) {
            values.put("_id", model.getId());
            database.replace(table, null, values);
            return model.getId();
        }
        return database.insert(table, null, values);
    }

    void delete(long id) {
        delete("_id = ?", new String[]{String.valueOf(id)});
    }

    private T read(Cursor cursor) {
        T model = parse(cursor.getString(cursor.getColumnIndex("_json")));
        try {
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (!cursor.isNull(index)) {
                    field.set(model, value(field.getType(), cursor.getString(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        model.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        return model;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, String text) {
        if (type == String.class) return text;
        if (type == boolean.class || type == Boolean.class) return !"0".equals(text);
        if (type == int.class || type == Integer.class) return (int) Double.parseDouble(text);
        if (type == long.class || type == Long.class) return (long) Double.parseDouble(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, text);
        return text;
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || type == Boolean.class
                || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.");
    }

    private static boolean isText(Class<?> type) {
        return type == String.class || type.isEnum();
    }

}
