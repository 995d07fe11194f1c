package com.prireto.jaguar.feature.home;

/**
 * Makes the home screen's presenter.
 */
public final class HomePresenterFactory {
    private HomePresenterFactory() {
    }

    public static HomePresenter create() {
        return new HomePresenter();
    }
}
