/*
 * Signs a user in with Firebase email and password, then opens HomeActivity with a stored session.
 * onCreate skips the form when UserSessionManager already holds a session. Otherwise SignIn checks
 * the three fields, disables the button and signs in. On success getUserRecord loads the matching
 * User record, or creates one, before saving the session and leaving. The button stays disabled
 * for the whole attempt and is re-enabled only after an auth failure or a cancelled read, so a tap
 * cannot start a second sign-in meanwhile.
 */
package com.jaldevio.emelflafel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import es.dmoral.toasty.Toasty;

public class LoginActivity extends AppCompatActivity {

    EditText editText_name, editText_email, editText_password;
    Button btn_login;
    UserSessionManager session;

    //INIT FIREBASE
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Used both for the lookup by userId and for pushing a new record.
     */
    DatabaseReference myRefUser = database.getReference("User");
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new UserSessionManager(getApplicationContext());
        if (session.isUserLoggedIn()) {
            GotoHome();
            // Returning here skips setContentView and the view lookups. GotoHome has already
            // called finish.
            return;
        }

        setContentView(R.layout.activity_login);
        editText_name = findViewById(R.id.editText_login_name);
        editText_email = findViewById(R.id.editText_login_email);
        editText_password = findViewById(R.id.editText_login_password);
        btn_login = findViewById(R.id.button_login);
        mAuth = FirebaseAuth.getInstance();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignIn();
            }
        });
    }

    private void SignIn() {
        final String name = editText_name.getText().toString().trim();
        String email = editText_email.getText().toString().trim();
        // The password is taken as typed, spaces included, while the name and email are trimmed.
        String password = editText_password.getText().toString();
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toasty.error(this, getResources().getString(R.string.login_empty), Toast.LENGTH_SHORT, true).show();
            return;
        }
        btn_login.setEnabled(false);
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // The typed name is used only if no User record exists yet.
                        getUserRecord(authResult.getUser(), name);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        btn_login.setEnabled(true);
                        // Concatenating with "" turns a null message into the text "null" instead
                        // of throwing.
                        Toasty.error(LoginActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                    }
                });
    }

    // finds the user's record, or pushes one for a new user, then opens the session
    private void getUserRecord(final FirebaseUser firebaseUser, final String name) {
        myRefUser.orderByChild("userId").equalTo(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With several matches the last record read wins. With none, user stays null and a
                // new record is made.
                User user = null;
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    user = userSnapshot.getValue(User.class);
                }
                if (user == null) {
                    // The new record takes the Firebase uid, the typed name, the account email and
                    // the current instance token. The two values between them are fixed as null
                    // and "0".
                    user = new User(firebaseUser.getUid(), name, firebaseUser.getEmail(), null, "0",
                            FirebaseInstanceId.getInstance().getToken());
                    // push() stores the record under a newly generated key. The session is saved
                    // and home opened without waiting for this write.
                    myRefUser.push().setValue(user);
                }
                session.createUserLoginSession(user);
                GotoHome();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only the button is restored, and no message is shown.
                btn_login.setEnabled(true);
            }
        });
    }

    private void GotoHome() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        // Finishing removes the login screen from the back stack, so Back from home does not
        // return here.
        finish();
    }
}
