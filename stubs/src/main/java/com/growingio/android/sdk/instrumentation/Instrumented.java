// Stand-in for GrowingIO's marker annotation (not served).
package com.growingio.android.sdk.instrumentation;

public @interface Instrumented {
}
