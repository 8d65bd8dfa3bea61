/*
 * Adds a diamond amount to a user's Firestore document and keeps a local savedDiamond count in
 * step with the result. Success resets the stored count to 0, and failure stores the amount that
 * was not sent.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

class MainActivityFirebaseInteractor : MainActivityContract.MainActivityFirebaseInteractor {
    val sharedPrefFile = "sharedPreferenceNew"
    /**
     * Assigned only inside the success callback, so reading these fields before that throws.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    override fun firebaseCall(context:Context,diamond: Int, userId:String) {

        val docRef = FirebaseFirestore
            .getInstance().collection("usersnew").document(userId)

        // The increment is applied on the server, so the amount is added to whatever value the
        // document holds at that moment.
        docRef.update("diamond", FieldValue.increment(diamond.toLong())).addOnSuccessListener {

            sharedPreferences = context.getSharedPreferences(
                sharedPrefFile,
                Context.MODE_PRIVATE
            )
            editor = sharedPreferences.edit()
            // Cleared because the amount has reached the user document.
            editor.putInt("savedDiamond", 0 )
            editor.apply()
            editor.commit()    }
            .addOnFailureListener {
                // Kept in the local count, which the next bonus or a login adds to the user document
                context.getSharedPreferences(sharedPrefFile, Context.MODE_PRIVATE).edit().putInt("savedDiamond", diamond).apply()
            }
    }
}
