package com.du.android.core.service;

import com.du.android.core.model.BirthdayTask;
import com.du.android.core.model.Contact;
import com.google.common.base.Function;

/**
 * Mapping used by scheduleBirthdays: each contact becomes one BirthdayTask built from that
 * contact.
 */
class ContactsService$1 implements Function<Contact, BirthdayTask> {
    final ContactsService contactsService;

    ContactsService$1(ContactsService contactsService) {
        this.contactsService = contactsService;
    }

    @Override
    public BirthdayTask apply(Contact input) {
        return new BirthdayTask(input);
    }
}
