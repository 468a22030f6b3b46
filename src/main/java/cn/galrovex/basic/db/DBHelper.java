/*
 * Opens the SQLite database galrovex.db at version 1 through a DataBaseContext, so the file lives
 * wherever that context resolves it. When the file is first created, it runs the schema SQL the
 * caller passed in.
 */
package cn.galrovex.basic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 自定义SQLiteOpenHelper来创建数据库（重写其中onCreate和onUpgrade方法）
 */
public class DBHelper extends SQLiteOpenHelper {
    /* 数据库名 */
    private static final String DATABASE_NAME = "galrovex.db";
    /**
     * 数据库版本号
     * SQLite 数据库已经为我们内置了一套简单的版本管理机制。
     * SQLiteOpenHelper 的 onUpgrade() 方法其实可以认为是专门用于进行版本升降级用的，
     * 当版本号增加的时候就会自动执行 onUpgrade()方法里的逻辑。
     */
    private static final int DATABASE_VERSION = 1;

    /*
     * 创建SQLite数据库 表结构的SQL语句
     */
    private String createSql;

    public DBHelper(Context context, String sql) {
        // (最后一个参数：版本升级机制)
        super(new DataBaseContext(context), DATABASE_NAME, null, DATABASE_VERSION);
        // The SQL is kept until onCreate. The framework calls onCreate only when the database has
        // no schema version yet, on the first getWritableDatabase or getReadableDatabase.
        createSql = sql;
    }

    /**
     * 创建数据库表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        db.execSQL(createSql);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 不同版本的数据库升级用的方法
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
