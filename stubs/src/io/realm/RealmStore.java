/*
 * Part of the Realm stand-in, written from this app's calls: the in-memory store behind a
 * configuration. Objects are copied in field by field (reflection), linked objects and lists too;
 * a class with a @PrimaryKey field keeps one object per key.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    static RealmStore of(RealmConfiguration configuration) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(configuration.getName(), name -> new RealmStore());
        }
    }

    synchronized <E extends RealmObject> List<E> rows(Class<E> clazz) {
        List<E> rows = new ArrayList<>();
        for (RealmObject row : table(clazz)) {
            rows.add(clazz.cast(row));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> E copyOrUpdate(E object) {
        if (object.store == this) {
            return object;
        }
        Class<? extends RealmObject> clazz = object.getClass();
        List<Field> fields = fields(clazz);
        RealmObject target = null;
        for (Field field : fields) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                Object key = read(field, object);
                for (RealmObject row : table(clazz)) {
                    if (Objects.equals(read(field, row), key)) {
                        target = row;
                        break;
                    }
                }
                break;
            }
        }
        // A class with no @PrimaryKey field always gets a new row here, where Realm's
        // copyToRealmOrUpdate throws for such a class.
        if (target == null) {
            target = newInstance(clazz);
            target.store = this;
            table(clazz).add(target);
        }
        for (Field field : fields) {
            write(field, target, managed(read(field, object)));
        }
        // The stored row itself is returned, so later field writes change the store at once, where
        // Realm throws outside a transaction.
        return (E) target;
    }

    /**
     * Rows that link to this object keep their reference, where Realm clears such links.
     */
    synchronized void delete(RealmObject object) {
        table(object.getClass()).removeIf(row -> row == object);
        object.store = null;
    }

    static Object valueOf(RealmObject row, String fieldName) {
        for (Field field : fields(row.getClass())) {
            if (field.getName().equals(fieldName)) {
                return read(field, row);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + row.getClass().getName());
    }

    private Object managed(Object value) {
        if (value instanceof RealmObject) {
            return copyOrUpdate((RealmObject) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(managed(element));
            }
            return list;
        }
        return value;
    }

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, key -> new ArrayList<>());
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Transient fields are copied too, though Realm never stores them.
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }
}
