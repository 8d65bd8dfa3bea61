// Stand-in for the Firestore client (not served): part of a small in-memory document store, see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(getId(), firestore.documents.get(path));
    }

    /** Replaces the whole document with the map's entries. */
    public Task<Void> set(Object data) {
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            stored.put((String) entry.getKey(), FirebaseFirestore.normalize(entry.getValue()));
        }
        firestore.write(this, stored);
        return Tasks.forResult(null);
    }

    /** Changes one field of an existing document; a missing document fails, as in the real store. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> current = firestore.documents.get(path);
        if (current == null) return Tasks.forException(new FirebaseFirestoreException("no document " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        Map<String, Object> changed = new LinkedHashMap<>(current);
        if (value instanceof FieldValue) {
            Object old = current.get(field);
            value = (old instanceof Number ? ((Number) old).longValue() : 0L) + ((FieldValue) value).increment;
        }
        changed.put(field, FirebaseFirestore.normalize(value));
        firestore.write(this, changed);
        return Tasks.forResult(null);
    }

    void delete() {
        firestore.write(this, null);
    }

    /** The listener hears the document now and again after each change. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        firestore.listeners.computeIfAbsent(path, key -> new ArrayList<>()).add(listener);
        listener.onEvent(snapshot(), null);
        return new ListenerRegistration() {};
    }
}
