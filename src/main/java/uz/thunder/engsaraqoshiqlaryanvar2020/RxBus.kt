/*
 * Process-wide event bus built on three RxJava PublishSubjects: one for Int arrays, one for
 * "Resent" Int arrays and one for Int diamond values. Each publish method pushes to its subject,
 * and the matching listen method exposes that subject. Subscribers receive only events emitted
 * after they subscribe.
 */
package uz.thunder.engsaraqoshiqlaryanvar2020

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus private constructor() {

    private val publisher = PublishSubject.create<Array<Int>>()
    private val publisherResent = PublishSubject.create<Array<Int>>()
    private val publishDiamond = PublishSubject.create<Int>()

    fun publish(event: Array<Int>) {
        publisher.onNext(event)
    }
    fun publishResent(event: Array<Int>) {
        publisherResent.onNext(event)
    }

    fun publishDiamond(event: Int) {
        publishDiamond.onNext(event)
    }

    // Listen should return an Observable and not the publisher
    fun listen(): Observable<Array<Int>> {
        return publisher
    }
    fun listenResent(): Observable<Array<Int>> {
        return publisherResent
    }
    fun listenDiamond(): Observable<Int> {
        return publishDiamond
    }

    companion object {
        private var mInstance: RxBus? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): RxBus {
                if (mInstance == null) {
                    mInstance = RxBus()
                }
                return mInstance as RxBus
            }
    }
}
