/*
 * Called by CancelOrderDialog after the server confirms a cancellation.
 */
package com.elrevex.enterprisehouse100.unified.cancel;

public interface CancelOrderListener {
    void onCancel();
}
