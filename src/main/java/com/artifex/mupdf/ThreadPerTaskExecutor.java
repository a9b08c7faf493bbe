/*
 * Runs each submitted task on a new thread of its own, with no pooling or queueing.
 */
package com.artifex.mupdf;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {

	public ThreadPerTaskExecutor() {
	}

	@Override
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
