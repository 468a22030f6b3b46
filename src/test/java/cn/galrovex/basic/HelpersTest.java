/*
 * Exercises three helpers apart from init: FileUtil.copyFile, the HttpUtil request methods against
 * a local com.sun HttpServer, and GalroVexDao's user queries. The server echoes each request as
 * its method, path and body, answering 404 for /missing and 200 otherwise. The return values
 * therefore show what each HttpUtil method sent and when it passes the answer back.
 */
package cn.galrovex.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import cn.galrovex.basic.db.GalroVexDao;
import cn.galrovex.basic.db.User;
import cn.galrovex.basic.utils.FileUtil;
import cn.galrovex.basic.utils.Hold;
import cn.galrovex.basic.utils.HttpUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class HelpersTest extends GalroVexTestSupport {

    @Test
    public void copyFileCopiesAndReplacesButNeedsASource() throws Exception {
        File dir = app.getFilesDir();
        File source = new File(dir, "source.txt");
        File target = new File(dir, "target.txt");
        Files.write(source.toPath(), "new content".getBytes(StandardCharsets.UTF_8));
        // A target longer than the source shows that the copy replaces the whole file rather than
        // writing over its start.
        Files.write(target.toPath(), "an older and longer content".getBytes(StandardCharsets.UTF_8));

        FileUtil.copyFile(source.getPath(), target.getPath());
        assertEquals("new content", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        File copy = new File(dir, "copy.txt");
        // A missing source leaves no target file behind.
        FileUtil.copyFile(new File(dir, "missing.txt").getPath(), copy.getPath());
        assertFalse(copy.exists());
    }

    @Test
    public void httpHelpersTalkToAServer() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            received.add(request);
            byte[] answer = request.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The text is already percent-encoded, and the assertion on the third request shows
        // sendPost sends it unchanged.
        byte[] body = "a%3D1".getBytes(StandardCharsets.UTF_8);
        try {
            // The trailing space is the GET's empty body in the echo.
            assertEquals("GET /get ", HttpUtil.httpGet(url + "get"));
            assertEquals("POST /form a=1", HttpUtil.httpPost(url + "form", "a=1"));
            // The two-argument sendPost returns null even on a 200 answer, while passing true
            // returns the body.
            assertNull(HttpUtil.sendPost(url + "quiet", body));
            assertEquals("POST /loud a=1", HttpUtil.sendPost(url + "loud", body, true));
            // A 404 answer gives null.
            assertNull(HttpUtil.sendPost(url + "missing", body, true));
            assertEquals("POST /quiet a%3D1", received.get(2));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, httpGet returns "" instead of throwing.
        assertEquals("", HttpUtil.httpGet(url + "get"));
    }

    @Test
    public void daoSavesQueriesAndUpdatesTheUser() {
        GalroVexDao dao = GalroVexDao.getInstance(app);
        Hold<Integer, User> none = dao.queryUser("1");
        // The left side is 0 and the User is null when no row exists.
        assertEquals(0, (int) none.getLeft());
        assertNull(none.getRight());

        User user = new User();
        user.setAppId("1");
        user.setUuid("uuid-1");
        user.setCountry("US");
        user.setIpCountry("FR");
        user.setClassify("");
        dao.saveUser(user);
        Hold<Integer, User> same = dao.queryUser("1");
        // The left side is 1 for the app's own row.
        assertEquals(1, (int) same.getLeft());
        assertArrayEquals(new String[]{"1", "uuid-1", "US", "FR"}, fields(same.getRight()));

        Hold<Integer, User> other = dao.queryUser("2");
        // The left side is 2 for an app without a row: the User takes the requested app id, copies
        // uuid and ipCountry from the stored row, and leaves country null.
        assertEquals(2, (int) other.getLeft());
        assertArrayEquals(new String[]{"2", "uuid-1", null, "FR"}, fields(other.getRight()));

        user.setClassify("vip");
        dao.updateUser(user);
        assertEquals("vip", dao.queryUser("1").getRight().getClassify());
    }

    private static String[] fields(User user) {
        return new String[]{user.getAppId(), user.getUuid(), user.getCountry(), user.getIpCountry()};
    }
}
