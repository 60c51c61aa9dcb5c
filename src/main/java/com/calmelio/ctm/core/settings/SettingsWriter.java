/*
 * Buffers setting changes and applies them in one commit. setProperty and removeProperty only
 * queue Property records in call order, while commit, holding the SettingsMgr monitor, replays
 * that queue onto the manager's SettingsData, rewrites the whole ini file from that data under a
 * file lock, then asks the manager to refresh. Because the queue is replayed in order, a set
 * followed by a remove of the same key leaves the key removed.
 */
package com.calmelio.ctm.core.settings;

import com.calmelio.ctm.core.settings.errors.SettingsException;
import com.calmelio.ctm.core.settings.errors.SettingsWriteException;
import com.calmelio.ctm.util.DebugHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.LinkedList;

class SettingsWriter implements ISettingsWriter {

	/**
	 * One queued change; when removed is true, value stays null and is ignored by commit.
	 */
	static class Property {
		String section;
		String name;
		String value;
		boolean removed;
	}

	private SettingsMgr			m_SettingMgr;
	private LinkedList<Property>	m_Properties;

	SettingsWriter(SettingsMgr settingMgr) {
		m_SettingMgr = settingMgr;
		m_Properties = new LinkedList<Property>();
	}

	public void setProperty(final String sSection, final String sProperty, final String sValue) {
		final Property property = new Property();
		property.section = sSection;
		property.name = sProperty;
		property.value = sValue;
		m_Properties.addLast(property);
	}

	public void removeProperty(final String sSection, final String sProperty) {
		final Property property = new Property();
		property.section = sSection;
		property.name = sProperty;
		property.removed = true;
		m_Properties.addLast(property);
	}

	public void commit() throws SettingsException {
		// Holding the manager's monitor makes the in-memory update, the file rewrite and the
		// refresh one step for other code that locks the same manager.
		synchronized (m_SettingMgr) {
			final SettingsData data = m_SettingMgr.getSettingsData();
			for (final Property property : m_Properties) {
				if (property.removed) {
					data.removeProperty(property.section, property.name);
				} else {
					data.putProperty(property.section, property.name, property.value);
				}
			}

			FileOutputStream fos = null;
			FileChannel fosc = null;
			FileLock lock = null;
			final File iniFileName = m_SettingMgr.getIniFile();
			try {
				if (!iniFileName.exists())
					iniFileName.createNewFile();
				// The file is truncated only once the lock is held, so every commit rewrites the full
				// settings contents.
				fos = new FileOutputStream(iniFileName, true);
				fosc = fos.getChannel();
				lock = fosc.lock();
				fosc.truncate(0);
				// The file receives the text form of the whole SettingsData, UTF-8 encoded, not
				// just the queued changes.
				fos.write(data.toString().getBytes("UTF-8"));
				fos.flush();
			} catch (final IOException be) {
				// I/O and permission failures both surface as SettingsWriteException, after the
				// in-memory data has already been changed.
				throw new SettingsWriteException("Could not write settings file", be);
			} catch (final SecurityException se) {
				throw new SettingsWriteException("Could not write settings file", se);
			} finally {
				// The lock is released before the channel and stream are closed; close errors are
				// swallowed so they cannot replace an exception already thrown.
				try {
					if (null != lock)
						lock.release();
					if (null != fosc)
						fosc.close();
					if (null != fos)
						fos.close();
				} catch (final IOException ignore) {
				}
			}

			if (m_SettingMgr.refresh()) {
				DebugHelper.writeDebugMessage("Settings map was updated from SettingsWriter");
			}
		}
	}
}
