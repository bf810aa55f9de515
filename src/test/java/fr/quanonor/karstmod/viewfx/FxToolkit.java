package fr.quanonor.karstmod.viewfx;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all the UI tests of the JVM, and runs code on its thread.
 */
public final class FxToolkit {

	/**
	 * Read and written only inside the synchronized start.
	 */
	private static boolean fStarted;

	private FxToolkit() {
	}

	public static synchronized void start() {
		if (!fStarted) {
			// Keeps the toolkit alive when a test closes its last window, so later tests can still
			// use it.
			Platform.setImplicitExit(false);
			CompletableFuture<Void> started = new CompletableFuture<>();
			// Platform.startup may be called only once per JVM, hence the fStarted flag.
			Platform.startup(() -> started.complete(null));
			started.join();
			fStarted = true;
		}
	}

	/**
	 * Runs pTask on the FX thread and returns its result, or rethrows what it threw.
	 */
	public static <T> T onFx(Callable<T> pTask) throws Exception {
		start();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(pTask.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		try {
			return result.get(60, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			// An Error such as AssertionError is not an Exception, so it stays wrapped in the
			// ExecutionException.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
