/*
 * Runnable that adds expire() as a second hook beside run().
 */
package com.renroro.app.reader.inface.impls;

public interface TimedRunnable extends Runnable {

    public void expire();
}
