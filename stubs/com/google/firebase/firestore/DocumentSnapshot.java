// Stand-in for the Firestore client (not served): part of a small in-memory document store, see FirebaseFirestore.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    @Nullable
    public Long getLong(String field) {
        // A value that is not a number gives null here, while Firestore throws.
        Object value = get(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** Fills a new instance's fields of the same names; null when the document does not exist. */
    @Nullable
    public <T> T toObject(Class<T> type) {
        if (data == null) return null;
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Only this class's own declared fields are set, private ones too, while Firestore
            // maps public fields and setters, inherited ones included.
            for (Field field : type.getDeclaredFields()) {
                Object value = data.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())) continue;
                if (value instanceof Number) {
                    Number number = (Number) value;
                    if (field.getType() == int.class || field.getType() == Integer.class) value = number.intValue();
                    else if (field.getType() == long.class || field.getType() == Long.class) value = number.longValue();
                    else if (field.getType() == double.class || field.getType() == Double.class) value = number.doubleValue();
                }
                field.setAccessible(true);
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + id + " to " + type.getName(), e);
        }
    }
}
