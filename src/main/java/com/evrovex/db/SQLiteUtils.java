/*
 * Maps plain bean objects to and from SQLite rows by reflection, on top of one LekuDataBase opened
 * through a lazily created singleton. Writes walk each declared field of an object and read it
 * through its getX or isX getter. They put String, int and long values in as text, primitive
 * boolean as a boolean, and anything else as a Java-serialized blob from SerializableInterface.
 * Reads reverse this: they build one instance per cursor row with the no-argument constructor and
 * fill it through setX methods named by updateFrist. Other helpers count rows in fixed tables or
 * delete and update by raw where clauses.
 */
package com.evrovex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evrovex.bean.NotificationBean;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @description 数据库操作类
 */
public class SQLiteUtils {

    /**
     * Created on the first getInstance call and reused afterwards; every method below works
     * through its one mDataBase.
     */
    private static SQLiteUtils  instance;
    private LekuDataBase        mDataBase;
    /**
     * Fallback database version, used only when the package's own versionCode can't be read.
     */
    public static int           version=1;

    private SQLiteUtils(Context context) {
        if (mDataBase == null) {
            int versionCode;
            try {
                // The database version follows the app's versionCode, so an install with
                // versionCode 12 opens leku.db at version 12.
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode=version;
            }

            mDataBase = new LekuDataBase(context, "leku.db", null, versionCode);
        }
    }

