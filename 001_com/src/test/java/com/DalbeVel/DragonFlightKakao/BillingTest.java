/*
 * Checks Play billing through MainActivity's static getters, which report each state as 1 or 0.
 * The tests cover a purchase request, the results that come back to onActivityResult under the
 * billing request code, and an owned receipt that is read and then removed with the IAP_ methods.
 */
package com.DalbeVel.DragonFlightKakao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app purchase through the bound Play billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Purchase data returned with a paid result and stored as an owned purchase; the receipt
     * getters must hand it back unchanged.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"gem_100\",\"purchaseToken\":\"tok-1\"}";

    @Test
    public void unpaidPurchaseCompletesWithoutSuccess() {
        Game.start();
        MainActivity.requestPurchaseToGooglePlay("gem_100");
        // The request completes but is not paid, so the success and sent-to-server flags stay 0
        // and the response code reads -1.
        assertEquals(1, MainActivity.isCompletedToPurchaseFromGooglePlay());
        assertEquals(0, MainActivity.isSucceedToPurchaseFromGooglePlay());
        assertEquals(0, MainActivity.isPurchasingSentToServer());
        assertEquals(-1, MainActivity.getPurchaseResponseCodeFromGooglePlay());
    }

    @Test
    public void playResultMarksThePurchaseAndAMissingResponseCodeCountsAsOk() {
        MainActivity activity = Game.start();
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "sig-1");
        // RESULT_OK with RESPONSE_CODE 0 marks the purchase both completed and succeeded.
        shadowOf(activity).callOnActivityResult(MainActivity.m_inAppBillingRequestCode, Activity.RESULT_OK, paid);
        assertEquals(1, MainActivity.isCompletedToPurchaseFromGooglePlay());
        assertEquals(1, MainActivity.isSucceedToPurchaseFromGooglePlay());

        // A cancelled result with code 1 still counts as completed, but it clears success.
        shadowOf(activity).callOnActivityResult(MainActivity.m_inAppBillingRequestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(1, MainActivity.isCompletedToPurchaseFromGooglePlay());
        assertEquals(0, MainActivity.isSucceedToPurchaseFromGooglePlay());

        // With RESPONSE_CODE gone, the same paid result is still a success, so a missing code is
        // read as 0.
        paid.removeExtra("RESPONSE_CODE");
        shadowOf(activity).callOnActivityResult(MainActivity.m_inAppBillingRequestCode, Activity.RESULT_OK, paid);
        assertEquals(1, MainActivity.isSucceedToPurchaseFromGooglePlay());
    }

    @Test
    public void ownedPurchaseIsReadBackAndRemovedByItsToken() {
        Game.start();
        // With no owned purchase, the receipt getters give 0 and empty strings, not null.
        assertEquals(0, MainActivity.IAP_IsExistReceipt());
        assertEquals("", MainActivity.IAP_GetProductName());
        assertEquals("", MainActivity.IAP_GetPurchaseData());
        assertEquals("", MainActivity.IAP_GetSignature());

        // Once the purchase is owned, the getters read back its product id, data and signature
        // exactly as added.
        Game.billing.addOwnedPurchase("gem_100", PURCHASE, "sig-1");
        assertEquals(1, MainActivity.IAP_IsExistReceipt());
        assertEquals("gem_100", MainActivity.IAP_GetProductName());
        assertEquals(PURCHASE, MainActivity.IAP_GetPurchaseData());
        assertEquals("sig-1", MainActivity.IAP_GetSignature());

        MainActivity.IAP_RemoveReceipt();
        assertEquals(0, MainActivity.IAP_IsExistReceipt());
    }
}
