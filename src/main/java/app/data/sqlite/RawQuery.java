/*
 * Holds an SQL string with positional arguments and binds those arguments to a SqliteProgram by
 * Java type. bindAll walks the array in order and hands each value to bindArgument, which picks
 * the matching typed bind call.
 */
package app.data.sqlite;

public final class RawQuery implements SqlStatement {
   private final String sql;
   private final Object[] bindArgs;

   public RawQuery(String sql, Object[] bindArgs) {
      this.sql = sql;
      this.bindArgs = bindArgs;
   }

   @Override
   public String getSql() {
      return this.sql;
   }

   @Override
   public void bindTo(SqliteProgram program) {
      bindAll(program, this.bindArgs);
   }

   private static void bindArgument(SqliteProgram program, int index, Object arg) {
      // Null maps to SQL NULL before any type checks, so a null element never reaches the
      // exception below.
      if (arg == null) {
         program.bindNull(index);
         return;
      }

      if (arg instanceof byte[]) {
         program.bindBlob(index, (byte[]) arg);
         return;
      }

      // Float is widened to double, and Integer, Short and Byte below are widened to long, so
      // numbers are bound only as doubles or longs.
      if (arg instanceof Float) {
         program.bindDouble(index, ((Float) arg).floatValue());
         return;
      }
      if (arg instanceof Double) {
         program.bindDouble(index, ((Double) arg).doubleValue());
         return;
      }
      if (arg instanceof Long) {
         program.bindLong(index, ((Long) arg).longValue());
         return;
      }
      if (arg instanceof Integer) {
         program.bindLong(index, ((Integer) arg).intValue());
         return;
      }
      if (arg instanceof Short) {
         program.bindLong(index, ((Short) arg).shortValue());
         return;
      }
      if (arg instanceof Byte) {
         program.bindLong(index, ((Byte) arg).byteValue());
         return;
      }
      if (arg instanceof String) {
         program.bindString(index, (String) arg);
         return;
      }
      // Booleans are stored as 1 or 0, since SqliteProgram has no boolean bind.
      if (arg instanceof Boolean) {
         program.bindLong(index, ((Boolean) arg).booleanValue() ? 1 : 0);
         return;
      }

      // Any other type, such as a Character, fails here with IllegalArgumentException.
      throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
              + " Supported types: null, byte[], float, double, long, int, short, byte, string");
   }

   public static void bindAll(SqliteProgram program, Object[] args) {
      // A null array binds nothing, which is what queries built with the single-argument
      // constructor rely on.
      if (args == null) {
         return;
      }
      int index = 0;
      // Bind indices are 1-based: for args {"a", 5} this calls bindString(1, "a") and then
      // bindLong(2, 5).
      for (int i = args.length; i > 0; i--) {
         Object arg = args[index];
         ++index;
         bindArgument(program, index, arg);
      }
   }

   public RawQuery(String sql) {
      this(sql, null);
   }
}
