/*
 * Declares the sign-up contract: the view calls register, and the presenter passes the same six
 * values to the interactor's initFirebaseCall. The listener then returns a user id on success or a
 * message on failure, mirroring the view's two callbacks.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Registration;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface RegistrationContract {

    /**
     * OneExecution has Moxy run each command once rather than replay it to a view that attaches
     * later.
     */
    @OneExecution
    interface RegistrationView extends MvpView {

        void showProgress();

        void hideProgress();

        void onRegistrationSuccess(String userId);

        void onRegistrationFailure(String message);

    }

    interface RegistrationPresenter {

        /**
         * Presenter and interactor share this order, and every argument but diamond is a String, so
         * swapped arguments still compile.
         */
        void register(Context context, String firstName, String secondName, String phone, String password, int diamond);
    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String firstName, String secondName, String phone, String password, int diamond);

    }

    interface onRegistrationListener {

        void onSuccess(String userId);

        void onFailure(String message);

    }
}
