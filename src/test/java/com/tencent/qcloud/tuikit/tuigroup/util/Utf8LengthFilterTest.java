/*
 * Checks that Utf8LengthFilter caps an EditText by UTF-8 bytes rather than by characters.
 */
package com.tencent.qcloud.tuikit.tuigroup.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Utf8LengthFilterTest {
    @Test
    public void anEditTextKeepsItsTextWithinTheByteBudget() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new android.text.InputFilter[] {new Utf8LengthFilter(5)});
        edit.setText("ab\u00e9\u00e9");
        // Each é takes two bytes, so ab plus one é is 4 bytes. The second é would make 6, over the
        // budget of 5, so it is cut.
        assertEquals("ab\u00e9", edit.getText().toString());
        edit.getText().append("\uD83D\uDE00");
        // The emoji's surrogate pair is 4 bytes and would bring the total to 8, so the whole
        // append is refused.
        assertEquals("ab\u00e9", edit.getText().toString());
        assertEquals(4, Utf8LengthFilter.utf8Length(new SpannableStringBuilder("\uD83D\uDE00")));
    }
}
