/*
 * Loads ranking users from the Firestore collection "usersnew" and reports them to the listener
 * passed in at construction. Results collect in userList, which lasts as long as this interactor.
 * When the list is non-empty, a call replies at once with the same list and runs no query;
 * otherwise the reply comes later, from a Firestore callback.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Rank

import android.content.Context
import android.util.Log

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

import uz.thunder.engsaraqoshiqlaryanvar2020.R
import uz.thunder.engsaraqoshiqlaryanvar2020.User

class RankFirebaseInteractor(var listener: RankContract.onGetDataListener) : RankContract.FirebaseInteractor {
    /**
     * Filled only in the success listener. A query that returns no documents leaves it empty, so
     * the next call queries again.
     */
    var userList:ArrayList<User> = ArrayList()
    override fun initUserFirebaseCall(context: Context) {
        // Top ten users by diamonds; cached after the first successful load
        if (userList.size == 0) FirebaseFirestore.getInstance().collection("usersnew")
            .orderBy("diamond", Query.Direction.DESCENDING)
            .limit(10L)
            .get()
            .addOnSuccessListener { querySnapshot ->
                Log.d("firebaseCall", "calling")
                for (documentSnapshot in querySnapshot) {
                    // Each document is mapped onto User by field name.
                    userList.add(documentSnapshot.toObject(User::class.java))
                }
                listener.onUserSuccess("Success", userList)
            }
            .addOnFailureListener {
                // The view gets the localized R.string.wrong text, not the exception's message.
                listener.onUserFailure(context.getString(R.string.wrong))
            }
        else listener.onUserSuccess("Success", userList)
    }
}
