/*
 * Stand-in for the payment screen of Atom's paynetz SDK, which is not served by any registry here.
 * Billing: it takes no payment and answers unpaid, finishing at once with RESULT_CANCELED and no
 * data. Only a test's own call may deliver a paid result to the app.
 */
package com.atom.atompaynetzsdk;

import android.app.Activity;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
