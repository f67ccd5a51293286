/* Stand-in for Confluence's API: Active Objects on the real net.java.ao.EntityManager over an in-memory HSQLDB. */
package com.atlassian.activeobjects.external;

import com.atlassian.sal.api.transaction.TransactionCallback;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.java.ao.Common;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;
import net.java.ao.db.HSQLDatabaseProvider;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;

public class ActiveObjects {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final Logger SQL_LOG = Logger.getLogger("net.java.ao");

    private final EntityManager entityManager;

    /**
     * Unlike Confluence, where ActiveObjects is an interface handed to the plugin, this class is
     * built directly, and each instance opens its own numbered in-memory HSQLDB, so two instances
     * share no rows.
     */
    public ActiveObjects() {
        SQL_LOG.setLevel(Level.WARNING);
        entityManager = new EntityManager(new HSQLDatabaseProvider(
                "jdbc:hsqldb:mem:categorise" + DATABASES.incrementAndGet(), "sa", ""));
        entityManager.setTableNameConverter(new UnderscoreTableNameConverter(true));
        entityManager.setFieldNameConverter(new UnderscoreFieldNameConverter(true));
    }

    public void migrate(Class<? extends RawEntity<?>>... entities) {
        sql(() -> { entityManager.migrate(entities); return null; });
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return sql(() -> entityManager.find(type));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters) {
        return sql(() -> entityManager.find(type, criteria, parameters));
    }

    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        String primaryKey = Common.getPrimaryKeyField(type, entityManager.getFieldNameConverter());
        return find(type, primaryKey + " = ?", key).length == 0 ? null : entityManager.get(type, key);
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... parameters) {
        return sql(() -> entityManager.create(type, parameters));
    }

    public void delete(RawEntity<?>... entities) {
        sql(() -> { entityManager.delete(entities); return null; });
    }

    public void flushAll() {
        entityManager.flushAll();
    }

    public <T> T executeInTransaction(TransactionCallback<T> callback) {
        return sql(() -> new Transaction<T>(entityManager) {
            protected T run() {
                return callback.doInTransaction();
            }
        }.execute());
    }

    private interface Sql<T> {
        T run() throws SQLException;
    }

    private static <T> T sql(Sql<T> statement) {
        try {
            return statement.run();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
