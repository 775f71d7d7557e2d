// Stand-in for com.codersun.fingerprintcompat.AonFingerChangeCallback (FingerprintCompat, not served by
// any registry): told when the enrolled fingerprints changed since FingerManager.updateFingerData.
package com.codersun.fingerprintcompat;

public abstract class AonFingerChangeCallback {

    protected abstract void onFingerDataChange();
}
