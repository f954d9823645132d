/*
 * A stand-in for the payment gateway behind the app's pay pages (PayAdUrl, PayShopUrl and the
 * zero-pay order's page): a billing service that is not rebuilt here. It always answers unpaid;
 * only a test's own call to answerPaid(true) makes it answer paid.
 */
package stubserver;

/**
 * The gateway's page goes on at once to the address that tells the app how the payment ended. The
 * answer is kept in the system properties, like the running server, so that a test in any class loader sets it;
 * it is kept as a Boolean, which no -D setting on a command line can write.
 */
public final class Billing {
    private static final String PAID = "stubserver.paid";

    private Billing() {
    }

    /** For tests only: whether the gateway's next pages answer paid. */
    public static void answerPaid(boolean answer) {
        System.getProperties().put(PAID, answer);
    }

    public static boolean paid() {
        return Boolean.TRUE.equals(System.getProperties().get(PAID));
    }

    /** The gateway's page: it goes on to paidUrl when the payment is answered paid, else to unpaidUrl. */
    public static Answer page(String paidUrl, String unpaidUrl) {
        String next = paid() ? paidUrl : unpaidUrl;
        return Answer.text(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + next + "\"></head><body><a href=\"" + next + "\">" + next + "</a></body></html>");
    }
}
