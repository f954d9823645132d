/*
 * Holds the data for one map marker (an id, a subject, a latitude/longitude pair and an optional
 * bitmap), with a getter and setter for each field. The no-argument constructor gives a blank
 * marker that callers then fill through the setters.
 */
package ir.BRARENEX.GoogleMap;

import android.graphics.Bitmap;

public class CustomMarker {
    private String id;
    private String subject;
    /**
     * This is a boxed Double, so a null passed to the constructor or setter is stored as is, and
     * unboxing the getter's result into a double would then throw NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    private Bitmap img;

    public CustomMarker (String ID,
                         String Subject,
                         Double Latitude,
                         Double Longitude,
                         Bitmap Img) {
        this.id = ID;
        this.subject = Subject;
        this.latitude = Latitude;
        this.longitude = Longitude;
        this.img = Img;
    }

    /**
     * Blank marker: empty id and subject, coordinates at 0.0, 0.0 and no image, so the string and
     * coordinate getters return non-null values until a setter is given null.
     */
    public CustomMarker () {
        this.id = "";
        this.subject = "";
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.img = null;
    }

    public String getCustomMarkerId () {
        return id;
    }
    public void setCustomMarkerId (String ID) {
        this.id = ID;
    }
    public String getCustomMarkerSubject () {
        return subject;
    }
    public void setCustomMarkerSubject (String Subject) {
        this.subject = Subject;
    }
    public Double getCustomMarkerLatitude () {
        return latitude;
    }
    public void setCustomMarkerLatitude (Double mLatitude) {
        this.latitude = mLatitude;
    }
    public Double getCustomMarkerLongitude () {
        return longitude;
    }
    public void setCustomMarkerLongitude (Double mLongitude) {
        this.longitude = mLongitude;
    }
    public Bitmap getCustomMarkerImage () {
        return img;
    }
    public void setCustomMarkerImage (Bitmap Img) {
        this.img = Img;
    }
}
