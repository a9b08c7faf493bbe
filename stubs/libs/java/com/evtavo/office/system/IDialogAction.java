// Stand-in for the office-reader library (com.evtavo.office, not in the tree): receives a dialog's result.
package com.evtavo.office.system;

import java.util.Vector;

public interface IDialogAction {
    void doAction(int id, Vector<Object> model);
}
