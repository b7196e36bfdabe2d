/*
 * Lists the three camera positions, each with a fixed name string returned by getName.
 */
package lm.tozmart.camera.bean;

public enum CameraType {
    CAMERA_BACK("Back"),CAMERA_FRONT("Front"),CAMERA_EXTERNAL("External");
    private String name;

    CameraType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
