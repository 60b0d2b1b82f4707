/*
 * Declares hooks for a loading flag, an error message and completion.
 */
package com.elrevex.enterprisehouse100.fragment;

public interface WelfareCallback {
    void setLoading(boolean isLoading);

    void showError(String message);

    void onDone();
}
