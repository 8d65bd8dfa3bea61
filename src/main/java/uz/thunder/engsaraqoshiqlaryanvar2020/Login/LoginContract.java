/*
 * Declares the login flow's contract types: the view asks the presenter to log in, and the
 * presenter's arguments match the interactor's call one for one. Results return through a listener
 * whose callbacks mirror the view's success and failure methods.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Login;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface LoginContract {

    /**
     * With OneExecution, Moxy runs each view command once and does not replay it to a view that
     * attaches later.
     */
    @OneExecution
    interface LoginView extends MvpView {

        void showProgress();

        void hideProgress();

        void onLoginSuccess(String userId);

        void onLoginFailure(String message);

    }

    interface LoginPresenter {

        void login(Context context, String phone, String password, int savedDiamond);

    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String phone, String password, int savedDiamond);

    }

    interface onLoginListener {

        void onSuccess(String userId);

        void onFailure(String message);

    }
}
