/*
 * Loads a user's profile from the usersnew collection and applies one-field edits to it, reporting
 * results and failures to the listener given at construction. A load stores the application
 * context that later failure messages read. An edit first updates the user document. A password
 * edit then copies the value into the login document keyed by the old phone. A phone edit moves
 * that login document to the new number inside a transaction, and puts the old phone back on the
 * user document if the move fails.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Profile

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.User

class ProfileFirebaseInteractor(var listener: ProfileContract.onGetDataListner): ProfileContract.FirebaseInteractor {
    // Kept from the profile's load, which comes before any change, for the changes' failure messages
    lateinit var context: Context

    override fun initFirebaseCall(context: Context, userId: String) {
        // Stored as the application context, which outlives the caller's screen; the edit path
        // reads it for its failure messages.
        this.context = context.applicationContext
        FirebaseFirestore.getInstance().collection("usersnew").document(userId).get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot>{
            override fun onSuccess(it: DocumentSnapshot) {
                // Firestore's toObject yields null for a document that does not exist, so an
                // unknown id reaches the listener as a null user.
                val user = it.toObject(User::class.java)
                Log.d("firebaseCall",userId)
                listener.onSuccess(user)
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
                listener.onFailure(context.getString(R.string.wrong))
            }
        })
    }

    /**
     * type names the user-document field to set, and phone is the number the login document is
     * keyed under before the change; the login collection is touched only for the password and
     * phone types.
     */
    override fun initFiebaseChangeUser(userId: String, phone: String, input: String, type: String) {
        FirebaseFirestore.getInstance().collection("usersnew").document(userId).update(type, input).addOnSuccessListener(object : OnSuccessListener<Void>{
            override fun onSuccess(it: Void?) {
                // Runs only after the user document has accepted the new value, so when that first
                // update fails neither collection is written.
                if (type=="password"){
                    FirebaseFirestore.getInstance().collection("login").document(phone).update("password",input).addOnSuccessListener(object
                        : OnSuccessListener<Void>{
                        override fun onSuccess(it: Void?) {
                            listener.onChangeSuccess(input, type)
                        }
                    }).addOnFailureListener(object : OnFailureListener{
                        override fun onFailure(it: Exception) {
                            // At this point the user document already holds the new password,
                            // while the login document keeps the old one.
                            listener.onFailure(context.getString(R.string.wrong))
                        }
                    })
                }else if (type=="phone"){
                    // Move the login document from the old phone key to the new one
                    FirebaseFirestore.getInstance().collection("login").document(phone).get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot>{
                        override fun onSuccess(it: DocumentSnapshot) {
                            // Only id and password are copied to the new key, so any other field
                            // of the old login document is left behind; a missing document gives
                            // null for both.
                            val map = hashMapOf("id" to  it.get("id"), "password" to it.get("password"))

                            val db =  Firebase.firestore
                            val newRef = db.collection("login").document(input)
                            val oldRef = db.collection("login").document(phone)

                            // Doing the check, the write and the delete in one transaction means
                            // the new key is created and the old one removed together, or neither
                            // happens.
                            db.runTransaction(object : Transaction.Function<Transaction> {
                                override fun apply(it: Transaction): Transaction {
                                    // A number with a login is taken: another account's, or this one's own when unchanged
                                    if (it.get(newRef).exists()) throw FirebaseFirestoreException("login $input exists", FirebaseFirestoreException.Code.ALREADY_EXISTS)
                                    it.set(newRef, map)
                                    it.delete(oldRef)
                                    return it
                                }

                            }).addOnSuccessListener(object: OnSuccessListener<Transaction>{
                                override fun onSuccess(p0: Transaction?) {
                                    listener.onChangeSuccess(input, type)
                                }
                            }).addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(p0: Exception) {
                                    // A failed read and a failed transaction both end here, with
                                    // the user document already holding the new number.
                                    phoneNotMoved(userId, phone)
                                }
                            })
                        }
                    }).addOnFailureListener(object : OnFailureListener{
                        override fun onFailure(it: Exception) {
                            phoneNotMoved(userId, phone)
                        }
                    })
                }else{
                    // Any other field lives only on the user document, so the first update alone
                    // completes the change.
                    listener.onChangeSuccess(input, type)
                }
            }
        }).addOnFailureListener(object : OnFailureListener{
            override fun onFailure(it: Exception) {
                listener.onFailure(context.getString(R.string.wrong))
            }
        })

    }

    // The login record stays under the old number, so the user document takes that number back
    fun phoneNotMoved(userId: String, phone: String) {
        // The listener is told of the failure without waiting for this update to finish.
        FirebaseFirestore.getInstance().collection("usersnew").document(userId).update("phone", phone)
        listener.onFailure(context.getString(R.string.wrong))
    }

}