    /**
     * Lazy singleton: the Context of the first call builds the database, and Contexts passed on
     * later calls are ignored.
     */
    public static SQLiteUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteUtils(context);
        }
        return instance;
    }

    public LekuDataBase getmDataBase() {
        return mDataBase;
    }

    /**
     * Counts the rows of table_name that match the raw where clause by fetching column KEY and
     * reading the cursor's row count; a null cursor gives 0.
     */
    public int queryUnreadMessage(String where, String table_name, String KEY) {
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.query(table_name, new String[] { KEY }, where, null, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Writes one object as one row with replace, so a row that clashes on a unique or primary key
     * is replaced instead of rejected.
     */
    public void insertOnlyClassData(Object object, String table_name, String meta) {
        if (object != null) {
            ContentValues cv;
            SQLiteDatabase db = mDataBase.getWritableDatabase();
            db.beginTransaction();
            try {
                cv = new ContentValues();
                Class<?> classzz = object.getClass();

                // An empty table name falls back to the object's simple class name, so a
                // NotificationBean goes to table NotificationBean.
                if (TextUtils.isEmpty(table_name)) {
                    table_name = classzz.getSimpleName();
                }
                // accountId is added only for a non-empty meta; the object's fields are put
                // afterwards, so a field named accountId would overwrite it.
                if (!TextUtils.isEmpty(meta)) {
                    cv.put("accountId", meta);
                }
                Field[] field = classzz.getDeclaredFields();
                for (Field f : field) {
                    String typeName = f.getName();
                    // Types are tested by name: java.lang.String and primitive int or long are
                    // stored as their String.valueOf text, so a missing getter (null) becomes the
                    // text null. Boxed types such as Integer don't match here and fall through to
                    // the blob branch.
                    if (String.class.getName().contains(f.getType().getName()) || "int".contains(f.getType().getName()) || "long".contains(f.getType().getName())) {
                        // A field named exactly Id is not written.
                        if (!typeName.equals("Id")) {
                            cv.put(typeName, String.valueOf(getFieldValueByName(typeName, object)));
                        }
                    } else if ("boolean".contains(f.getType().getName())) {
                        boolean bool = (Boolean) getFieldValueByName(typeName, object);
                        cv.put(typeName, bool);
                    } else {
                        // Any other type becomes a serialized byte array; a value that can't be
                        // serialized is stored as null.
                        cv.put(typeName, SerializableInterface.serialize(getFieldValueByName(typeName, object)));
                    }
                }
                db.replace(table_name, null, cv);
                // Marked successful only after replace returns; an exception skips this, and
                // endTransaction in finally then rolls the row back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same per-field mapping as insertOnlyClassData, but for a whole list inside one transaction,
     * so on an exception none of the rows are committed.
     */
    public <T> void insertData(List<T> list, String table_name, String meta) {
        ContentValues cv;
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T t : list) {
                cv = new ContentValues();
                Class classzz = t.getClass();

                // table_name is set from the first element, so with an empty name every element
                // lands in the first element's class table, even if later elements are of other
                // classes.
                if (TextUtils.isEmpty(table_name)) {
                    table_name = classzz.getSimpleName();
                }
                Field[] field = classzz.getDeclaredFields();
                // Unlike insertOnlyClassData, this checks only for null, so an empty meta still
                // writes an accountId column.
                if (meta != null) {
                    cv.put("accountId", meta);
                }
                for (Field f : field) {
                    String typeName = f.getName();
                    if (String.class.getName().contains(f.getType().getName()) || "int".contains(f.getType().getName()) || "long".contains(f.getType().getName())) {

                        typeName = f.getName();

                        if (!typeName.equals("Id")) {
                            cv.put(typeName, String.valueOf(getFieldValueByName(typeName, t)));
                        }
                    } else if ("boolean".contains(f.getType().getName())) {
                        boolean bool = (Boolean) getFieldValueByName(typeName, t);
                        cv.put(typeName, bool);
                    } else {
                        cv.put(typeName, SerializableInterface.serialize(getFieldValueByName(typeName, t)));
                    }
                }
                db.replace(table_name, null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reuses the insert mapping but issues an update keyed on articleId instead of replace, so
     * list items without a matching row are not inserted.
     */
    public <T> void updateLikesData(List<T> list, String table_name, String meta) {
        ContentValues cv;
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T t : list) {
                cv = new ContentValues();
                Class classzz = t.getClass();

                if (TextUtils.isEmpty(table_name)) {
                    table_name = classzz.getSimpleName();
                }
                Field[] field = classzz.getDeclaredFields();
                if (meta != null) {
                    cv.put("accountId", meta);
                }
                String articleIdvalue = "";
                for (Field f : field) {
                    String typeName = f.getName();
                    if (String.class.getName().contains(f.getType().getName()) || "int".contains(f.getType().getName()) || "long".contains(f.getType().getName())) {
                        typeName = f.getName();
                        if (!typeName.equals("Id")) {
                            // Captures articleId while building the values; if the class has no
                            // such String, int or long field, the where argument keeps its initial
                            // value.
                            if (typeName.equals("articleId")) {
                                articleIdvalue = String.valueOf(getFieldValueByName(typeName, t));
                            }
                            cv.put(typeName, String.valueOf(getFieldValueByName(typeName, t)));
                        }

                    } else if ("boolean".contains(f.getType().getName())) {
                        boolean bool = (Boolean) getFieldValueByName(typeName, t);
                        cv.put(typeName, bool);
                    } else {
                        cv.put(typeName, SerializableInterface.serialize(getFieldValueByName(typeName, t)));
                    }
                }
                // The where clause uses articleId alone, so every row with that articleId is
                // updated, whatever its accountId.
                db.update(table_name, cv, "articleId = ?", new String[] { articleIdvalue });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts rows of the fixed UnReadMessage table; the argument is only a where clause. count(*)
     * always yields one row, so moveToFirst and then column 0 read the total.
     */
    public int queryCount(String sql) {
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.query("UnReadMessage", new String[] { "count(*)" }, sql, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Counts rows in the NotificationBean table for account from whose unRead column is 0; from is
     * bound as a parameter.
     */
    public int readFeedComment(String from) {
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.query(NotificationBean.class.getSimpleName(), new String[] { "srcFeed" }, "accountId=? and unRead = 0", new String[] { from }, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Returns the number of MessageBean rows matching the where clause plus one, so 3 matches give
     * 4 and a null cursor gives 1.
     */
    public int queryFaileCount(String sql) {
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        int count = 1;
        Cursor cursor = db.query("MessageBean", new String[] { "id" }, sql, null, null, null, null);
        if (cursor != null) {
            count += cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Requests every declared field name as a column, so the table needs a column per field or the
     * query throws.
     */
    public List<Object> query(String table_name, Class<?> cls, String selection, String orderby, String groupby) {
        Field[] field = cls.getDeclaredFields();
        int N = field.length;
        String[] columnis = new String[N];
        for (int i = 0; i < N; i++) {
            columnis[i] = field[i].getName();
        }
        List<Object> array = null;
        SQLiteDatabase db = mDataBase.getReadableDatabase();
        if (!db.isOpen()) {
            db = mDataBase.getReadableDatabase();
        }
        // groupby and orderby go straight into the groupBy and orderBy slots; selection has no
        // bound arguments.
        Cursor cursor = db.query(TextUtils.isEmpty(table_name) ? cls.getSimpleName() : table_name, columnis, selection, null, groupby, null, orderby);
        if (cursor != null) {
            String[] ss = cursor.getColumnNames();
            array = new ArrayList<Object>();
            while (cursor.moveToNext()) {
                try {
                    // Needs an accessible no-argument constructor. If that or a field lookup
                    // fails, the exception is printed, only this row is left out, and the loop
                    // goes on.
                    Object object = cls.newInstance();
                    for (String s : ss) {

                        // Each column is matched back to its field to pick the cursor getter, with
                        // the same type checks as the write side.
                        Class<?> classzz = cls.getDeclaredField(s).getType();
                        if (String.class.getName().contains(classzz.getName())) {
                            setter(object, updateFrist(s), cursor.getString(cursor.getColumnIndex(s)), classzz);
                        } else if ("int".contains(classzz.getName())) {
                            setter(object, updateFrist(s), cursor.getInt(cursor.getColumnIndex(s)), classzz);
                        } else if ("long".contains(classzz.getName())) {
                            setter(object, updateFrist(s), cursor.getLong(cursor.getColumnIndex(s)), classzz);
                        } else if ("boolean".contains(classzz.getName())) {
                            // Booleans were written as a boolean ContentValue and come back as
                            // integers: 0 gives false, any other value gives true.
                            boolean bool = (cursor.getLong(cursor.getColumnIndex(s)) == 0L) ? false : true;
                            setter(object, updateFrist(s), bool, classzz);
                        } else {
                            byte[] bytes = cursor.getBlob(cursor.getColumnIndex(s));
                            // Blob columns are deserialized; a failed read yields null, and setter
                            // is still called with it.
                            setter(object, updateFrist(s), SerializableInterface.deserialize(bytes), classzz);
                        }
                    }
                    array.add(object);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        // An empty list when nothing matches; null only if the cursor was null.
        return array;
    }

    /**
     * Deletes all rows of each named table in one transaction; the tables themselves remain.
     */
    public void deleteAllTableName(String[] names) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        db.beginTransaction();
        for (String name : names) {
            db.delete(name, null, null);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Deletes the rows of tableName that match whereClause; a null clause removes every row.
     */
    public void deleteTable(String tableName, String whereClause) {
        mDataBase.getWritableDatabase().delete(tableName, whereClause, null);
    }

    /**
     * Applies cv to the rows matching whereClause, which takes no bound arguments.
     */
    public void updateData(String table_name, ContentValues cv, String whereClause) {
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        db.beginTransaction();
        db.update(table_name, cv, whereClause, null);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Looks up a public method named set + att that takes exactly type, e.g. setZanNum(int);
     * invoke unboxes wrapper values for primitive parameters. Any failure is printed and the field
     * is left unset.
     */
    public static void setter(Object obj, String att, Object value, Class<?> type) {
        try {
            Method method = obj.getClass().getMethod("set" + att, type);
            method.invoke(obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases only the first character, so unRead becomes UnRead; an empty name throws
     * StringIndexOutOfBoundsException.
     */
    public static String updateFrist(String fldName) {
        String pre = fldName.substring(0, 1).toUpperCase();
        String last = fldName.substring(1, fldName.length());
        StringBuffer sb = new StringBuffer(pre);
        sb.append(last);
        String newStr = sb.toString();

        return newStr;
    }

    /**
     * Reads a field through its public getter: zanNum tries getZanNum, then isZanNum, and gives
     * null if neither exists or the call throws.
     */
    private Object getFieldValueByName(String fieldName, Object object) {

        Object result = null;
        Method method;
        String first = fieldName.substring(0, 1).toUpperCase();
        String getter = "get" + first + fieldName.substring(1);
        try {
            method = object.getClass().getMethod(getter);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();

            // fall back to the boolean-style accessor
            getter = "is" + first + fieldName.substring(1);
            try {
                method = object.getClass().getMethod(getter);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
                return result;
            }
        }

        try {
            result = method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
