package util;

/** Test code only: sets the billing stand-in to answer paid, to show a purchase reaching the server's check. */
public final class PaidBilling {

    private PaidBilling() {
    }

    public static void set(boolean paid) {
        IabHelper.paidForTests = paid;
    }
}
