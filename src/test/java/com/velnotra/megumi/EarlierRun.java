/*
 * Rebuilds an earlier run's leftovers for tests. stored() writes base data through DataManager,
 * and clearAppData() wipes preferences and files. Both end in newProcess(), which drops the cached
 * PersistentDataManager instance and the DataManager's data so the next launch reads storage.
 * serverCaughtUp() and dialog() give flags and lookups that tests poll in runUntil.
 */
package com.velnotra.megumi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Consumer;

/**
 * What an earlier run of the app left behind, for tests that start from stored data: the app's own
 * stores are written through their own classes, then the process's memory of them is dropped, as a
 * new process would start.
 */
public final class EarlierRun {
	private EarlierRun() {
	}

	/** A first run stored the app's data; change() edits it, then it is saved and the process ends. */
	static void stored(Consumer<DataManager> change) {
		Context c = RuntimeEnvironment.getApplication();
		DataManager data = MyApplication.getDataManager();
		// The data must exist in memory before change edits it and saveBaseData writes it;
		// newProcess then forgets it, so only the saved copy remains.
		data.create(c, true);
		change.accept(data);
		data.saveBaseData(c);
		newProcess();
	}

	/** The process ends: the stores are read again from storage at the next start. */
	public static void newProcess() {
		try {
			// sInstance is nulled by reflection; a renamed or missing field becomes an
			// AssertionError that fails the test.
			Field f = PersistentDataManager.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		MyApplication.getDataManager().delete();
	}

	/** The user clears the app's data (preferences and files), then starts it again. */
	public static void clearAppData() {
		Context c = RuntimeEnvironment.getApplication();
		// Files are listed from the data directory and each name loses its .xml suffix, so pdm.xml
		// is reopened as pdm and cleared through SharedPreferences; a missing directory gives null
		// and is skipped.
		String[] prefs = new File(c.getDataDir(), "shared_prefs").list();
		if (prefs != null) {
			for (String name : prefs) {
				SharedPreferences p = c.getSharedPreferences(name.replaceFirst("\\.xml$", ""), Context.MODE_PRIVATE);
				p.edit().clear().commit();
			}
		}
		for (String name : c.fileList()) {
			c.deleteFile(name);
		}
		newProcess();
	}

	/**
	 * Asks the data layer for the server time; as it works through one request at a time, the flag
	 * is set once every request made before has reached the server too.
	 */
	static boolean[] serverCaughtUp() {
		// A one-element array lets the anonymous listener set the flag and the caller poll it;
		// result is ignored, so a failed request also counts as caught up.
		final boolean[] done = {false};
		DataAccessManager.requestServerDateTime(new DataAccessManager.ServerDateTimeAccessListener() {
			@Override
			public void onAccess(int result) {
				done[0] = true;
			}
		});
		return done;
	}

	/** The alert dialog a fragment with this tag shows, or null. */
	static AlertDialog dialog(Activity a, String tag) {
		Fragment f = a.getFragmentManager().findFragmentByTag(tag);
		if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
				&& ((DialogFragment) f).getDialog().isShowing()) {
			return (AlertDialog) ((DialogFragment) f).getDialog();
		}
		return null;
	}
}
