/*
 * Declares how the ranking screen loads its users: getUsers on the presenter leads to
 * initUserFirebaseCall on the interactor with the same context. The listener then reports either a
 * message with the user list or a failure message.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Rank;

import android.content.Context;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

import uz.thunder.engsaraqoshiqlaryanvar2020.User;

public interface RankContract {

    @OneExecution
    interface RankView extends MvpView {

        void showProgress();

        void hideProgress();

        /**
         * Carries a message with the list, matching onUserSuccess argument for argument.
         */
        void onGetUserDataSuccess(String message, List<User> users);

        void onGetUserDataFailure(String message);

        /**
         * Takes a tab position; no method in the presenter or listener corresponds to it.
         */
        void changeTab(int position);
    }

    interface RankPresenter {

        void getUsers(Context context);

    }

    interface FirebaseInteractor {

        void initUserFirebaseCall(Context context);

    }

    interface onGetDataListener {

        void onUserSuccess(String message, List<User> users);

        void onUserFailure(String message);

    }
}
