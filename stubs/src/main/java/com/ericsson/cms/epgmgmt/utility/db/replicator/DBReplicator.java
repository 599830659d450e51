/*
 * Stand-in for the EPG manager host's utility library: copies every row of each table from one
 * database to the same table in another, in batches on a thread pool.
 */
package com.ericsson.cms.epgmgmt.utility.db.replicator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

public class DBReplicator {

	private ExecutorService pool = newPool();

	private static ExecutorService newPool() {
		return Executors.newFixedThreadPool(2, runnable -> {
			Thread thread = new Thread(runnable, "DBReplicator");
			thread.setDaemon(true);
			return thread;
		});
	}

	public void replicate(DataSource from, DataSource to, Table[] tables,
			DBReplicationConfig.ReplicateDirection direction, int recordsPerThread)
			throws InterruptedException, ExecutionException, SQLException {
		if (pool.isShutdown()) {
			pool = newPool();
		}
		for (Table table : tables) {
			List<Future<?>> batches = new ArrayList<>();
			try (Connection source = from.getConnection(); Statement select = source.createStatement();
					ResultSet rows = select.executeQuery("SELECT * FROM " + table.getName())) {
				ResultSetMetaData meta = rows.getMetaData();
				List<String> columns = new ArrayList<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					columns.add(meta.getColumnName(i));
				}
				String insert = "INSERT INTO " + table.getName() + " (" + String.join(", ", columns) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
				List<Object[]> batch = new ArrayList<>();
				while (rows.next()) {
					Object[] row = new Object[columns.size()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rows.getObject(i + 1);
					}
					batch.add(row);
					if (batch.size() == recordsPerThread) {
						batches.add(submit(to, insert, batch));
						batch = new ArrayList<>();
					}
				}
				if (!batch.isEmpty()) {
					batches.add(submit(to, insert, batch));
				}
			}
			for (Future<?> f : batches) {
				f.get();
			}
		}
	}

	private Future<?> submit(DataSource to, String insert, List<Object[]> batch) {
		return pool.submit(() -> {
			try (Connection target = to.getConnection(); PreparedStatement statement = target.prepareStatement(insert)) {
				for (Object[] row : batch) {
					for (int i = 0; i < row.length; i++) {
						statement.setObject(i + 1, row[i]);
					}
					statement.addBatch();
				}
				statement.executeBatch();
			}
			return null;
		});
	}

	/** Stops the pool: batches not yet started are cancelled; the next replicate starts a new pool. */
	public void shutdown() {
		for (Runnable batch : pool.shutdownNow()) {
			((Future<?>) batch).cancel(false);
		}
	}
}
