// Stand-in for the Firestore client (not served): part of a small in-memory document store, see FirebaseFirestore.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore firestore, String path, String orderField, Direction direction, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    /** Like the real store, ordering by a field leaves out the documents that lack it. */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit);
    }

    /**
     * Any limit is accepted here, while Firestore throws for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, orderField, direction, limit);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith(path + "/") || key.indexOf('/', path.length() + 1) >= 0) continue;
            if (orderField != null && !(entry.getValue().get(orderField) instanceof Comparable)) continue;
            found.add(new QueryDocumentSnapshot(key.substring(path.length() + 1), entry.getValue()));
        }
        if (orderField != null) {
            // Values of different types throw here, while Firestore orders them by type.
            found.sort((a, b) -> ((Comparable) a.get(orderField)).compareTo(b.get(orderField)));
            if (direction == Direction.DESCENDING) java.util.Collections.reverse(found);
        }
        return Tasks.forResult(new QuerySnapshot(found.subList(0, (int) Math.min(limit, found.size()))));
    }
}
