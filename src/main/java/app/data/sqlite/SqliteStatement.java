/*
 * Adds insert and update/delete execution to a bindable compiled SQL statement.
 */
package app.data.sqlite;

public interface SqliteStatement extends SqliteProgram {
   long executeInsert();

   int executeUpdateDelete();
}
