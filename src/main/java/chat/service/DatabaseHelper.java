/*
 * Keeps chat entities in a per-user SQLite file, with one table per entity class, named by the
 * class's simple name and with columns taken from the entity's sqlKeys. getInstance builds the
 * shared helper and runs createTables, which opens the database and issues create-if-missing
 * statements; a version change makes onUpgrade drop the tables first. Reads go through
 * cursorToRows, which turns each row into a JSON object of column name to string, and fastjson
 * then maps that object onto the entity class. Writes bind every sqlKeys value as a string.
 * Methods that take a condition append its text, including the leading "where", straight after the
 * table name.
 */
package chat.service;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKBase;
import com.valbenix.norbezo.model.DKConversation;
import com.valbenix.norbezo.model.DKGift;
import com.valbenix.norbezo.model.DKGroup;
import com.valbenix.norbezo.model.DKGroupMember;
import com.valbenix.norbezo.model.DKMessage;
import com.valbenix.norbezo.model.DKRelation;
import com.valbenix.norbezo.model.DKSubject;
import com.valbenix.norbezo.model.DKUser;
import com.valbenix.norbezo.model.DKUserForbid;
import com.valbenix.norbezo.model.DKUserInfo;
import com.valbenix.norbezo.model.DKUserProperty;
import com.valbenix.norbezo.model.DKUserSetting;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.common.text.util.StringAppender;

import app.chat.ui.AppUtils;
import app.chat.ui.ReflectUtils;

