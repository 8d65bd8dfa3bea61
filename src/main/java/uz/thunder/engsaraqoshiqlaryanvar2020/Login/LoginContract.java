package uz.thunder.engsaraqoshiqlaryanvar2020.Login;

import android.content.Context;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * Presenter and interactor declare the same parameter list, so arguments can be forwarded in
 * order.
 */
public interface LoginContract {

    /**
     * Extends MvpView so a Moxy presenter can drive it.
     */
    @OneExecution
    interface LoginView extends MvpView {

        void showProgress();

        void hideProgress();

        void onLoginSuccess(String user_id);

        void onLoginFailure(String string);

    }

    interface LoginPresenter {

        void login(Context context, String email, String password, int mode);

    }

    interface FirebaseInteractor {

        void initFirebaseCall(Context context, String email, String password, int mode);

    }

    interface onLoginListener {

        void onSuccess(String user_id);

        void onFailure(String string);

    }
}
