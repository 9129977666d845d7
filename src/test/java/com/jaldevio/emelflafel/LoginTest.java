/*
 * Exercises LoginActivity. A filled form creates a User with admin "0" and the instance token,
 * saves it in the session, opens HomeActivity and finishes the login screen. Signing in again with
 * the same email reuses that record. A blank field is refused with a toast and nothing is written.
 * An existing session skips the form entirely.
 */
package com.jaldevio.emelflafel;

import android.content.Intent;
import android.widget.EditText;

import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    private void fill(LoginActivity login, String name, String email, String password) {
        ((EditText) login.findViewById(R.id.editText_login_name)).setText(name);
        ((EditText) login.findViewById(R.id.editText_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        // The idle lets the database reply and the start of the next activity complete before the
        // test checks them.
        login.findViewById(R.id.button_login).performClick();
        idle();
    }

    @Test
    public void newUserIsCreatedAndLandsOnHome() {
        LoginActivity login = start(LoginActivity.class);
        fill(login, "Samir Haddad", "samir@mail.example", "secret1");

        List<User> users = readAll("User", User.class);
        assertEquals(1, users.size());
        assertEquals("Samir Haddad", users.get(0).getUserName());
        assertEquals("0", users.get(0).getUserIsAdmin());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), users.get(0).getUserToken());
        assertEquals(users.get(0).getUserId(), new UserSessionManager(app).getObjectUser().getUserId());
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // the same email signs in to the same record
        new UserSessionManager(app).logoutUser();
        fill(start(LoginActivity.class), "Samir Haddad", "samir@mail.example", "secret1");
        // Still one record, not a second one.
        assertEquals(1, readAll("User", User.class).size());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        // Email left empty: a toast, no next screen and no record.
        fill(login, "Samir", "", "secret1");
        assertEquals(app.getString(R.string.login_empty), toast());
        assertNull(nextStarted());
        assertTrue(readAll("User", User.class).isEmpty());
    }

    @Test
    public void signedInSessionSkipsTheForm() {
        signIn("u1", "Signed User", "0");
        // With a session already stored, starting the login screen goes straight to HomeActivity
        // and finishes.
        LoginActivity login = start(LoginActivity.class);
        Intent next = nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
