package com.raltarel.view.widget;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByteLengthFilterTest {

    @Test
    public void wideCharactersCountTwiceAndTheOverflowIsCutOff() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        ByteLengthFilter filter = new ByteLengthFilter(5);
        final int[] limits = {0};
        filter.listener = () -> limits[0]++;
        field.setFilters(new InputFilter[] {filter});
        field.setText("ab中文");
        assertEquals("ab中", field.getText().toString());
        field.getText().append("c");
        assertEquals("ab中c", field.getText().toString());
        field.getText().append("d");
        assertEquals("ab中c", field.getText().toString());
        assertEquals(2, limits[0]);
    }
}
