/*
 * Starts the app twice and reads the backup recorded in the app's bkup file after each start. It
 * then asks the server, through DataAccessManager.restoreItems, for the stored values and compares
 * both against DataManager.
 */
package com.velnotra.megumi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.cache.BackupProgressCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 22: a start backs up the serial-pin and setting flag bits once they differ from the last backup. */
public class BackupTest extends MainScreenTestSupport {

	@Test
	public void startBacksUpChangedFlagBitsToTheServer() throws Exception {
		launchSettled();	// a first start sets defaults: it reports its setup and backs up nothing
		DataManager d = MyApplication.getDataManager();
		// -1 is also what cache() returns when the file does not exist yet.
		assertEquals(-1, cache().getSettingFlagBits());
		int flags = d.getSomeFlagBitField();
		assertNotEquals(0, flags);	// the tutorial's end and the event manual are now marked

		main.pause().stop().destroy();	// the user leaves and starts the app again
		launch();
		// Polls the file each step until the second start has written the flag bits; the lambda
		// can read flags because it is effectively final.
		runUntil(() -> cache().getSettingFlagBits() == flags);
		assertEquals(d.getAllPinConsumed(), cache().getSerialBits());

		// the server holds them: read back through the data layer
		final Integer[] restored = new Integer[2];
		// restored is a two-slot array so that the anonymous listener can write its results into
		// it; runUntil below waits for slot 1.
		DataAccessManager.restoreItems(new DataAccessManager.ItemResultListener() {
			@Override public void onAccess(int result) {
				restored[0] = mPinIndex;
				restored[1] = mFlags;
			}
		});
		runUntil(() -> restored[1] != null);
		// Integer.valueOf makes both sides Integer, so assertEquals compares them with equals.
		assertEquals(Integer.valueOf(d.getAllPinConsumed()), restored[0]);
		assertEquals(Integer.valueOf(flags), restored[1]);
	}

	/** The last backup the app recorded (its "bkup" cache file). */
	private static BackupProgressCache cache() {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bkup");
		try {
			return f.exists() ? new Gson().fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), BackupProgressCache.class)
					: new BackupProgressCache(-1, -1);
		} catch (java.io.IOException e) {
			// An unreadable file fails the test instead of passing as no backup.
			throw new AssertionError(e);
		}
	}
}
