/*
 * Stand-in for LitePal (org.litepal), an ORM that was never on Maven Central. Real SQLite through
 * android.database.sqlite: each model class gets a table named after it, made from its fields
 * (String as TEXT; boolean, int and long as INTEGER, booleans as 1/0); other field types and
 * static fields are not stored. Only the members this app calls are here.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LitePal {
    private static final String DATABASE_NAME = "litepal.db";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Set<String> createdTables = new HashSet<>();
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        createdTables.clear();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(null, null).find(modelClass);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = where("id = ?", String.valueOf(id)).find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        for (T model : models) {
            save(model);
        }
    }

    public static int delete(Class<?> modelClass, long id) {
        return database(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The first element is the SQL condition, the rest its arguments.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions[0], rest(conditions));
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(null, null).order(column);
    }

    /**
     * Updates on a background thread; the callback is told the row count on the main thread.
     */
    public static UpdateOrDeleteExecutor updateAllAsync(Class<?> modelClass, ContentValues values, String... conditions) {
        UpdateOrDeleteExecutor result = new UpdateOrDeleteExecutor();
        executor.execute(() -> {
            int rows = database(modelClass).update(table(modelClass), values,
                    conditions.length > 0 ? conditions[0] : null, rest(conditions));
            new Handler(Looper.getMainLooper()).post(() -> result.finish(rows));
        });
        return result;
    }

    public static synchronized boolean save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(modelClass)) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
            SQLiteDatabase db = database(modelClass);
            long id = idOf(model);
            if (id > 0 && db.update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            id = db.insert(table(modelClass), null, values);
            idField(modelClass).setLong(model, id);
            return id != -1;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long idOf(LitePalSupport model) {
        try {
            return idField(model.getClass()).getLong(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] rest(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static Field idField(Class<?> modelClass) {
        for (Class<?> c = modelClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalStateException(modelClass.getName() + " has no id field");
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                // Only String, boolean, int and long fields become columns here, unlike LitePal,
                // which also maps float, double, Date and other types.
                boolean stored = type == String.class || type == boolean.class || type == int.class || type == long.class;
                if (stored && !Modifier.isStatic(field.getModifiers()) && !field.getName().equals("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize was not called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(modelClass);
        // Tables are only created, never altered, and the helper's version is fixed at 1. A field
        // added to a model therefore gets no column in an existing database, unlike LitePal, which
        // upgrades the schema when the litepal.xml version rises.
        if (createdTables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            idField(modelClass).setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == boolean.class) {
                    field.setBoolean(model, cursor.getInt(index) != 0);
                } else if (type == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else {
                    field.setLong(model, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A query built from a condition and an order, run by find or count.
     */
    public static class ClusterQuery {
        private final String selection;
        private final String[] args;
        private String orderBy;

        ClusterQuery(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<>();
            try (Cursor cursor = database(modelClass).query(table(modelClass), null, selection, args, null, null, orderBy)) {
                while (cursor.moveToNext()) {
                    list.add(read(modelClass, cursor));
                }
            }
            return list;
        }

        public int count(Class<?> modelClass) {
            try (Cursor cursor = database(modelClass).query(table(modelClass), new String[]{"count(*)"}, selection, args, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }

    /**
     * Hands the finished row count to the callback given by listen, whichever comes first.
     */
    public static class UpdateOrDeleteExecutor {
        private UpdateOrDeleteCallback callback;
        private Integer rows;

        public synchronized void listen(UpdateOrDeleteCallback callback) {
            this.callback = callback;
            if (rows != null) {
                callback.onFinish(rows);
            }
        }

        private synchronized void finish(int rows) {
            this.rows = rows;
            if (callback != null) {
                callback.onFinish(rows);
            }
        }
    }
}
