/*
 * Creates transactions through the RoboGuice injector of the injected Context, so each returned
 * instance has its @Inject fields, such as transport, preferences and context, filled in. The
 * factory is scoped to one instance per context.
 */
package com.prireto.jaguar.api.request;

import android.content.Context;

import com.google.inject.Inject;
import com.prireto.jaguar.api.contracts.ServiceFactory;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

@ContextSingleton
public class TransactionFactory implements ServiceFactory {

    TransactionFactory() {

    }

    @Inject
    Context context;

    @Override
    public Transaction createService(Class<? extends Transaction> arg) {

        // Asks the injector for the given class, which injects that class's @Inject fields.
        return RoboGuice.getInjector(context).getInstance(arg);
    }
}
