// Stand-in for the GrowingIO analytics SDK (com.growingio), written for this app: reports nothing.
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
