package com.raltarel.civetphone.model.bean;

/** A contact shown in a contact list (a roster or organisation user). */
public class ContactItem extends User {
}
