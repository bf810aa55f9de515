/*
 * Watches the file named by a StringProperty and runs a callback when that file is modified. Each
 * time the property changes to an existing path, the previous watch is closed and a new
 * WatchService is registered on the file's parent directory. A pooled thread then polls it every 2
 * seconds. The callback runs on that pooled thread, not the JavaFX thread. Calling stop ends the
 * loop at its next check.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.StringProperty;

public class Watcher {
	/**
	 * Set by stop and cleared for each new path. The polling loop checks it.
	 */
	private boolean fStopped;
	private ExecutorService fExecutorService = null;
	private WatchService fWatchService = null;

	public Watcher(final StringProperty pPathnameProperty, final Runnable pRunnable) throws Exception {
		// Only changes are watched, so the property's value at construction is ignored until it
		// changes.
		pPathnameProperty.addListener((obs, oldV, newV) -> {
			// Check that the file path is relevant
			// Paths that do not exist are ignored, and any previous watch stays active.
			if (newV != null && new File(newV).exists()) {
				try {
					stopServices(fExecutorService, fWatchService);
					fStopped = false;
					fExecutorService = Executors.newCachedThreadPool();
					final FileSystem fs = FileSystems.getDefault();
					fWatchService = fs.newWatchService();
					// Local copies let this loop shut down its own services, not those of a later
					// path.
					final ExecutorService executorService = fExecutorService;
					final WatchService watchService = fWatchService;
					// Maps each key to its directory, so that an event's relative file name can be
					// resolved.
					final Map<WatchKey, Path> keys = new ConcurrentHashMap<>();
					fExecutorService.submit(() -> {
						while (!fStopped && !Thread.interrupted()) {
							WatchKey key;
							try {
								// The timeout lets the loop recheck fStopped at least every 2
								// seconds.
								key = watchService.poll(2, TimeUnit.SECONDS);
							} catch (InterruptedException | ClosedWatchServiceException e1) {
								break;
							}
							if (key == null) {
								continue;
							}
							Path path = keys.get(key);
							for (WatchEvent<?> watchEvent : key.pollEvents()) {
								// only react to changes of the watched file itself
								if (path.resolve((Path) watchEvent.context())
										.equals(fs.getPath(pPathnameProperty.get()))) {
									pRunnable.run();
								}
							}
							// Resetting re-arms the key. It becomes invalid when the directory can
							// no longer be watched.
							boolean valid = key.reset();
							if (!valid) {
								keys.remove(key);
								if (keys.isEmpty()) {
									break;
								}
							}
						}
						stopServices(executorService, watchService);
					});
					// WatchService works on directories, so the parent is registered. For
					// /data/model.xml that is /data.
					register(fs.getPath(pPathnameProperty.get()).getParent(), keys);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Closing the service first makes a blocked poll throw and exit, and shutdownNow then
	 * interrupts the thread.
	 */
	private static void stopServices(ExecutorService pExecutorService, WatchService pWatchService) {
		if (pExecutorService != null) {
			try {
				pWatchService.close();
			} catch (Exception e) {
			}
			pExecutorService.shutdownNow();

		}

	}

	private void register(Path dir, Map<WatchKey, Path> keys) throws IOException {
		WatchKey key = dir.register(fWatchService, StandardWatchEventKinds.ENTRY_MODIFY);
		keys.put(key, dir);
	}

	/**
	 * Only sets the flag. The running loop ends within one poll timeout.
	 */
	public void stop() {
		fStopped = true;
	}
}
