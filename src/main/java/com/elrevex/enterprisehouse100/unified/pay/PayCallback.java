package com.elrevex.enterprisehouse100.unified.pay;

/**
 * Told which way of paying was picked in ChoicePayTypeDialog.
 */
public interface PayCallback {
    void onPayTypeSelected(String payType, String cardNo);
}
