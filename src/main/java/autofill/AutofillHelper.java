/*
 * Turns autofill off for the fields it is given.
 */
package autofill;

import android.view.View;
import android.widget.EditText;

/** Autofill settings of the wallet's account fields. */
public final class AutofillHelper {

    private AutofillHelper() {
    }

    /**
     * Keeps the system's autofill service from offering or saving what the field holds (account
     * numbers and names). API 26 and later.
     */
    public static void applyHints(EditText field) {
        // The setting applies to this one field, so each account field must be passed in to be
        // covered.
        field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
    }
}
