// Stand-in for the Firestore client (not served): part of a small in-memory document store, see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/** Collects writes; FirebaseFirestore.runTransaction applies them together. */
public class Transaction {
    public interface Function<T> {
        T apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<Runnable> writes = new ArrayList<>();

    /** Reads the document as it stands when the function runs. */
    public DocumentSnapshot get(DocumentReference reference) throws FirebaseFirestoreException {
        return reference.snapshot();
    }

    public Transaction set(DocumentReference reference, Object data) {
        writes.add(() -> reference.set(data));
        return this;
    }

    public Transaction delete(DocumentReference reference) {
        writes.add(reference::delete);
        return this;
    }
}
