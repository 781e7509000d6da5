/*
 * Exercises LoginHelper.requestLoginServer. The listener stores either the LoginModel or the error
 * text, and each test polls until one of them is set. A correct login must put the Key into the
 * application and into LoginCache as the last user. A wrong password must leave the app logged out
 * and pass on the server's message. The last test points the helper at a local HttpServer to see
 * where the password hash is sent.
 */
package com.norvetra.login;

import com.norvetra.MyApplication;
import com.norvetra.base.model.UserInfo;
import com.norvetra.login.database.LoginCache;
import com.norvetra.login.model.LoginModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private LoginModel model;
    private String error;

    private final LoginHelper.LoginListener listener = new LoginHelper.LoginListener() {
        @Override
        public void onSuccess(LoginModel loginModel) {
            model = loginModel;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    };

    @Test
    public void theRightPasswordLogsInAndKeepsTheUser() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginHelper.requestLoginServer(app, "student1", "123456", listener);
        waitUntil(() -> model != null || error != null);

        assertNull(error);
        assertFalse(model.getKey().isEmpty());
        assertEquals(model.getKey(), app.getKey());
        // LoginCache is opened separately and closed after reading, which shows that the user
        // name, the Key and class id 12 were written, not only held in memory.
        LoginCache cache = new LoginCache(app);
        UserInfo user = cache.getLastLoginUser();
        cache.close();
        assertEquals("student1", user.getUserName());
        assertEquals(model.getKey(), user.getKey());
        assertEquals("12", user.getClassId());
        assertTrue(app.isLogin());
    }

    @Test
    public void aWrongPasswordGivesTheServersError() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LoginHelper.requestLoginServer(app, "student1", "654321", listener);
        waitUntil(() -> model != null || error != null);

        assertNull(model);
        // The error is the message from the server's reply, passed through unchanged.
        assertEquals("用户名或密码错误", error);
        assertFalse(app.isLogin());
    }

    @Test
    public void thePasswordHashTravelsInTheBodyNotTheAddress() throws IOException {
        // Port 0 lets the system pick a free port. The handler records the request address and
        // body, then answers 200 with no body (length -1), so the login fails and sets error.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = new String[2];
        server.createContext("/", exchange -> {
            seen[0] = exchange.getRequestURI().toString();
            seen[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String standIn = System.getProperty("app.server");
        // Pointing app.server at the local server sends the login request there, as the captured
        // request shows. The previous value is restored in finally so that other tests reach their
        // usual server.
        System.setProperty("app.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            LoginHelper.requestLoginServer(RuntimeEnvironment.getApplication(), "student1", "123456", listener);
            waitUntil(() -> error != null);
        } finally {
            System.setProperty("app.server", standIn);
            server.stop(0);
        }
        // The hash must appear only in the request body, as a Hash= field, and never in the
        // address.
        assertFalse(seen[0], seen[0].contains("Hash"));
        assertTrue(seen[1], seen[1].contains("Hash="));
    }
}
