/*
 * Forwards every Strategy call to each strategy added so far, in the order they were added, so one
 * start, stop, intent or listener reaches all of them.
 */
package com.cyvovel.service.strategy;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CompositeStrategy implements Strategy {

    private List<Strategy> strategies = new ArrayList<>();

    public void addStrategy(Strategy strategy) {
        strategies.add(strategy);
    }

    @Override
    public void stop() {
        for (Strategy s : strategies) {
            s.stop();
        }
    }

    @Override
    public void start() {
        for (Strategy s : strategies) {
            s.start();
        }
    }

    @Override
    public void handleIntent(Intent i) {
        for (Strategy s : strategies) {
            s.handleIntent(i);
        }
    }

    /**
     * Only strategies already added receive this listener; a strategy added afterwards keeps
     * whatever listener it had.
     */
    @Override
    public void setListener(Listener listener) {
        for (Strategy s : strategies) {
            s.setListener(listener);
        }
    }

}
