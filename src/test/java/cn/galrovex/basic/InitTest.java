/*
 * Checks GalroVexService.init. On a first run it stores a sy_user row, posts installed and sends
 * Unity an action 1 message with err_code 0; on a later run it reuses the row and posts a
 * galrovex_start event. A missing app id or channel gives err_code 1 and leaves INIT false, so a
 * later init can retry. A repeated init does nothing, and the channel value dbt makes init read
 * the channel from DBT_CHANNEL.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import cn.galrovex.basic.db.GalroVexDao;

import com.galrovex.server.ServiceStandIn;
import com.galrovex.unitytool.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class InitTest extends GalroVexTestSupport {

    private String[] userRow(int index) {
        // Opens the database file in the galrovex external files directory directly, bypassing the
        // DAO, so the tests see what was written to disk.
        File db = new File(app.getExternalFilesDir("galrovex"), "galrovex.db");
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery("SELECT app_id, uuid, ipCountry, classify FROM sy_user ORDER BY _id", null)) {
            // Rows come in _id order, and an index past the last row gives null.
            if (!cursor.moveToPosition(index)) {
                return null;
            }
            return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
        }
    }

    @Test
    public void newUserIsStoredReportedAsInstalledAndUnityIsTold() throws Exception {
        initSdk(startGame());

        assertTrue(GalroVexConstants.INIT);
        String[] row = userRow(0);
        assertEquals(APP_ID, row[0]);
        List<ServiceStandIn.Request> sent = sent();
        assertEquals(1, sent.size());
        assertEquals("installed", sent.get(0).path);
        assertEquals(row[1], sent.get(0).json.getString("sy_uuid"));
        assertEquals(APP_ID, sent.get(0).json.getString("sy_appId"));
        assertEquals("google", sent.get(0).json.getString("sy_channel"));
        assertEquals("google", GalroVexService.getAppChannel());
        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(0);
        // A Unity message holds the object name, the method name and the JSON text; the first two
        // are as passed to init.
        assertArrayEquals(new String[]{"SdkObject", "OnSdkMessage"}, new String[]{message[0], message[1]});
        JSONObject json = new JSONObject(message[2]);
        assertEquals(1, json.getInt("action"));
        assertEquals(0, json.getJSONObject("data").getInt("err_code"));
    }

    @Test
    public void sameAppAgainKeepsItsUuidAndReportsAStart() throws Exception {
        initSdk(startGame());
        String uuid = userRow(0)[1];
        // Requests keep accumulating on the same service across resetSdk, so the second run's post
        // is at index 1.
        resetSdk();

        initSdk(startGame());

        List<ServiceStandIn.Request> sent = sent();
        assertEquals("event", sent.get(1).path);
        assertEquals("galrovex_start", sent.get(1).json.getString("sy_event"));
        assertEquals(uuid, sent.get(1).json.getString("sy_uuid"));
        assertNull(userRow(1));
    }

    @Test
    public void anotherAppsRowLendsItsUuidAndIpCountry() throws Exception {
        initSdk(startGame());
        GalroVexConstants.user.setIpCountry("FR");
        // The no-argument updateUser writes GalroVexConstants.user back, storing FR as the row's
        // ipCountry.
        GalroVexDao.getInstance(null).updateUser();
        resetSdk();
        // A second app id with no secret, whose init still posts installed.
        setMetaData(app, "galrovex.app-id", 20002, "galrovex.app-channel", "google");

        initSdk(startGame());

        String[] first = userRow(0);
        String[] second = userRow(1);
        // The new row borrows the first row's uuid and ipCountry.
        assertArrayEquals(new String[]{"20002", first[1], "FR"}, new String[]{second[0], second[1], second[2]});
        List<ServiceStandIn.Request> sent = sent();
        assertEquals("installed", sent.get(1).path);
        assertEquals("20002", sent.get(1).json.getString("sy_appId"));
    }

    @Test
    public void withoutAppIdOrChannelUnityGetsErrorOneAndNothingIsPosted() throws Exception {
        // The meta-data has an app id but no channel.
        setMetaData(app, "galrovex.app-id", 10001);
        MainActivity game = startGame();
        initSdk(game);

        assertFalse(GalroVexConstants.INIT);
        assertEquals(1, new JSONObject(UnityPlayer.messages.get(0)[2]).getJSONObject("data").getInt("err_code"));
        assertTrue(sent().isEmpty());

        // A later init may retry once the settings are there.
        setMetaData(app, "galrovex.app-id", 10001, "galrovex.app-channel", "google");
        // The same activity is passed again; the failed first init does not block this one.
        initSdk(game);
        assertTrue(GalroVexConstants.INIT);
    }

    @Test
    public void secondInitIsIgnored() throws Exception {
        MainActivity game = startGame();
        initSdk(game);
        // The second call must add neither a message nor a request.
        initSdk(game);

        assertEquals(1, UnityPlayer.messages.size());
        assertEquals(1, sent().size());
    }

    @Test
    public void initWithoutUnityTargetSendsNothingToUnity() throws Exception {
        // The one-argument init has no Unity object or method to send to.
        GalroVexService.init(startGame());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GalroVexConstants.INIT);
        assertEquals("installed", sent().get(0).path);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void dbtChannelIsReadFromDbtChannelMetaData() throws Exception {
        // With the channel dbt, the value of DBT_CHANNEL is used both for getAppChannel and for
        // sy_channel.
        setMetaData(app, "galrovex.app-id", 10001, "galrovex.app-channel", "dbt", "DBT_CHANNEL", "huawei");
        initSdk(startGame());

        assertEquals("huawei", GalroVexService.getAppChannel());
        assertEquals("huawei", sent().get(0).json.getString("sy_channel"));
    }
}
