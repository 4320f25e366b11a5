// Stand-in for Fabric's Kit: a service (here only Crashlytics) that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
