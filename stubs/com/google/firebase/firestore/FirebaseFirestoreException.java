// Stand-in for the Firestore client (not served): part of a small in-memory document store, see FirebaseFirestore.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { NOT_FOUND, ALREADY_EXISTS }

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
    }
}
