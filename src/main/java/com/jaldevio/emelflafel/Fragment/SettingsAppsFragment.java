/*
 * Settings screen whose three checkboxes mirror the blockChat, showEmail and reciveNotifications
 * flags of the current user's User record, plus share-app and contact-email actions. When the view
 * is created, the boxes are disabled. A persistent query on User, ordered by userId and equal to
 * the session's id, then sets them from the stored values and re-enables them. Each click runs a
 * one-shot lookup with the same query and writes the new flag into every matching record. Because
 * the persistent listener is still attached, that write is delivered back and re-applies the
 * stored values to the boxes until onDestroyView detaches it.
 */
package com.jaldevio.emelflafel.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaldevio.emelflafel.Models.User;
import com.jaldevio.emelflafel.R;
import com.jaldevio.emelflafel.Usersession.UserSessionManager;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsAppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsAppsFragment extends Fragment {


    /**
     * Bundle key under which newInstance stores the page's section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    CheckBox checkBoxMessage, checkBoxEmail, checkBoxNotifaction;
    LinearLayout settingappsshare, settingcontactus;
    UserSessionManager session;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Records under this node are found by their userId child, not by their key, so each update
     * first queries for the key.
     */
    DatabaseReference myRefUser = database.getReference("User");
    User user = new User();
    /**
     * Both kept so onDestroyView can detach the persistent settings listener.
     */
    Query settingsQuery;
    ValueEventListener settingsListener;


    public SettingsAppsFragment() {
        // Required empty public constructor
    }

    public static SettingsAppsFragment newInstance(int sectionNumber) {
        SettingsAppsFragment fragment = new SettingsAppsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_settings_apps, container, false);
        session = new UserSessionManager(getActivity());
        checkBoxMessage = v.findViewById(R.id.checkBoxMessage);
        checkBoxEmail = v.findViewById(R.id.checkBoxEmail);
        checkBoxNotifaction = v.findViewById(R.id.checkBoxNotifaction);
        settingappsshare = v.findViewById(R.id.settingappsshare);
        settingcontactus = v.findViewById(R.id.settingcontactus);
        // Runs before the click listeners are attached; the boxes stay disabled until a matching
        // record arrives.
        getUserSetting();
        checkBoxMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked already holds
                // the state to store.
                if (checkBoxMessage.isChecked()) {
                    updateBlockChat(true);
                } else {
                    updateBlockChat(false);
                }
            }
        });
        settingappsshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareApps();
            }
        });
        checkBoxEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxEmail.isChecked()) {
                    updateShowEmail(true);
                } else {
                    updateShowEmail(false);
                }
            }
        });
        checkBoxNotifaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxNotifaction.isChecked()) {
                    updateRecivedNotifaction(true);
                } else {
                    updateRecivedNotifaction(false);
                }
            }
        });

        settingcontactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type message/rfc822 and a chooser offers mail apps, with
                // subject and body prefilled.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL , new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "Happiness Supourt");
                i.putExtra(Intent.EXTRA_TEXT   , "your message");
                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, "Send email via:"));
            }
        });

        return v;
    }

    /**
     * Shares plain text whose subject is the app name and whose body is the app's store page
     * address, through a chooser.
     */
    private void ShareApps() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.jaldevio.emelflafel");
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }


    private void getUserSetting() {
        checkBoxMessage.setEnabled(false);
        checkBoxEmail.setEnabled(false);
        checkBoxNotifaction.setEnabled(false);
        // When the session id is null nothing is queried and the boxes stay disabled.
        String userKey = session.getObjectUser().getUserId();
        if (userKey != null) {
            settingsQuery = myRefUser.orderByChild("userId").equalTo(userKey);
            settingsListener = settingsQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // If several records share the userId, each sets the boxes in turn and the
                        // last one decides.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            User completUser = snapshot.getValue(User.class);
                            if (completUser.isBlockChat()) {
                                checkBoxMessage.setChecked(true);
                            } else {
                                checkBoxMessage.setChecked(false);
                            }
                            if (completUser.isShowEmail()) {
                                checkBoxEmail.setChecked(true);
                            } else {
                                checkBoxEmail.setChecked(false);
                            }
                            if (completUser.isReciveNotifications()) {
                                checkBoxNotifaction.setChecked(true);
                            } else {
                                checkBoxNotifaction.setChecked(false);
                            }
                            // Re-enabled only when at least one record matched; with no match the
                            // boxes stay disabled.
                            checkBoxMessage.setEnabled(true);
                            checkBoxEmail.setEnabled(true);
                            checkBoxNotifaction.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // settingsQuery is assigned with settingsListener, so it is non-null whenever the listener
        // is.
        if (settingsListener != null) settingsQuery.removeEventListener(settingsListener);
    }

    /**
     * Looks up the user's record key once and sets User/<key>/blockChat to check, showing one
     * toast per matching record; with no match nothing is written and no toast appears. For
     * example, check true stores true and shows the blockChat text as a success toast.
     */
    private void updateBlockChat(final boolean check) {
        final String userKey = session.getObjectUser().getUserId();
        if (userKey != null) {
            myRefUser.orderByChild("userId").equalTo(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // The toast follows setValue at once, without waiting for the write to
                            // complete.
                            FirebaseDatabase.getInstance().getReference().child("User").child(snapshot.getKey()).child("blockChat").setValue(check);
                            if (check) {
                                Toasty.success(getActivity(), getResources().getString(R.string.blockChat), Toast.LENGTH_SHORT, true).show();
                            } else {
                                Toasty.warning(getActivity(), getResources().getString(R.string.allowChat), Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


    /**
     * Same lookup-then-write sequence as updateBlockChat, storing check in showEmail and toasting
     * the visible or invisible profile-email text.
     */
    private void updateShowEmail(final boolean check) {
        final String userKey = session.getObjectUser().getUserId();
        if (userKey != null) {
            myRefUser.orderByChild("userId").equalTo(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // The write path uses the record key from the query result, since the
                            // session only holds the userId value.
                            FirebaseDatabase.getInstance().getReference().child("User").child(snapshot.getKey()).child("showEmail").setValue(check);
                            if (check) {
                                Toasty.success(getActivity(), getResources().getString(R.string.visiblemailprofile), Toast.LENGTH_SHORT, true).show();
                            } else {
                                Toasty.warning(getActivity(), getResources().getString(R.string.invisiblemailprofile), Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Same lookup-then-write sequence, storing check in reciveNotifications; true shows the
     * received text as success and false the blocked text as a warning.
     */
    private void updateRecivedNotifaction(final boolean check) {
        final String userKey = session.getObjectUser().getUserId();
        if (userKey != null) {
            myRefUser.orderByChild("userId").equalTo(userKey).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            // With the settings listener attached, this write comes back through
                            // getUserSetting and re-sets the notification box to the stored value.
                            FirebaseDatabase.getInstance().getReference().child("User").child(snapshot.getKey()).child("reciveNotifications").setValue(check);
                            if (check) {
                                Toasty.success(getActivity(), getResources().getString(R.string.Notifications_received), Toast.LENGTH_SHORT, true).show();
                            } else {
                                Toasty.warning(getActivity(), getResources().getString(R.string.Notifications_blocked), Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }


}
