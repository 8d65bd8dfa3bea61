/*
 * Watches one user's document in the "usersnew" Firestore collection and passes its "diamond"
 * count to the listener each time a snapshot arrives.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main

import android.content.Context

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore

class MainFirebaseInteractor(var listener: MainContract.onGetDataListener) : MainContract.FirebaseInteractor {

    override fun firebaseDiamondCall(context: Context, userId: String) {

        FirebaseFirestore.getInstance().collection("usersnew").document(userId).addSnapshotListener(EventListener { snapshot, e ->
            if (e != null) {
                // On a listener error, nothing reaches the listener.
                return@EventListener
            }
            if (snapshot != null && snapshot.exists()) {
                val diamond = snapshot.getLong("diamond")?.toInt()
                // A missing or non-numeric field yields null, so onSuccess is skipped.
                diamond?.let { listener.onSuccess(it) }
            }
        })
    }
}
