/*
 * Stand-in for the Play Store's billing service (a billing service is not rebuilt). It answers
 * unpaid: it owns no purchase and a buy request does not sell. Only a test's own call to
 * addOwnedPurchase gives it a purchase, which getPurchases then lists and consumePurchase with
 * its token removes.
 */
package stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final ArrayList<String> skus = new ArrayList<String>();
    private final ArrayList<String> purchaseData = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();

    /** For a test only: the account now owns this purchase. */
    public synchronized void addOwnedPurchase(String sku, String data, String signature) {
        skus.add(sku);
        purchaseData.add(data);
        signatures.add(signature);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    /**
     * Ignores type and continuationToken and lists every owned purchase in one answer, unlike the
     * Play service, which lists only purchases of the given type and may page them.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchaseData));
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < purchaseData.size(); i++) {
            try {
                if (new JSONObject(purchaseData.get(i)).optString("purchaseToken").equals(purchaseToken)) {
                    skus.remove(i);
                    purchaseData.remove(i);
                    signatures.remove(i);
                    return RESULT_OK;
                }
            } catch (JSONException e) {
                // not a purchase of this account
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
