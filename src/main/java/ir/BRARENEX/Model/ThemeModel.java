/*
 * Plain holder pairing a text value with an image string; both start empty and are set and read
 * through getters and setters.
 */
package ir.BRARENEX.Model;

public class ThemeModel {
    private String Value = "";
    private String Image = "";


    public void setValue(String Value) {
        this.Value = Value;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getValue() {
        return Value;
    }

    public String getImage() {
        return Image;
    }

}
