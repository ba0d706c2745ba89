// Sustituto de ConsentForm del SDK de consentimiento de Google (UMP): sólo su aviso de cierre.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
