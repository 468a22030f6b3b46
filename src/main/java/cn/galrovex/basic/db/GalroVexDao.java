/*
 * Keeps per-game user records in the sy_user table of the database opened by DBHelper, with
 * lookup, insert and update keyed by app_id. One shared instance is created on the first
 * getInstance call. Its constructor opens a writable database, which it holds until destroy closes
 * it. queryUser reports through the left side of a Hold whether it found this game's own row,
 * borrowed identity fields from another row, or found nothing.
 */
package cn.galrovex.basic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.utils.Hold;

/**
 * 针对sanyi.db数据库的一套增删改查操作
 */
public class GalroVexDao {

    /**
     * Column names shared by the query, insert and update statements; they must match CREATE_SQL.
     */
    private static final String USER_COLUMN_APP_ID = "app_id";
    private static final String USER_COLUMN_COUNTRY = "country";
    private static final String USER_COLUMN_IP_COUNTRY = "ipCountry";
    private static final String USER_COLUMN_UUID = "uuid";
    private static final String USER_COLUMN_CLASSIFY = "classify";
    private static final String USER_COLUMN_NAME = "name";
    private static final String USER_COLUMN_PARAM = "param";

    private static GalroVexDao instance;

    private DBHelper dbHelper;

    private SQLiteDatabase sqLiteDatabase;

    private String TABLE_NAME = "sy_user";
    /**
     * Passed to DBHelper, which runs it only when the database file is first created, so editing
     * it does not alter an existing table.
     */
    private String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +"(_id integer PRIMARY KEY AUTOINCREMENT,app_id text, country text, ipCountry text, uuid text, classify text, name text, param text);";

    private GalroVexDao(Context context) {
        dbHelper = new DBHelper(context, CREATE_SQL);
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Only the Context from the first call is used; later calls return the same instance and
     * ignore their argument.
     */
    public static GalroVexDao getInstance(Context context) {
        if (instance == null) {
            instance = new GalroVexDao(context);
        }
        return instance;
    }

    /**
     * 查询app_id对应的用户
     * @param appId 游戏ID
     * @return 查询到的用户数据
     */
    public Hold<Integer,User> queryUser(String appId) {
        // Left is a status code: 0 when the table is empty, 1 when a row with this appId exists, 2
        // when only rows for other app ids exist. Right holds the built User, or null.
        Hold<Integer,User> hold = new Hold<>(0, null);
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, new String[]{USER_COLUMN_APP_ID, USER_COLUMN_COUNTRY, USER_COLUMN_IP_COUNTRY, USER_COLUMN_UUID, USER_COLUMN_CLASSIFY, USER_COLUMN_NAME, USER_COLUMN_PARAM}, USER_COLUMN_APP_ID + "=?", new String[]{appId}, null, null, null);
        User data = null;
        //验证appId是否存在 存在则为老用户 把老用户对应的uuid和用户的其他信息返回
        if(cursor.getCount() > 0) {
            // Only the first matching row is read; app_id has no unique constraint, so several
            // rows may share it.
            if(cursor.moveToNext()) {
                String country = cursor.getString(cursor.getColumnIndex(USER_COLUMN_COUNTRY));
                String ipCountry = cursor.getString(cursor.getColumnIndex(USER_COLUMN_IP_COUNTRY));
                String uuid = cursor.getString(cursor.getColumnIndex(USER_COLUMN_UUID));
                String classify = cursor.getString(cursor.getColumnIndex(USER_COLUMN_CLASSIFY));
                String name = cursor.getString(cursor.getColumnIndex(USER_COLUMN_NAME));
                String param = cursor.getString(cursor.getColumnIndex(USER_COLUMN_PARAM));
                data = new User();
                data.setAppId(appId);
                data.setUuid(uuid);
                data.setClassify(classify);
                data.setCountry(country);
                data.setIpCountry(ipCountry);
                data.setName(name);
                data.setParam(param);
                hold.setLeft(1);
            }
        }
        cursor.close();

        //没有该appId的记录时，取任意已有记录的uuid和ipCountry
        if(data == null) {
            Cursor anyUserCursor = sqLiteDatabase.query(TABLE_NAME, new String[]{USER_COLUMN_IP_COUNTRY, USER_COLUMN_UUID}, null, null, null, null, null);
            if(anyUserCursor.getCount() > 0) {
                if(anyUserCursor.moveToNext()) {
                    String ipCountry = anyUserCursor.getString(anyUserCursor.getColumnIndex(USER_COLUMN_IP_COUNTRY));
                    String uuid = anyUserCursor.getString(anyUserCursor.getColumnIndex(USER_COLUMN_UUID));
                    data = new User();
                    data.setAppId(appId);
                    data.setUuid(uuid);
                    data.setIpCountry(ipCountry);
                    hold.setLeft(2);
                }
            }
            anyUserCursor.close();
        }

        hold.setRight(data);

        return hold;
    }

    /**
     * 保存用户信息
     * @param user 用户信息
     */
    public void saveUser(User user) {
        if (user == null) {
            return;
        }

        // Each write runs in its own transaction. insert returns -1 on failure instead of
        // throwing, so the transaction is still marked successful.
        sqLiteDatabase.beginTransaction();
        ContentValues insertCV = new ContentValues();
        insertCV.put(USER_COLUMN_APP_ID, user.getAppId());
        insertCV.put(USER_COLUMN_COUNTRY, user.getCountry());
        insertCV.put(USER_COLUMN_IP_COUNTRY, user.getIpCountry());
        insertCV.put(USER_COLUMN_UUID, user.getUuid());
        insertCV.put(USER_COLUMN_CLASSIFY, user.getClassify());
        insertCV.put(USER_COLUMN_NAME, user.getName());
        insertCV.put(USER_COLUMN_PARAM, user.getParam());
        sqLiteDatabase.insert(TABLE_NAME, null, insertCV);
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * 更新用户信息
     * @param user 用户信息
     */
    public void updateUser(User user) {
        if (user == null) {
            return;
        }

        sqLiteDatabase.beginTransaction();
        ContentValues updateCV = new ContentValues();
        updateCV.put(USER_COLUMN_COUNTRY, user.getCountry());
        updateCV.put(USER_COLUMN_IP_COUNTRY, user.getIpCountry());
        updateCV.put(USER_COLUMN_UUID, user.getUuid());
        updateCV.put(USER_COLUMN_CLASSIFY, user.getClassify());
        updateCV.put(USER_COLUMN_NAME, user.getName());
        updateCV.put(USER_COLUMN_PARAM, user.getParam());
        // Rows are matched by app_id, which itself is never changed. Every row with that app_id
        // gets the new values, and if none exists nothing is written.
        sqLiteDatabase.update(TABLE_NAME, updateCV, USER_COLUMN_APP_ID + "=?", new String[]{user.getAppId()});
        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    public void updateUser() {
        // Writes back GalroVexConstants.user; a null there makes this a no-op.
        updateUser(GalroVexConstants.user);
    }

    /**
     * 释放数据库对象
     */
    public void destroy() {
        // The static instance is not cleared here, so getInstance keeps returning this object with
        // its database now closed.
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }
}
