package fr.daldanix.com.entry;

/**
 * 下单的返回，data为交给支付宝的订单信息
 */
public class PayEntry {
    private int code;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
