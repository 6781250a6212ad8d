/*
 * Checks that a push sent by the backend to the logged-in account becomes one system notification.
 * The test builds a linked couple and logs in as the wife, then posts a send-love request from the
 * husband's side. It compares the notification list before and after, and expects exactly one new
 * notification whose text names the sender and the heart count.
 */
package com.elbelix.smartbra;

import static com.elbelix.smartbra.HomeTest.close;
import static com.elbelix.smartbra.HomeTest.linkedCouple;
import static com.elbelix.smartbra.HomeTest.logIn;
import static com.elbelix.smartbra.HomeTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.List;

/** Push messages for the logged-in account and their notification. */
public class PushTest extends AppTest {

    @Before
    public void phone() {
        HomeTest.phoneWithBluetooth();
    }

    @Test
    public void aPushForTheLoggedInAccountShowsItsNotification() throws IOException {
        close(linkedCouple());
        logIn(HomeTest.WIFE);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Counted first, so notifications left from setting up the couple do not affect the
        // one-more check.
        int before = shadowOf(manager).getAllNotifications().size();
        // his phone (no language header: English) sends her two hearts; the backend pushes that to her alias
        post("sendLove/sendLove.do", "uId", HomeTest.husband, "touId", HomeTest.wife, "love", 2);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(before + 1, shown.size());
        // The newest notification is the last one in the list.
        assertEquals("小明 sent you 2 hearts", shadowOf(shown.get(shown.size() - 1)).getContentText().toString());
    }
}