import java.lang.reflect.Field;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
   public static DatabaseHelper instance;
   public SQLiteDatabase database;
   public Class[] entityClasses;

   /**
    * The file name is fixed from the user id at construction, so user 42 gets "dk_u_42.db". The
    * version is 20: raising it makes onUpgrade drop every entity table.
    */
   public DatabaseHelper(Context context) {
      super(
         context,
         StringAppender.builder("dk_u_")
            .append(UserManager.getInstance().getUserId())
            .append(".db")
            .toString(),
         null,
         20
      );
   }

   /**
    * Copies every row into a JSON object keyed by column name, reading each value with getString,
    * so numbers arrive as text and fastjson converts them when the object is mapped to an entity.
    * An empty cursor fails moveToFirst and gives an empty array.
    */
   public static JSONArray cursorToRows(Cursor cursor) {
      JSONArray rows = new JSONArray();

      try {
         if (cursor == null || cursor.moveToFirst()) {
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
               cursor.moveToPosition(i);
               JSONObject item = new JSONObject();

               for (int j = 0; j < cursor.getColumnCount(); j++) {
                  item.put(cursor.getColumnName(j), cursor.getString(j));
               }

               rows.add(item);
            }
         }
      } catch (Exception e) {
         cursor.close();
      }

      return rows;
   }

   /**
    * Created lazily, under a lock: request and socket threads ask for it too, and none may get it
    * before its tables are open.
    */
   public static synchronized DatabaseHelper getInstance() {
      if (instance == null) {
         instance = new DatabaseHelper(DKApplication.getInstance());
         instance.createTables();
      }

      return instance;
   }

   /**
    * The file name is fixed when a helper is made, so the signed-in user's file is opened through a
    * fresh one.
    */
   public void openDatabase() {
      // The helper this is called on is closed and replaced, so callers must fetch the new one
      // with getInstance() afterwards rather than keep using this object.
      closeDatabase();
      getInstance();
   }

   /**
    * Closes and drops the cached helper; the next getInstance() opens the current user's file.
    */
   public void closeDatabase() {
      close();
      instance = null;
   }

   public int deleteWhere(Class cls, String where) {
      // The condition is appended as raw SQL, so it must carry its own "where"; an empty string
      // deletes every row of the table. The result is the number of rows deleted.
      return this.executeUpdate(String.format("delete from %s %s", cls.getSimpleName(), where));
   }

   public List<DKRelation> findRelations() {
      return this.findList(DKRelation.class, "where type = 1");
   }

   public DKConversation findConversation(long uid, int type) {
      return this.findOne(
         DKConversation.class,
         String.format("where tid = %d and fid = %d and type = %d", uid, UserManager.getInstance().getUserId(), type)
      );
   }

   public List<DKGroup> findGroups(int type) {
      return this.findList(DKGroup.class, String.format("where type = %d", type));
   }

   public DKMessage findMessageByUuid(String uuid) {
      return this.findOne(DKMessage.class, String.format("where uuid = %s", quoteText(uuid)));
   }

   /**
    * sqlEscapeString wraps the text in single quotes and doubles any inner quote, so it's becomes
    * 'it''s'. A null value first turns into the text "null", so it matches that stored text rather
    * than SQL NULL.
    */
   private static String quoteText(String value) {
      return DatabaseUtils.sqlEscapeString(String.valueOf(value));
   }

   /**
    * Returns only the first row the query yields, or null when there is none. Without an "order
    * by" in the condition, which row comes first is up to SQLite.
    */
   public <T> T findOne(Class<T> typeClass, String condition) {
      String sql = String.format("select * from %s %s", typeClass.getSimpleName(), condition);
      Cursor cursor = this.database.rawQuery(sql, null);
      JSONArray rows = cursorToRows(cursor);
      cursor.close();
      JSONObject first = rows.size() > 0 ? rows.getJSONObject(0) : null;
      return first != null ? first.toJavaObject(typeClass) : null;
   }

   public <T> List<T> findList(Class<T> typeClass, String where) {
      String sql = String.format("select * from %s %s", typeClass.getSimpleName(), where);
      JSONArray rows;
      if (sql == null) {
         rows = null;
      } else {
         Cursor cursor = this.database.rawQuery(sql, new String[0]);
         rows = cursorToRows(cursor);
         cursor.close();
      }
      return rows.toJavaList(typeClass);
   }

   /**
    * The user row is looked up first; if it is missing, null is returned and no detail table is
    * read. Each detail is fetched by the same idx and stays null when absent.
    */
   public DKUser findUserWithDetails(long uid) {
      DKUser user = this.findOne(DKUser.class, String.format("where idx = %d", uid));
      if (user == null) {
         return user;
      } else {
         user.setInfo(this.findOne(DKUserInfo.class, String.format("where idx = %d", uid)));
         user.setForbid(this.findOne(DKUserForbid.class, String.format("where idx = %d", uid)));
         user.setSetting(this.findOne(DKUserSetting.class, String.format("where idx = %d", uid)));
         user.setProperty(this.findOne(DKUserProperty.class, String.format("where idx = %d", uid)));
         return user;
      }
   }

   public void createTables() {
      // This is set before getWritableDatabase() below, because opening a file with an older
      // version calls onUpgrade, which loops over this array.
      this.entityClasses = new Class[]{
         DKGroup.class,
         DKGroupMember.class,
         DKUser.class,
         DKUserInfo.class,
         DKUserForbid.class,
         DKUserSetting.class,
         DKUserProperty.class,
         DKMessage.class,
         DKConversation.class,
         DKRelation.class,
         DKSubject.class,
         DKGift.class
      };
      // Only the first call on a helper opens the database and creates the tables; later calls
      // just reset entityClasses.
      if (this.database == null) {
         this.database = this.getWritableDatabase();

         for (Class entityClass : this.entityClasses) {
            entityClass.getSimpleName();
            Object entity;

            try {
               // A throwaway instance, built with the no-argument constructor, is needed only to
               // read its sqlKeys property.
               entity = entityClass.newInstance();
            } catch (IllegalAccessException e) {
               e.printStackTrace();
               entity = null;
            } catch (InstantiationException e) {
               e.printStackTrace();
               entity = null;
            }

            String[] sqlKeys = (String[])ReflectUtils.getProperty("sqlKeys", entity);
            String[] columns = new String[sqlKeys.length];

            for (int i = 0; i < sqlKeys.length; i++) {
               Field field;

               try {
                  // Looks in the class and then in its direct superclass only. A key found in
                  // neither gets a null field and therefore a text column.
                  field = entity.getClass().getDeclaredField(sqlKeys[i]);
               } catch (NoSuchFieldException e) {
                  try {
                     field = entity.getClass().getSuperclass().getDeclaredField(sqlKeys[i]);
                  } catch (NoSuchFieldException e2) {
                     e2.printStackTrace();
                     field = null;
                  }
               }

               // column type follows the field type: whole numbers, floating point, everything else as text
               if (field != null && field.getType().isPrimitive()) {
                  if (field.getType() != float.class && field.getType() != double.class) {
                     columns[i] = StringAppender.concat(new StringBuilder(), sqlKeys[i], " integer");
                  } else {
                     columns[i] = StringAppender.concat(new StringBuilder(), sqlKeys[i], " real");
                  }
               } else {
                  // Boxed numbers such as Integer or Long are not primitive and land here too, as
                  // text columns.
                  columns[i] = StringAppender.concat(new StringBuilder(), sqlKeys[i], " text");
               }
            }

            // "create table if not exists" leaves an existing table as it is, so a key added to
            // sqlKeys gets a column only after a version bump drops the tables. For example, a
            // long idx and a String name on DKUser give: create table if not exists DKUser (idx
            // integer,name text);
            String sql = String.format("create table if not exists %s (%s);", entityClass.getSimpleName(), AppUtils.joinArray(columns, ","));
            this.database.execSQL(sql);
         }
      }
   }

   public long insertRecord(DKBase entity) {
      String[] names = entity.getSqlKeys();
      String[] args = new String[names.length];
      String[] values = new String[names.length];

      for (int i = 0; i < names.length; i++) {
         Object value = ReflectUtils.getProperty(names[i], entity);
         Field field = null;

         try {
            field = entity.getClass().getDeclaredField(names[i]);
         } catch (NoSuchFieldException e) {
            try {
               field = entity.getClass().getSuperclass().getDeclaredField(names[i]);
            } catch (NoSuchFieldException e2) {
               e2.printStackTrace();
            }
         }

         // missing values become 0 for primitive fields and empty text otherwise
         if (value == null) {
            // This needs each key to name a field on the class or its direct superclass whenever
            // its value can be null.
            value = field.getType().isPrimitive() ? 0 : "";
         }

         args[i] = value + "";
         values[i] = "?";
      }

      // Builds one ? per key, as in insert into DKGroup (idx,name) values (?,?), and passes the
      // values as bind arguments rather than in the SQL text.
      String sql = String.format("insert into %s (%s) values (%s)", entity.getClass().getSimpleName(), AppUtils.joinArray(names, ","), AppUtils.joinArray(values, ","));
      this.database.execSQL(sql, args);
      // The new row id isn't read, and 0 comes back for every insert, so insertOrUpdate and the
      // save methods yield 0 or false after an insert.
      return 0L;
   }

   public long insertOrUpdate(DKBase entity, String where) {
      // Runs as two statements: a select with the condition decides between insert and update.
      // When the condition matches several rows, all of them are updated.
      if (this.findOne(entity.getClass(), where) == null) {
         this.insertRecord(entity);
         return 0L;
      } else {
         return this.updateRecord(entity, where);
      }
   }

   public int executeUpdate(String sql) {
      SQLiteStatement statement = this.database.compileStatement(sql);

      try {
         return statement.executeUpdateDelete();
      } finally {
         statement.close();
      }
   }

   public int updateRecord(DKBase entity, String where) {
      String[] names = entity.getSqlKeys();
      Object[] values = new Object[names.length];
      String[] args = new String[names.length];

      for (int i = 0; i < names.length; i++) {
         Object value = ReflectUtils.getProperty(names[i], entity);
         Field field = null;

         try {
            field = entity.getClass().getDeclaredField(names[i]);
         } catch (NoSuchFieldException e) {
            try {
               field = entity.getClass().getSuperclass().getDeclaredField(names[i]);
            } catch (NoSuchFieldException e2) {
               e2.printStackTrace();
            }
         }

         if (value == null) {
            value = field.getType().isPrimitive() ? 0 : "";
         }

         // Produces assignments such as idx= ?, so the full statement reads update DKUser set idx=
         // ?,name= ? where idx = 7. Every key is rewritten, including the one in the condition.
         values[i] = names[i] + "= ?";
         args[i] = "" + value;
      }

      String sql = String.format("update %s set %s %s", entity.getClass().getSimpleName(), AppUtils.joinArray(values, ","), where);
      SQLiteStatement statement = this.database.compileStatement(sql);

      try {
         statement.bindAllArgsAsStrings(args);
         return statement.executeUpdateDelete();
      } finally {
         statement.close();
      }
   }

   public boolean saveGroup(DKGroup group) {
      // True only when the update path changed a row; a first save goes through insert and yields
      // false.
      return this.insertOrUpdate(group, String.format("where idx = %d", group.getIdx())) > 0L;
   }

   public boolean saveMessage(DKMessage message) {
      // The uuid goes through quoteText because it is text, unlike the numeric idx used for groups
      // and users.
      return this.insertOrUpdate(message, String.format("where uuid = %s", quoteText(message.getUuid()))) > 0L;
   }

   public boolean saveUser(DKUser user) {
      // The four detail records are saved first, each keyed on the user's idx rather than on its
      // own. Only the last save, of the user row, decides the return value.
      if (user.getInfo() != null) {
         this.insertOrUpdate(user.getInfo(), String.format("where idx = %d", user.getIdx()));
      }

      if (user.getForbid() != null) {
         this.insertOrUpdate(user.getForbid(), String.format("where idx = %d", user.getIdx()));
      }

      if (user.getSetting() != null) {
         this.insertOrUpdate(user.getSetting(), String.format("where idx = %d", user.getIdx()));
      }

      if (user.getProperty() != null) {
         this.insertOrUpdate(user.getProperty(), String.format("where idx = %d", user.getIdx()));
      }

      return this.insertOrUpdate(user, String.format("where idx = %d", user.getIdx())) > 0L;
   }

   @Override
   public void onConfigure(SQLiteDatabase db) {
      super.onConfigure(db);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // Only stores the new database handle; the tables are made afterwards by the loop in
      // createTables.
      this.database = db;
   }

   @Override
   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // SQLiteOpenHelper's default onDowngrade throws, so opening a file whose version is higher
      // than 20 fails.
      super.onDowngrade(db, oldVersion, newVersion);
   }

   @Override
   public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
      db.getPath();
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Drops every entity table and with it all stored rows. createTables, still inside its
      // getWritableDatabase() call, then recreates the tables from sqlKeys.
      for (Class entityClass : this.entityClasses) {
         try {
            db.execSQL("drop table " + entityClass.getSimpleName());
         } catch (SQLException e) {
            // the table may not exist yet
         }

         entityClass.getSimpleName();
      }

      if (this.database == null) {
         this.database = db;
      }
   }
}
