/*
 * Declares the bonus flow that adds diamonds for a user: presenter and interactor take the same
 * context, amount and user id in that order, and the listener's onSuccess corresponds to the
 * view's onBonusSuccess.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020;

import android.content.Context;

public class MainActivityContract {

    protected interface MainActivityViewMVP {
        void onBonusSuccess();
    }

    interface MainActivityPresenter {

        void addDiamond(Context context, int diamond, String userId);
    }

    interface MainActivityFirebaseInteractor {

        void firebaseCall(Context context, int diamond, String userId);
    }

    interface onSetDiamondSuccess {

        void onSuccess();
    }
}
