/*
 * Shows a birthday dialog for one contact, with buttons to dial, send a message or open the
 * contact card. newInstance stores the task as a parcelable argument, and onCreateDialog reads it
 * back and wires one listener to all three buttons. The listener dispatches by view id to call,
 * sendText or openContact. Dialing and opening the contact start an activity only when some app
 * can handle the intent, while sendText always goes through a chooser.
 */
package com.du.android.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.du.android.core.model.BirthdayTask;

public class BirthdayDialog extends DialogFragment {

    private static final String LOG_TAG = "BirthdayDialog";

    /**
     * The task travels in the argument bundle under the key "task" so the fragment can rebuild it
     * after recreation; onCreateDialog reads the same key.
     */
    static BirthdayDialog newInstance(BirthdayTask task) {
        BirthdayDialog d = new BirthdayDialog();

        Bundle args = new Bundle();
        args.putParcelable("task", task);
        d.setArguments(args);

        return d;
    }


    /**
     * One instance serves all three buttons; a click on any other view id does nothing.
     */
    class BirthdayClickListener implements View.OnClickListener {
        private final BirthdayDialog dialog;
        private BirthdayTask task;

        public BirthdayClickListener(BirthdayDialog dialog, BirthdayTask task) {
            this.dialog = dialog;
            this.task = task;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_birthday_call) {
                dialog.call(task);
            } else if (view.getId() == R.id.btn_birthday_text) {
                dialog.sendText(task);
            } else if (view.getId() == R.id.btn_birthday_contact) {
                dialog.openContact(task);
            }
        }
    }

    /**
     * Wraps the shared send intent from ContactsManager in a chooser titled with the dialog's
     * title string, so the user picks the messaging app each time.
     */
    final void sendText(BirthdayTask task) {
        Intent chooserIntent = Intent.createChooser(ContactsManager.createSendTextIntent(task, getActivity()), getString(R.string.bd_chooser_title));
        startActivity(chooserIntent);
    }


    public void call(BirthdayTask task) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // The dial URI uses the contact's primary phone; onCreateDialog hides the call button when
        // that is null, so this path runs only with a number.
        intent.setData(Uri.parse("tel:" + task.getContact().getPrimaryPhone()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BirthdayTask task = (BirthdayTask) getArguments().getParcelable("task");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View contentView = inflater.inflate(R.layout.dialog_birthday, null);

        View callButton = contentView.findViewById(R.id.btn_birthday_call);
        View textButton = contentView.findViewById(R.id.btn_birthday_text);
        View contactButton = contentView.findViewById(R.id.btn_birthday_contact);

        BirthdayClickListener birthdayClickListener = new BirthdayClickListener(this, task);

        callButton.setOnClickListener(birthdayClickListener);
        textButton.setOnClickListener(birthdayClickListener);
        contactButton.setOnClickListener(birthdayClickListener);

        callButton.setVisibility(task.getContact().getPrimaryPhone() == null ? View.GONE : View.VISIBLE);


        builder.setTitle(R.string.bd_chooser_title)
                .setView(contentView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void openContact(BirthdayTask task) {
        Log.d(LOG_TAG, "OPEN CONTACT----------------------- " + task.getContact().getId());

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The stored lookup key is resolved through the contacts provider to a current contact
        // URI, which is what the view intent opens.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, task.getContact().getLookupId());
        Uri quickContactUri = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), lookupUri);

        intent.setData(quickContactUri);

        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
