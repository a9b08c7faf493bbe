// Stand-in for the office-reader library (com.evtavo.office, not in the tree): what the dialogs are controlled by.
package com.evtavo.office.system;

public interface IControl {
    SysKit getSysKit();
}
