package cn.sylato.bean;

/**
 * A known face from the AI face service.
 */
public class FaceResult {
    /**
     * No setters. Nothing in this class assigns these fields.
     */
    private String faceName;
    private String faceThumburl;

    public String getFaceName() {
        return faceName;
    }

    public String getFaceThumburl() {
        return faceThumburl;
    }
}
