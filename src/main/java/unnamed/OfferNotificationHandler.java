/*
 * Handles a tapped push notification. A non-empty payload URL is opened in a new task and nothing
 * else happens. Otherwise the main activity starts, and if the payload data holds an offer of 30,
 * 50 or 70, a promo is first recorded with today's date and an offer is marked as accepted. Any
 * exception is caught and dropped, so a failure ends the handling silently.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.norvotix.base.MainActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class OfferNotificationHandler implements NotificationBuilder.OpenedHandler {

    private Context context;

    public OfferNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onNotificationOpened(NotificationOpenResult notification) {

        try{
            String url = notification.message.payload.url;
            if(url != null && !url.isEmpty()){
                AppUtils.openUrlInNewTask(context,url);
                return;
            }

            Intent mainActivityIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is required because the stored context need not be an activity.
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking another
            // one.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            JSONObject extraInfo = notification.message.payload.data;
            if(extraInfo !=null){
                int promoKey = -1;

                String promoValue = extraInfo.optString("offer",null);
                if(promoValue != null){
                    // Maps each offer string to a promo key: "50" gives 5, for example. Any other
                    // value leaves -1, and nothing is recorded.
                    switch (promoValue){
                        case "30":
                            promoKey = 4;
                            break;
                        case "50":
                            promoKey = 5;
                            break;
                        case "70":
                            promoKey = 6;
                            break;
                    }

                    if(promoKey != -1) {
                        GregorianCalendar today = new GregorianCalendar();
                        int year = today.get(Calendar.YEAR);
                        // Calendar months are zero-based, so adding one stores them as 1 to 12.
                        int month = today.get(Calendar.MONTH) + 1;
                        int day = today.get(Calendar.DAY_OF_MONTH);
                        AppGlobal.requireInstance().getProgressTracker().addPromo(PurchaseManager.Skus.PromoDeal.PD_ONE_SIGNAL, promoKey, year, month, day);
                        AppGlobal.requireInstance().getSettings().setHadOfferAccepted(true);
                    }
                }
            }

            context.startActivity(mainActivityIntent);

        } catch (Exception e){}
    }
}
