package uz.thunder.engsaraqoshiqlaryanvar2020.Registration;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface RegistrationContract {

    @OneExecution
    interface RegistrationView extends MvpView {

        void showProgress();

        void hideProgress();

        void onRegistrationSuccess(String user_id);

        void onRegistrationFailure(String message);

    }

    interface RegistrationPresenter {

        /**
         * Presenter and interactor share this order, and every argument but mode is a String, so
         * swapped arguments still compile.
         */
        void register(Context context, String name, String surname, String email, String password, int mode);
    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String name, String surname, String email, String password, int mode);

    }

    interface onRegistrationListener {

        void onSuccess(String user_id);

        void onFailure(String message);

    }
}
