package game;

/**
 * The diamond balance: saved with the game record, which the start reads back.
 * The paid top-up (chargeClient.startCharge) belongs to the payment issue and does nothing yet.
 */
public final class Billing {

    public static final ChargeClient chargeClient = new ChargeClient();

    public static void saveBalance() {
        CGame.saveRecord("RMS_TANK_GAME", 1);
    }

    public static final class ChargeClient {
        public void startCharge() {
        }
    }
}
