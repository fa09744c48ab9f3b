/*
 * Keeps the attached view, set by attachView or subclasses, and a CompositeDisposable for subclass
 * subscriptions; detachView uses clear(), which disposes them but leaves the container reusable
 * for a later attach.
 */
package queq.hospital.room.common

import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V : View> : Presenter<V> {
    override fun detachView() {
        compositeDisposable.clear()
    }

    var view: V? = null
        protected set

    protected val compositeDisposable = CompositeDisposable()

    /**
     * Check if the view is attached.
     */
    protected val isViewAttached: Boolean
        get() = view != null

    override fun attachView(view: V) {
        this.view = view
    }
}
