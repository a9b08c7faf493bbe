// Stand-in for the office-reader library (com.evtavo.office, not in the tree): a byte output stream.
package com.evtavo.office.fc.hslf.util;

import java.io.ByteArrayOutputStream;

public class MutableByteArrayOutputStream extends ByteArrayOutputStream {
}
