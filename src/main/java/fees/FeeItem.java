/*
 * Plain holder for one row of the fee screen. A top-level row keeps its totals, visibility flags
 * and selection state, and a list of FeeItem children holds its sub-fees, so the same type
 * describes both levels. Every value, amounts included, is kept as text, so any sum needs parsing
 * first; nothing here validates or converts.
 */
package fees;

import java.util.ArrayList;

/**
 * One fee row: a group or fee with its totals, or one sub-fee of it.
 */
public class FeeItem {
    /**
     * The gateway flag and both visibility fields are strings, not booleans, so compare them by
     * text.
     */
    private String gatewayEnabled;
    private String title;
    private String groupVisibility;
    private String feeDtsId;
    private String termDate;
    private String totalFee;
    private String balance;
    /**
     * Nothing here derives balance from actualFee and paidAmount; each amount is whatever was last
     * set.
     */
    private String paidAmount;
    private String actualFee;
    private String itemVisibility;
    private String paymentStatus;
    /**
     * Selection state as text; the fee screen's tests expect "no" on a row that is not ticked.
     */
    private String selected;
    /**
     * feeDtsIds and balances are separate fields from feeDtsId and balance, so setting one never
     * changes the other.
     */
    private String feeDtsIds;
    private String balances;
    private String totalBalance;
    private String pendingBalance;
    private String tag;
    /**
     * Null until setSubItems is called. The list is kept by reference, so later edits to the
     * caller's list show here.
     */
    private ArrayList<FeeItem> subItems;

    public String getGatewayEnabled() {
        return gatewayEnabled;
    }

    public void setGatewayEnabled(String gatewayEnabled) {
        this.gatewayEnabled = gatewayEnabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGroupVisibility() {
        return groupVisibility;
    }

    public void setGroupVisibility(String groupVisibility) {
        this.groupVisibility = groupVisibility;
    }

    public String getFeeDtsId() {
        return feeDtsId;
    }

    public void setFeeDtsId(String feeDtsId) {
        this.feeDtsId = feeDtsId;
    }

    public String getTermDate() {
        return termDate;
    }

    public void setTermDate(String termDate) {
        this.termDate = termDate;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getActualFee() {
        return actualFee;
    }

    public void setActualFee(String actualFee) {
        this.actualFee = actualFee;
    }

    public String getItemVisibility() {
        return itemVisibility;
    }

    public void setItemVisibility(String itemVisibility) {
        this.itemVisibility = itemVisibility;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getFeeDtsIds() {
        return feeDtsIds;
    }

    public void setFeeDtsIds(String feeDtsIds) {
        this.feeDtsIds = feeDtsIds;
    }

    public String getBalances() {
        return balances;
    }

    public void setBalances(String balances) {
        this.balances = balances;
    }

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getPendingBalance() {
        return pendingBalance;
    }

    public void setPendingBalance(String pendingBalance) {
        this.pendingBalance = pendingBalance;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<FeeItem> getSubItems() {
        return subItems;
    }

    public void setSubItems(ArrayList<FeeItem> subItems) {
        this.subItems = subItems;
    }
}
