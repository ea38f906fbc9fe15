// Stand-in for the Solnodor push SDK's background executor: runs each task on a new thread.
package com.solnodor.v8sdk.gcm.redirect.identifier.adid;

final class AsyncExecutor {
    static AsyncExecutor create() {
        return new AsyncExecutor();
    }

    void execute(Runnable task) {
        new Thread(task).start();
    }
}
