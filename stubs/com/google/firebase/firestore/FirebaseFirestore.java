// Stand-in for the Firestore client (not served): a small in-memory document store with only the
// members this app calls. Results come back as Tasks of the served play-services-tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** Runs the function at once; its writes are applied together, and only if it returns. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        Transaction transaction = new Transaction();
        try {
            T result = function.apply(transaction);
            for (Runnable write : transaction.writes) write.run();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    void write(DocumentReference reference, Map<String, Object> data) {
        if (data == null) documents.remove(reference.path);
        else documents.put(reference.path, data);
        List<EventListener<DocumentSnapshot>> watching = listeners.get(reference.path);
        if (watching == null) return;
        DocumentSnapshot snapshot = reference.snapshot();
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(watching)) listener.onEvent(snapshot, null);
    }

    /** Stores numbers as the real store does: whole numbers as Long, others as Double. */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }
}
