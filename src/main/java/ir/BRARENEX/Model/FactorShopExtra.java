/*
 * Holds the id and price of each of four paid shop extras: link, VIP, extend and special type.
 */
package ir.BRARENEX.Model;

public class FactorShopExtra {
    public long ILink_ID;
    public double ILink_Price;
    public long IVip_ID;
    public double IVip_Price;
    public long IExtend_ID;
    public double IExtend_Price;
    public long ISpecialType_ID;
    public double ISpecialType_Price;
}
