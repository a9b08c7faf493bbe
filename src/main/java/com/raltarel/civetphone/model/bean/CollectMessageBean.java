package com.raltarel.civetphone.model.bean;

import app.model2.ChatRecord;

/** A collected message as the collection's detail screens receive it (the im_collect record, see ChatRecord). */
public class CollectMessageBean extends ChatRecord {

    private static final long serialVersionUID = 1L;
}
