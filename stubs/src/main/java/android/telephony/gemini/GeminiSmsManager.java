package android.telephony.gemini;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Stand-in for the vendor dual-SIM SMS API (present only on MTK Gemini phones): sends through the
 * platform SmsManager; the slot picks nothing here.
 */
public class GeminiSmsManager {
    public static void sendMultipartTextMessageGemini(String destinationAddress, String scAddress,
            ArrayList<String> parts, int simId, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        SmsManager.getDefault().sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }
}
