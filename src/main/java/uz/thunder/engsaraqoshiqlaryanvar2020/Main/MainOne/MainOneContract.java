/*
 * Declares how the first main screen loads its music list: getMusics on the presenter leads to
 * hardwareCall on the interactor with the same context, and the listener's onSuccess and onFailure
 * line up with the view's onMusicSuccess and onMusicFailure.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainOne;

import android.content.Context;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic;

public interface MainOneContract {

    @OneExecution
    interface MainOneView extends MvpView {

        /**
         * The view also has showNoMusic and hideProgress, with no listener counterpart and no
         * showProgress.
         */
        void showNoMusic();

        void hideProgress();

        void onMusicSuccess(List<ItemMusic> musicList);

        void onMusicFailure();
    }

    interface MainOnePresenter {

        void getMusics(Context context);
    }

    interface HardwareInteractor {

        void hardwareCall(Context context);
    }

    interface onGetMusicListener {

        void onSuccess(List<ItemMusic> musicList);

        void onFailure();
    }
}
