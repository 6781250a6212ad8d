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

import org.junit.Test;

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
        assertTrue(PreferUtils.getUid(app()) > 0);
    }
}
