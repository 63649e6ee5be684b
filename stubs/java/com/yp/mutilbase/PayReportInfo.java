/*
 * Holds the values its setters are given, and toString prints all of them as name=value pairs for
 * logging.
 */
package com.yp.mutilbase;

/**
 * Stand-in for the channel SDK's pay report (see com.yp.mutil.MutilSdk).
 */
public class PayReportInfo {

    private float money;
    private String payType;
    private String productId;
    private String productName;
    private String productType;

    public void setMoney(float money) {
        this.money = money;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProducType(String productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "money=" + money + " payType=" + payType + " productId=" + productId
                + " productName=" + productName + " productType=" + productType;
    }
}
