/*
 * Carries a money transfer request received by push: its id, sender name, phone and amount. All
 * four are set once in the constructor and only read back through getters. The amount stays a
 * string exactly as given, so any number parsing is left to the caller.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * A request, sent by push, to move money from the user's Paytm wallet to someone.
 */
public class PaytmRechargeInfo {

    private String transferId, transferSenderName, transferPhone, transferAmount;

    public PaytmRechargeInfo(String transferId, String transferSenderName, String transferPhone, String transferAmount) {
        this.transferId = transferId;
        this.transferSenderName = transferSenderName;
        this.transferPhone = transferPhone;
        this.transferAmount = transferAmount;
    }

    public String getTransferId() {
        return transferId;
    }

    public String getTransferSenderName() {
        return transferSenderName;
    }

    public String getTransferPhone() {
        return transferPhone;
    }

    public String getTransferAmount() {
        return transferAmount;
    }
}
