/*
 * Holds the id and price of each of four paid ad extras (link, VIP, promotion and ad-to-shop),
 * plus whether promotion is enabled.
 */
package ir.BRARENEX.Model;

public class FactorExtra {
    public long ILink_ID;
    public double ILink_Price;
    public long IVip_ID;
    public double IVip_Price;
    public long IPromotion_ID;
    public double IPromotion_Price;
    public long IAdToShop_ID;
    public double IAdToShop_Price;
    public boolean IPromotion_Enabled;
}
