/*
 * Declares the profile screen's contract for two operations: loading a User by id and changing one
 * field of a user's data. Each goes from presenter to interactor with matching arguments, and one
 * listener reports both results and a shared failure message.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Profile;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

import uz.thunder.engsaraqoshiqlaryanvar2020.User;

public interface ProfileContract {

    @OneExecution
    interface ProfileView extends MvpView {

        void onUserSuccess(User user);

        void onUserChangeSuccess(String input, String type);

        void onUserFailure(String message);
    }

    interface ProfilePresenter {

        void getUser(Context context, String userId);

        /**
         * Unlike getUser, this takes no Context, and its four Strings pass in the same order to
         * initFiebaseChangeUser.
         */
        void changeUserData(String userId, String phone, String input, String type);
    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String userId);

        void initFiebaseChangeUser(String userId, String phone, String input, String type);
    }

    interface onGetDataListner {

        void onSuccess(User user);

        void onChangeSuccess(String input, String type);

        void onFailure(String message);

    }
}
