/*
 * Plain holder for the parts of one reverse-geocoded address, each starting as an empty string
 * rather than null.
 */
package ir.BRARENEX.GoogleMap;

public class GoogleMapItem {
    public String premise = "";
    public String route = "";
    public String locality = "";
    public String administrative_area_level_2 = "";
    public String administrative_area_level_1 = "";
    public String country = "";
}
