/*
 * Database operations an implementation must provide: transactions, plain and argument-bound SQL
 * execution, compiled statements, and queries returning a Cursor, one of them cancellable through
 * a CancellationSignal.
 */
package app.data.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase extends Closeable {
    void beginTransaction();

    void endTransaction();

    void execSQL(String sql);

    void execSQLWithArgs(String sql, Object[] bindArgs);

    SqliteStatement compileStatement(String sql);

    boolean inTransaction();

    boolean isOpen();

    String getPath();

    /**
     * Returns a raw List whose element type the implementation decides.
     */
    List getAttachedDatabases();

    Cursor rawQueryStatement(SqlStatement query);

    Cursor rawQuery(String sql);

    Cursor rawQueryWithSignal(SqlStatement statement, CancellationSignal signal);

    void setTransactionSuccessful();

}
