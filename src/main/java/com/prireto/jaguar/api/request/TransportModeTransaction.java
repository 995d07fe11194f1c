/*
 * A protection strategy transaction fixed to the transport mode strategy name, which it passes to
 * the superclass constructor; its headers are those of the superclass.
 */
package com.prireto.jaguar.api.request;

import com.squareup.okhttp.Headers;

public class TransportModeTransaction extends ProtectionStrategyTransaction {

    public TransportModeTransaction() {
        super("protectionStrategy_transportMode");
    }

    @Override
    protected void addHeaders(Headers.Builder headers) {
        super.addHeaders(headers);
    }
}
