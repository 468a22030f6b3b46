/*
 * Wraps a Context so that SQLiteOpenHelper, and anything else that opens databases through it,
 * works on a file under the app's external files directory instead of the default location.
 * getDatabasePath builds that path and makes sure the file exists. Both openOrCreateDatabase
 * overloads go through it and ignore the mode argument.
 */
package cn.galrovex.basic.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import cn.galrovex.basic.GalroVexConstants;
import cn.galrovex.basic.utils.LogAgent;

import java.io.File;

/**
 * 定制要存放的位置 --> SD卡中
 */
public class DataBaseContext extends ContextWrapper {

    private Context context;

    public DataBaseContext(Context base) {
        super(base);
        context = base;
    }

    /**
     * Every database name resolves under the app's external files directory, in the
     * GalroVexConstants.FILE_DIR folder, instead of the default database folder.
     */
    @Override
    public File getDatabasePath(String name) {
        return getPackageFile(name);
    }

    private File getPackageFile(String name) {
        try {
            // Example: for name "galrovex.db", the path is the absolute external files folder for
            // FILE_DIR, then the separator, then "galrovex.db".
            String path = getExternalFilesDir(GalroVexConstants.FILE_DIR).getAbsolutePath() + File.separator + name;
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            // Any exception here is logged and null is returned, including the one raised when
            // getExternalFilesDir gives no directory.
            LogAgent.error(e.getMessage());
        }

        return null;
    }

    @Override
    /**
     * 重载这个方法，是用来打开SD卡上的数据库的。
     */
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    /**
     * 带错误处理器的打开SD卡上数据库的方法。
     */
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }

}
