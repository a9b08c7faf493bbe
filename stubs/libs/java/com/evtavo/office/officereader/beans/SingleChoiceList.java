// Stand-in for the office-reader library (com.evtavo.office, not in the tree): a list where one row can be checked.
package com.evtavo.office.officereader.beans;

import android.content.Context;
import android.widget.ListView;

public class SingleChoiceList extends ListView {
    public SingleChoiceList(Context context, int listID) {
        super(context);
        setId(listID);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }
}
