package com.elbelix.smartbra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elbelix.smartbra.activity.GuideActivity;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.LaunchActivity;
import com.elbelix.smartbra.activity.register.CompleteRegisterInfoActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.utils.PreferUtils;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stub.backend.BackendServer;

public class AccountTest extends AppTest {

    @Test
    public void aFreshInstallGoesFromTheSplashToTheGuide() {
        start(LaunchActivity.class);
        run(3000);
        assertEquals(GuideActivity.class, next().getClass());
    }

    @Test
    public void aNewUserRegistersWithTheCodeSentAndCompletesTheProfile() {
        Activity profile = register("13800000001", "abc123");
        assertEquals(CompleteRegisterInfoActivity.class, profile.getClass());
        // true is the choice that must leave gender 2 stored, as the last assertion checks.
        Activity home = completeProfile(profile, true, "小红");
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals(2, PreferUtils.getGender(app()));
    }

    @Test
    public void aRegisteredUserLogsIn() {
        signUp("13800000002", true);
        Activity login = start(LoginActivity.class);
        type(login, R.id.phone_editor, "13800000002");
        type(login, R.id.pwd_editor, "abc123");
        click(login, R.id.login_btn);
        run(1000);
        assertEquals(HomeActivity.class, next().getClass());
        // A positive uid shows the login response was saved.
        assertTrue(PreferUtils.getUid(app()) > 0);
    }

    @Test
    public void aRefusedLoginWithoutAMessageShowsLoginFailed() throws Exception {
        // a server that refuses with no body and no errorMsg
        BackendServer.stop();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(BackendServer.tls()));
        server.createContext("/", exchange -> {
            // Every path answers 200 with status 0 and an errorCode but no errorMsg, so the app
            // must fall back to its own login_failed text.
            byte[] body = "{\"status\":0,\"errorCode\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity login = start(LoginActivity.class);
            type(login, R.id.phone_editor, "13800000003");
            type(login, R.id.pwd_editor, "abc123");
            click(login, R.id.login_btn);
            // until returns whether the toast matched within the limit, and assertTrue fails the
            // test if it did not.
            assertTrue(until(() -> login.getString(R.string.login_failed).equals(toast()), 10000));
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
