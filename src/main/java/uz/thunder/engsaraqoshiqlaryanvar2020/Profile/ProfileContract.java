package uz.thunder.engsaraqoshiqlaryanvar2020.Profile;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

import uz.thunder.engsaraqoshiqlaryanvar2020.User;

public interface ProfileContract {

    @OneExecution
    interface ProfileView extends MvpView {

        void onUserSuccess(User user);

        void onUserChangeSuccess(String email, String password);

        void onUserFailure(String string);
    }

    interface ProfilePresenter {

        void getUser(Context context, String email);

        void changeUserData(String email, String password, String name, String surname);
    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String email);

        /**
         * Same four Strings in the same order as ProfilePresenter.changeUserData, but without a
         * Context.
         */
        void initFiebaseChangeUser(String email, String password, String name, String surname);
    }

    interface onGetDataListner {

        void onSuccess(User user);

        /**
         * Order here is token then email, while onUserChangeSuccess takes email then password, so
         * match by meaning when forwarding.
         */
        void onChangeSuccess(String token, String email);

        void onFailure(String message);

    }
}
