package game;

import android.app.Activity;

import com.letang.framework.core.GameActivity;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.PaymentJoy;
import com.telrelix.PaymentSdkV2.PaymentParam;

/**
 * The diamond balance: saved with the game record, which the start reads back. chargeClient is the
 * paid top-up through the app's payment SDK: charge point 9 of joy_payment.chg sells diamonds, and
 * a success adds the diamonds that the channel credits (param[1]).
 */
public final class Billing implements PaymentCb {

    static final int DIAMOND_CHARGE_POINT = 9;

    public static final Billing chargeClient = new Billing();

    private Activity host;

    public static void saveBalance() {
        CGame.saveRecord("RMS_TANK_GAME", 1);
    }

    /** Runs on the host activity's thread, where the payment channels open their screens. */
    public void startCharge() {
        final Activity activity = GameActivity.current;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (host != activity) {
                    host = activity;
                    PaymentJoy.onCreate(activity);
                }
                PaymentJoy.setCallBack(Billing.this);
                PaymentJoy.getInstance(activity).startCharge(new PaymentParam(DIAMOND_CHARGE_POINT));
            }
        });
    }

    public void PaymentResult(int result, String[] param) {
        if (result == 1) {
            TankLevelScreen.diamonds += Integer.parseInt(param[1]);
            saveBalance();
        }
    }
}
