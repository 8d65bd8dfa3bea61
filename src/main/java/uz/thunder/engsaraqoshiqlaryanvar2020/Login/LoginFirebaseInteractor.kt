/*
 * Checks a phone and password against a Firestore login record. On a match it adds the locally
 * held diamonds to the linked user document and then passes the user id to the listener. Every
 * failure path reports a localized message to the listener instead.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Login

import android.content.Context

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

import uz.thunder.engsaraqoshiqlaryanvar2020.R

class LoginFirebaseInteractor(var listener: LoginContract.onLoginListener) : LoginContract.FirebaseInteractor {

    var firebase: FirebaseFirestore = FirebaseFirestore.getInstance()

    /**
     * Set only after a password match, from the id field of the login record.
     */
    var userId:String = ""
    override fun initFirebaseCall(context: Context,phone: String, password: String, savedDiamond: Int) {

        // The phone number is the login document's key.
        val docRef = firebase.collection("login").document(phone)

        docRef.get().addOnSuccessListener { documentSnapshot ->

            val myPassword = documentSnapshot["password"].toString()

            if (myPassword == password) {
                userId = documentSnapshot["id"].toString()
                // The increment is applied on the server, so a savedDiamond of 0 leaves the count
                // as it is. Firestore update fails when the user document does not exist, which
                // leads to the failure branch.
                firebase.collection("usersnew").document(userId).update("diamond", FieldValue.increment(savedDiamond.toLong()))
                    .addOnSuccessListener {
                        listener.onSuccess(userId)
                    }
                    .addOnFailureListener{
                            listener.onFailure(context.getString(R.string.wrong))
                    }
            } else{
                listener.onFailure(context.getString(R.string.wrong))
            }

        }
            .addOnFailureListener {
                // Reached when the read itself fails. A missing login document is still a
                // successful read, with empty fields.
                listener.onFailure(context.getString(R.string.wrongaccount))
            }
    }
}
