/*
 * Declares how the second main screen loads music: getMusics on the presenter leads to
 * rawMusicCall on the builder, and the music list returns through the listener.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020.Main.MainTwo;

import android.content.Context;

import java.util.List;

import moxy.MvpView;

import uz.thunder.engsaraqoshiqlaryanvar2020.ItemMusic;

public interface MainTwoContract {

    /**
     * Unlike the other views here, this one has no OneExecution annotation, and it declares no
     * counterpart to the listener's onFailure.
     */
    interface MainTwoView extends MvpView{

        void showProgress();

        void hideProgress();

        void onMusicSuccess(List<ItemMusic> musicList);

    }

    interface MainTwoPresenter {

        void getMusics(Context context);
    }

    interface Builder{

        void rawMusicCall(Context context);
    }

    interface Listener{

        void onSuccess(List<ItemMusic> musicList);

        void onFailure();

    }

}
