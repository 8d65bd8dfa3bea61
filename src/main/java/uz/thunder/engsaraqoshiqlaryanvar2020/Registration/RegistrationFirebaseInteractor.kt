/*
 * Registers a user in Firestore in three chained asynchronous steps: a read of the phone's login
 * document, an add to the usersnew collection, then a set of that login document. Each step starts
 * only inside the previous step's success callback. Each path through the chain ends in exactly
 * one call to the listener's onSuccess or onFailure, and every failure reports the same string
 * resource.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Registration

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import uz.thunder.engsaraqoshiqlaryanvar2020.R

class RegistrationFirebaseInteractor(var listener: RegistrationContract.onRegistrationListener) :
    RegistrationContract.FirebaseInteractor {
    override fun initFirebaseCall(
        context: Context,
        firstName: String,
        secondName: String,
        phone: String,
        password: String,
        diamond: Int,
    ) {
        // The new user document starts with visible set to false and carries the diamond count
        // passed in by the caller, so locally earned diamonds move into the account.
        val user = hashMapOf(
            "firstName" to firstName,
            "secondName" to secondName,
            "phone" to phone,
            "password" to password,
            "diamond" to diamond,
            "visible" to false,
        )

        // A phone that already has a login belongs to another account: refused before anything is
        // written
        FirebaseFirestore.getInstance().collection("login").document(phone).get().addOnSuccessListener { existing ->
            if (existing.exists()) {
                listener.onFailure(context.getString(R.string.wrong))
                return@addOnSuccessListener
            }
            FirebaseFirestore.getInstance()
                .collection("usersnew").add(user)
                .addOnSuccessListener {
                    // Firestore generates this id for the added document; it becomes the user's id
                    // handed back through onSuccess.
                    val userId = it.id
                    // Login entry keyed by phone number, pointing at the new user document
                    val logInMap = hashMapOf(
                        "id" to userId,
                        "password" to password,
                    )
                    // The login document's id is the phone number itself, so a later registration
                    // with the same phone finds it in the existence check and is refused.
                    FirebaseFirestore.getInstance()
                        .collection("login")
                        .document(phone).set(logInMap)
                        .addOnSuccessListener {
                            listener.onSuccess(userId)
                        }.addOnFailureListener {
                            listener.onFailure(context.getString(R.string.wrong))
                        }
                }.addOnFailureListener {
                    listener.onFailure(context.getString(R.string.wrong))
                }
        }.addOnFailureListener {
            listener.onFailure(context.getString(R.string.wrong))
        }
    }
}
