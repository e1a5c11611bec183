/*
 * Checks that the NumberCorrect text watcher cuts any text set into an EditText to at most six
 * digits before the decimal separator and two after it. Either a dot or a comma counts as the
 * separator.
 */
package world.easysolution.myluggagechecklist.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberCorrectTest {

    @Test
    public void keepsAtMostSixDigitsBeforeAndTwoAfterTheSeparator() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new NumberCorrect());
        String[][] cases = {
                {"7", "7"}, {"123456", "123456"}, {"1234567", "123456"}, {"123456789", "123456"},
                {"123456.12", "123456.12"}, {"12.345", "12.34"}, {"12,3456", "12,34"},
                {"12345678.9", "123456.9"}, {"1234567,1234", "123456,12"},
        };
        for (String[] c : cases) {
            editText.setText(c[0]);
            // The input c[0] is passed as the assertion message, so a failing case names its own
            // input.
            assertEquals(c[0], c[1], editText.getText().toString());
        }
    }
}
