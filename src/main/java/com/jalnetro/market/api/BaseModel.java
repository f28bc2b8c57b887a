/*
 * Base for the request classes: a subclass passes a lambda that picks one ApiService call, and
 * request subscribes to it on the io scheduler, observes on the main thread and stops at the
 * activity's DESTROY event.
 */
package com.jalnetro.market.api;

import com.jalnetro.market.base.classes.IBasePresenter;
import com.jalnetro.plugins.original.utils.EnvConfiguration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * A model sends one request on the io thread and delivers the answer to the observer on the main
 * thread, until the presenter's activity is destroyed.
 */
public abstract class BaseModel<T> {

    protected void request(IBasePresenter<?> presenter, Observer<T> observer, Function<ApiService, Observable<T>> call) {
        ApiService apiService = EnvConfiguration.getInstance().apiService;
        Observable<T> observable;
        try {
            // A missing service, or a lambda that throws, becomes an error Observable, so failures
            // always reach observer.onError rather than the caller.
            observable = apiService == null ? Observable.<T>error(new IllegalStateException("API host not set"))
                    : call.apply(apiService);
        } catch (Exception e) {
            observable = Observable.error(e);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(presenter.getRxAppCompatActivity().<T>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(observer);
    }
}
