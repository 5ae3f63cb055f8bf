/*
 * Bind methods for a compiled SQL program; each fills one positional parameter by index.
 */
package app.data.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {
   void bindBlob(int index, byte[] value);

   void bindNull(int index);

   void bindString(int index, String value);

   void bindDouble(int index, double value);

   void bindLong(int index, long value);
}
