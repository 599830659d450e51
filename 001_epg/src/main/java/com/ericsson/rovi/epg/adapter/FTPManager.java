/*
 * Fetches input files from one FTP server through a single static client, and deletes them from it
 * afterwards. download() fetches only the remote files newer than a timestamp stored per file
 * pattern as a FileDate in the ODB metadata database, then stores the newest time it fetched. It
 * returns the local paths ordered by remote time. delete() maps local paths back to remote names,
 * and both download() and delete() reconnect when the client is not connected.
 */
package com.ericsson.rovi.epg.adapter;

import com.ericsson.rovi.epg.DatabaseManager;
import com.ericsson.rovi.epg.RoviConstants;
import com.ericsson.rovi.epg.RoviException;
import com.ericsson.rovi.epg.RoviLogger;
import com.ericsson.rovi.epg.dao.FileDateDAO;
import com.ericsson.rovi.epg.data.FileDate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.neodatis.odb.ODB;

public class FTPManager {
	/**
	 * A single client serves every caller, so connect and disconnect change the state for all of
	 * them.
	 */
	private static final FTPClient ftp = new FTPClient();
	public static final FTPManager ftpManager = new FTPManager();

	private FTPManager() {

	}

	/**
	 * A refused connection or a failed login disconnects before throwing; any IOException
	 * disconnects quietly and is wrapped. Passive mode is set only after a successful login.
	 */
	public void connect() throws RoviException {
		try {
			int reply;
			ftp.connect(RoviConstants.FTP_SERVER);
			reply = ftp.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {
				ftp.disconnect();
				throw new RoviException("FTP server refused connection.");
			}

			if (!ftp.login(RoviConstants.FTP_USERNAME, RoviConstants.FTP_PASSWORD)) {
				ftp.disconnect();
				throw new RoviException("Could not login to FTP Server");
			}
		} catch (IOException e) {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException f) {
				}
			}
			throw new RoviException("Could not connect to FTP server.", e);
		}

		if (RoviConstants.PASSIVE_MODE) {
			ftp.enterLocalPassiveMode();
		}
	}

	public Collection<String> download(String filename) throws RoviException {
		Collection<String> files = new ArrayList<String>();
		Collection<SortFile> sortedFiles = new TreeSet<SortFile>();
		// The stored time is read before connecting; it is 0 when this pattern has no record, so
		// any later remote timestamp counts as newer.
		long lastTime = getTimeStamp(filename);

		if (!ftp.isConnected()) {
			connect();
		}

		OutputStream outStream = null;
		try {
			new File(RoviConstants.TEMP_LOCATION).mkdirs();

			ftp.changeWorkingDirectory(RoviConstants.REMOTE_DIR);

			FTPFile[] remoteFiles = ftp.listFiles(filename);
			// With no matching files, an empty list comes back and the stored time is left
			// unchanged.
			if (remoteFiles.length == 0) {
				RoviLogger.logger.info(String.format("No files matching {%s} available for download!", filename));
				return files;
			}

			// Only files newer than the stored time are fetched; the newest fetched time is stored.
			long newest = lastTime;

			// Example: with a stored time of 1000 and remote times 900, 1500 and 1200, the last
			// two are fetched, returned in the order 1200 then 1500, and 1500 is saved.
			for (FTPFile remoteFile : remoteFiles) {

				long timestamp = remoteFile.getTimestamp().getTimeInMillis();
				if (timestamp > lastTime) {
					String name = String.format("%s%s%s", RoviConstants.TEMP_LOCATION, File.separator,
							remoteFile.getName());
					// Each file gets a new stream that is closed once retrieval succeeds; the
					// finally block closes the last one if an error cuts the loop short.
					outStream = new FileOutputStream(name);
					ftp.setFileType(FTP.BINARY_FILE_TYPE);

					RoviLogger.logger.info(String.format("Downloading file: %s of size: %d bytes", name,
							remoteFile.getSize()));

					if (!ftp.retrieveFile(remoteFile.getName(), outStream)) {
						throw new RoviException("Error while downloading file from FTP Server: " + ftp.getReplyString());
					}
					RoviLogger.logger.info(ftp.getReplyString());
					outStream.close();
					sortedFiles.add(new SortFile(timestamp, name));
					newest = Math.max(newest, timestamp);
				}
			}
			// Saved only after every download succeeded, so a failure leaves the old time in place
			// and the next run fetches the same files again.
			saveTimeStamp(filename, newest);
		} catch (SocketException e) {
			throw new RoviException("Error while downloading file from FTP Server", e);
		} catch (IOException e) {
			throw new RoviException("Error while downloading file from FTP Server", e);
		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
			}
		}
		for (SortFile sFile : sortedFiles) {
			files.add(sFile.name);
		}
		return files;
	}

	public void delete(Collection<String> filenames) throws RoviException {
		if (!ftp.isConnected()) {
			connect();
		}

		// The first file that fails stops the loop, and the remaining files are not deleted.
		for (String file : filenames) {
			try {
				// check if file names are passed as full names with temp location, or just file names
				ftp.changeWorkingDirectory(RoviConstants.REMOTE_DIR);
				String remoteFileName = getRemoteFileName(file);

				if (!ftp.deleteFile(remoteFileName)) {
					throw new RoviException("Unable to delete remote file from FTP Server: " + remoteFileName);
				}
			} catch (IOException e) {
				throw new RoviException("Error while deleting file from FTP Server: " + file, e);
			}
		}
	}

	public void disconnect() {
		try {
			// Logout errors are ignored, and the socket is still closed if it is connected.
			ftp.logout();
		} catch (IOException e) {
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException f) {
				}
			}
		}
	}

	private long getTimeStamp(String name) {
		ODB odb = DatabaseManager.open(RoviConstants.ODB_META_DATA);
		long timestamp = 0;

		try {
			FileDate fd = FileDateDAO.fileDateDAO.getFileDate(name, odb);

			if (fd != null) {
				timestamp = fd.getDate();
			}
		} finally {
			DatabaseManager.close(RoviConstants.ODB_META_DATA);
		}

		return timestamp;
	}

	/**
	 * Updates the record for this pattern, creating it the first time; the database is closed in
	 * finally on both paths.
	 */
	private void saveTimeStamp(String name, long timestamp) {
		ODB odb = DatabaseManager.open(RoviConstants.ODB_META_DATA);
		try {
			FileDate fd = FileDateDAO.fileDateDAO.getFileDate(name, odb);

			if (fd == null) {
				fd = new FileDate(name);
			}

			fd.setDate(timestamp);
			odb.store(fd);
		} finally {
			DatabaseManager.close(RoviConstants.ODB_META_DATA);
		}
	}

	/**
	 * Orders files by timestamp and then by name, so the TreeSet keeps only one entry for a pair
	 * with the same time and the same name.
	 */
	private class SortFile implements Comparable<SortFile> {
		final long timestamp;
		final String name;

		public SortFile(long timestamp, String name) {
			this.timestamp = timestamp;
			this.name = name;
		}

		@Override
		public int compareTo(SortFile o) {
			return (timestamp == o.timestamp ? name.compareTo(o.name) : (timestamp > o.timestamp ? 1 : -1));
		}
	}

	/**
	 * With a TEMP_LOCATION of "tmp" and "/" as the separator, "tmp/a.xml" becomes "a.xml"; names
	 * without that prefix are returned unchanged.
	 */
	private String getRemoteFileName(String fullName) {
		String fileName = fullName;
		String tempPrefix = RoviConstants.TEMP_LOCATION + File.separator;

		if (fullName.startsWith(tempPrefix)) {
			fileName = fullName.substring(tempPrefix.length());
		}

		return fileName;
	}
}
