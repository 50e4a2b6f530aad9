/*
 * Exercises the template and email data-access classes and the stored account settings against the
 * Robolectric application context. It checks the order templates come back in, that a nameless
 * template is refused, how a failed email is counted, and when an account counts as available.
 */
package com.belrorio.photoscheduler;

import static org.junit.Assert.*;

import android.content.Context;

import com.belrorio.photoscheduler.dao.DBHelper;
import com.belrorio.photoscheduler.dao.EmailDAO;
import com.belrorio.photoscheduler.dao.TemplateDAO;
import com.belrorio.photoscheduler.mailsender.AuthPreferences;
import com.belrorio.photoscheduler.model.Email;
import com.belrorio.photoscheduler.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    Context context = RuntimeEnvironment.getApplication();

    static Template add(TemplateDAO dao, String name, int status, long start) {
        // Fills the other fields with empty strings, zeros and a 60000 ms interval; the last
        // argument follows start, so start 300 gives 400.
        return dao.createTemplate(name, "", 0, 0, 0, 0, "", "", "", "", status, start, 0, 0, 0, 60000L, 0, 100 + (int) start);
    }

    @Test
    public void templatesComeScheduledFirstThenByStart() {
        TemplateDAO dao = new TemplateDAO(context);
        add(dao, "late", 0, 300);
        add(dao, "on", 1, 900);
        add(dao, "early", 0, 100);

        // Expected order puts status 1 first despite its start of 900, then the status 0 rows by
        // ascending start, 100 before 300.
        List<Template> all = dao.getAllTemplates();
        assertEquals("on", all.get(0).getName());
        assertEquals("early", all.get(1).getName());
        assertEquals("late", all.get(2).getName());
        // A null name makes createTemplate return null instead of a row.
        assertNull(dao.createTemplate(null, "", 0, 0, 0, 0, "", "", "", "", 0, 0, 0, 0, 0, 0, 0, 0));
    }

    @Test
    public void failedEmailsAreNeitherSentNorPendingAndTimestampsStayWhole() {
        EmailDAO dao = new EmailDAO(context);
        Email failed = dao.createEmail("a@example.com", "s", "t", "", 0, 100L);
        Email next = dao.createEmail("b@example.com", "s", "t", "", 0, 1700000000000L);
        // Sets the first email's error column to 1; the row stays, so the total count below is
        // still 2.
        dao.updateEmail(1, failed.get_id(), DBHelper.COLUMN_EMAIL_ERROR);

        assertEquals(2, dao.getEmailsCount());
        assertEquals(1, dao.getPendingEmailsCount());
        // getEmailToSend skips the failed row even though its timestamp of 100 is earlier.
        assertEquals(next.get_id(), dao.getEmailToSend().get_id());
        // This value exceeds the int range, so getting it back unchanged shows the timestamp is
        // stored and read as a long.
        assertEquals(1700000000000L, dao.getEmailToSend().getTimestamp());
    }

    @Test
    public void accountIsAvailableOnlyWithAUser() {
        assertFalse(AuthPreferences.available(context));
        AuthPreferences.setUser("me@gmail.com", context);
        // A null token still leaves the account available, and reading it back gives an empty
        // string rather than null.
        AuthPreferences.setToken(null, context);
        assertTrue(AuthPreferences.available(context));
        assertEquals("", AuthPreferences.getToken(context));

        // reset clears the user, so the account is unavailable again.
        AuthPreferences.reset(context);
        assertFalse(AuthPreferences.available(context));
    }
}
